/*
 * Builds a tag-length-value byte encoding of a signing response and compares responses field by
 * field. toBytes writes a 0x3E01 outer item holding the 0x3E03 body from encodeBody, then one
 * trailer picked by the extended flag: encodeCertificates (0x3E07, signature plus certificate
 * chain) when true, toSignatureBytes (0x3E08, signature alone) when false. computeExtendedLength
 * works out the sizes first by chaining computeResponseLength, which runs checkFields, with either
 * computeCertificatesLength or computeSignatureLength, and getEncodedLength reuses that sum. Every
 * required field, the signature and, when extended, the certificates must be set before encoding.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.command.Extension;
import lombok.SneakyThrows;

import java.util.Arrays;

public class SignResponse {

    /**
     * checkFields requires exactly 9 bytes.
     */
    private byte[] keyHandle;
    private Short type;
    private Byte flag;
    private Short version;
    private Short mode;
    private byte[] appId;
    private byte[] challenge;
    private Integer counter;
    private Integer timestamp;
    private byte[] payload;
    /**
     * Picks the trailer: signature plus certificate chain when true, signature alone when false;
     * commandCode reports the matching tag.
     */
    private boolean extended;
    private byte[] signature;
    /**
     * Each entry becomes its own 0x2e05 item after the signature; no entry may be null.
     */
    private byte[][] certificates;
    /**
     * Not encoded and not compared by matches; only toString and getAttestation expose it.
     */
    private byte[] attestation;

    /**
     * Gives the size of everything inside the 0x3E01 item: the body item with its 4-byte header
     * plus the trailer item with its 4-byte header. Example, not extended, with a 32-byte appId,
     * 32-byte challenge, 10-byte payload and 64-byte signature: body 13 + 11 + 36 + 36 + 12 + 14 =
     * 122, so 126 + 4 + 68 = 198.
     */
    private short computeExtendedLength() throws CodedException {
        final int responseLength;
        {
            short responseHeaderLength = computeResponseLength();
            int resLength = 4 + responseHeaderLength;
            responseLength = resLength;
        }
        int signatureLength = 4;
        if(extended){
            signatureLength += computeCertificatesLength();
        }
        else{
            signatureLength += computeSignatureLength();
        }
        return (short)(responseLength + signatureLength);
    }

    /**
     * Counts the signature bytes and, for each certificate, a 4-byte header plus its bytes, then
     * adds 4 for the signature item's own header. Example: a 64-byte signature and two
     * certificates of 300 and 400 bytes give 4 + 64 + 304 + 404 = 776. The running sum is a short,
     * so totals past 32767 wrap.
     */
    private short computeCertificatesLength() throws CodedException {
        if(signature == null){
            throw new CodedException(ErrorMessages.decode(""));
        }
        short sum = (short)signature.length;
        if(this.certificates == null){
            throw new CodedException(Extension.decodeString(""));
        }
        for(int i=0; i<this.certificates.length; i++){
            sum += 4;
            if(this.certificates[i] == null){
                throw new CodedException(ErrorMessages.decode(""));
            }

            sum += this.certificates[i].length;
        }
        return (short)(4 + sum);
    }

    /**
     * The 4 covers the 0x2e06 tag and length; callers add the outer 0x3E08 header.
     */
    private short computeSignatureLength() throws CodedException {
        if(signature == null){
            throw new CodedException(Extension.decodeString(""));
        }

        return (short)(signature.length + 4);
    }

    /**
     * The fixed parts are key handle 13, the combined type/flag/version/mode item 11 and the
     * counter/timestamp item 12; appId, challenge and payload each add a 4-byte header plus their
     * length. The 4-byte 0x3E03 header is not included.
     */
    @SneakyThrows
    private short computeResponseLength() {
        checkFields();
        int sum = 2 + 2 + 9 + 2 + 2 + appId.length + 2 + 2 + challenge.length;
        sum += (2 + 2 + 2 + 1 + 2 + 2) + (2 + 2 + 4 + 4);
        sum += 2 + 2 + payload.length;
        return (short)sum;
    }

    // XORs characters from the end, alternating keys 0x16 and 0x64
    public static String xorDecode(String str) {
        int len = str.length();
        char[] values = new char[len];
        int i = len - 1;
        while (i >= 0) {
            values[i] = (char) (str.charAt(i) ^ 0x16);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            values[prev] = (char) (str.charAt(prev) ^ 0x64);
            i = prev - 1;
        }
        return new String(values);
    }

    @SneakyThrows
    private void checkFields() {
        if(this.keyHandle == null || this.keyHandle.length != 9){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(this.type == null){
            throw new CodedException(Extension.decodeString(""));
        }

        if(this.flag == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(this.version == null){
            throw new CodedException(Extension.decodeString(""));
        }

        if(this.mode == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(this.appId == null){
            throw new CodedException(Extension.decodeString(""));
        }

        if(this.challenge == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(this.counter == null){
            throw new CodedException(Extension.decodeString(""));
        }

        if(this.timestamp == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(this.payload == null){
            throw new CodedException(Extension.decodeString(""));
        }
    }

    public Byte getFlag() {
        return flag;
    }

    public Integer getCounter() {
        return counter;
    }

    public Short getMode() {
        return mode;
    }

    /**
     * Returns the same tag that the chosen trailer starts with in toBytes.
     */
    public short commandCode() {
        if (this.isExtended()) {
            return (short) 0x3E07;
        } else {
            return (short) 0x3E08;
        }
    }

    public void setFlag(Byte flag) {
        this.flag = flag;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public void setMode(Short mode) {
        this.mode = mode;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setCertificates(byte[][] certificates) {
        this.certificates = certificates;
    }

    public boolean isExtended(){
        return this.extended;
    }

    /**
     * Compares through ByteArrayUtil.areEqual, with the certificate chain passed as a
     * two-dimensional array, and compares the extended flag directly; attestation is left out, and
     * a null argument gives false.
     */
    public boolean matches(final SignResponse signResponse) {

        if (signResponse == null) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(keyHandle, signResponse.getKeyHandle())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(type, signResponse.getType())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(flag, signResponse.getFlag())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(version, signResponse.getVersion())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(mode, signResponse.getMode())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(appId, signResponse.getAppId())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(challenge, signResponse.getChallenge())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(counter, signResponse.getCounter())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(timestamp, signResponse.getTimestamp())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(payload, signResponse.getPayload())) {
            return false;
        }

        if (this.isExtended() != signResponse.isExtended()) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(signature, signResponse.getSignature())) {
            return false;
        }

        if(!ByteArrayUtil.areEqual(certificates, signResponse.getCertificates())){
            return false;
        }

        return true;
    }

    /**
     * Sized by computeResponseLength plus the 4-byte 0x3E03 header, e.g. 122 + 4 = 126 bytes for
     * the example. Items are written as key handle, type/flag/version/mode, application,
     * challenge, counter/timestamp, payload, the same order the length sum uses.
     */
    public byte[] encodeBody() throws CodedException {
        final int responseLength = computeResponseLength();
        final int length = responseLength + 4;
        final byte[] data = new byte[length];
        int index = 0;

        ByteCodec.putTag((short) 0x3E03, data, index);
        index += 2;
        ByteCodec.putLength((short) responseLength, data, index);
        index += 2;

        //KeyHandle
        final int keyHandleLength = keyHandle.length;
        ByteCodec.putTag((short) 0x2e0b, data, index);
        index += 2;
        ByteCodec.putLength((short) keyHandleLength, data, index);
        index += 2;
        ByteCodec.putBytes(keyHandle, data, index);
        index += keyHandleLength;

        //Type,Flag, Version, Mode
        final int tfvmLength = 2 + 2 + 2 + 1 + 2 + 2;

        ByteCodec.putTag((short) 0x2e0e, data, index); //Version
        index += 2;
        ByteCodec.putLength((short) (tfvmLength - 4), data, index);
        index += 2;
        ByteCodec.putShort(type.shortValue(), data, index);
        index += 2;
        data[index] = flag.byteValue();
        index += 1;
        ByteCodec.putShort(version.shortValue(), data, index);
        index += 2;
        ByteCodec.putShort(mode.shortValue(), data, index);
        index += 2;

        //Application
        final int applicationLength = appId.length;
        ByteCodec.putTag((short) 0x2e0a, data, index); //Application
        index += 2;
        ByteCodec.putLength((short) applicationLength, data, index);
        index += 2;
        ByteCodec.putBytes(appId, data, index);
        index += applicationLength;

        //Challenge
        final int challengeLength = challenge.length;
        ByteCodec.putTag((short) 0x2e09, data, index); //Challenge
        index += 2;
        ByteCodec.putLength((short) challengeLength, data, index);
        index += 2;
        ByteCodec.putBytes(challenge, data, index);
        index += challengeLength;

        //Counter and Timestamp
        int ct_length = 4 + 4;
        ByteCodec.putTag((short) 0x2e0D, data, index);
        index += 2;
        ByteCodec.putLength((short) ct_length, data, index);
        index += 2;
        ByteCodec.putInt(counter.intValue(), data, index);
        index += 4;
        ByteCodec.putInt(timestamp.intValue(), data, index);
        index += 4;

        //Payload
        final int payloadLength = payload.length;
        ByteCodec.putTag((short) 0x2e0c, data, index);
        index += 2;
        ByteCodec.putLength((short) payloadLength, data, index);
        index += 2;
        // The payload ends the buffer, so the index is not moved further.
        ByteCodec.putBytes(payload, data, index);

        return data;
    }

    public byte[][] getCertificates() {
        return certificates;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getAttestation() {
        return attestation;
    }

    /**
     * Produces 4 + computeSignatureLength bytes: the 0x3E08 header, then the signature as a 0x2e06
     * item, so a 64-byte signature gives 72 bytes.
     */
    public byte[] toSignatureBytes() throws CodedException {
        short length = computeSignatureLength();
        int totalLength = 4 + length;
        byte[] data = new byte[totalLength];

        int index = 0;
        ByteCodec.putTag((short) 0x3E08, data, index);
        index += 2;
        ByteCodec.putLength((short) length, data, index);
        index += 2;

        ByteCodec.putTag((short) 0x2e06, data, index);
        index += 2;
        ByteCodec.putLength((short) signature.length, data, index);
        index += 2;
        ByteCodec.putBytes(signature, data, index);
        index += signature.length;

        return data;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public Short getType() {
        return type;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public Short getVersion() {
        return version;
    }

    public byte[] getAppId() {
        return appId;
    }

    void setAttestation(byte[] attestation){
        this.attestation = attestation;
    }

    /**
     * Writes the 0x3E07 header, the signature as a 0x2e06 item, then each certificate as a 0x2e05
     * item in array order; the 776 example gives a 780-byte array. computeCertificatesLength runs
     * first and throws on a null signature, chain or entry before anything is written.
     */
    public byte[] encodeCertificates() throws CodedException {
        int certificatesLength = this.computeCertificatesLength();
        int totalLength = 4 + certificatesLength;
        byte[] data = new byte[totalLength];
        int index = 0;
        ByteCodec.putTag((short) 0x3E07, data, index);
        index += 2;

        ByteCodec.putLength((short) certificatesLength, data, index);
        index += 2;
        ByteCodec.putTag((short) 0x2e06, data, index);
        index +=2;
        ByteCodec.putLength((short) signature.length, data, index);
        index += 2;

        ByteCodec.putBytes(signature, data, index);
        index += signature.length;

        for(int pos = 0; pos < certificates.length; pos++){
            ByteCodec.putTag((short) 0x2e05, data, index);
            index += 2;
            ByteCodec.putLength((short) certificates[pos].length, data, index);
            index += 2;
            ByteCodec.putBytes(certificates[pos], data, index);
            index += certificates[pos].length;
        }

        return data;
    }

    /**
     * The outer length is computed first, so every field check runs before any write; the trailer
     * encoder is then chosen by extended, just as in computeExtendedLength, so both sides use the
     * same trailer size.
     */
    public byte[] toBytes() throws CodedException {
        final short expectedLength  = computeExtendedLength();
        final int totalLength = expectedLength + 4;
        final byte[] data = new byte[totalLength];
        int offset = 0;

        ByteCodec.putTag((short) 0x3E01, data, offset);
        offset += 2;
        ByteCodec.putLength(expectedLength, data, offset);
        offset += 2;

        byte[] responseBytes = encodeBody();
        ByteCodec.putBytes(responseBytes, data, offset);
        offset += responseBytes.length;

        byte[] signatureBytes = null;
        if(this.extended){
            signatureBytes = encodeCertificates();
        }
        else{
            signatureBytes = toSignatureBytes();
        }
        ByteCodec.putBytes(signatureBytes, data, offset);

        // Compares the sum of the part lengths, not a write position, with the allocated size; a
        // difference means a size helper and an encoder disagree, and CodedException is thrown.
        int totalPayloadSize = 4 + responseBytes.length + signatureBytes.length;
        if (totalPayloadSize != totalLength) {
            throw new CodedException(ErrorMessages.decode(""));
        } else {
            return data;
        }
    }

    /**
     * The full length of the toBytes output, 198 + 4 = 202 bytes in the example.
     */
    public short getEncodedLength() throws CodedException {
        short length = 4;
        short extendedLength = this.computeExtendedLength();
        return (short)(length + extendedLength);
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        // Joins every field, including extended, certificates and attestation, with text from
        // Extension.decodeString and ErrorMessages.decode; arrays go through Arrays.toString.
        return new StringBuilder().insert(0, Extension.decodeString("")).append(Arrays.toString(keyHandle)).append(ErrorMessages.decode("")).append(type).append(Extension.decodeString("")).append(flag).append(ErrorMessages.decode("")).append(version).append(Extension.decodeString("")).append(mode).append(ErrorMessages.decode("")).append(Arrays.toString(appId)).append(Extension.decodeString("")).append(Arrays.toString(challenge)).append(ErrorMessages.decode("")).append(counter).append(Extension.decodeString("")).append(timestamp).append(ErrorMessages.decode("")).append(Arrays.toString(payload)).append(Extension.decodeString("")).append(extended).append(ErrorMessages.decode("")).append(Arrays.toString(signature)).append(Extension.decodeString("")).append(Arrays.toString(certificates)).append(ErrorMessages.decode("")).append(Arrays.toString(attestation)).append(Extension.decodeString("")).toString();
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String B(final String s) {
        return s;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
}
