/*
 * Builds a tag-length-value byte encoding of a signing request from fields that are set one by
 * one, and compares two requests field by field. toBytes validates the fields through
 * computeBodyLength and checkFields, sizes a buffer from that body length, then writes a 0x3E04
 * header followed by seven nested items in a fixed order. toBytesWithAttestation wraps that output
 * in a 0x3E02 item and appends the attestation, sizing itself through computeHeaderLength, which
 * reuses the same body sum. Every required field must be set before encoding or calling
 * getEncodedLength; extra and challenge may stay null, subject to the flag rule.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.auth.AuthChange;
import lombok.SneakyThrows;

import java.util.Arrays;

public class SignRequest {

    /**
     * flag, version and mode are boxed so checkFields can detect an unset value as null; toBytes
     * writes all three together inside the single 0x2e0e item.
     */
    private Byte flag;
    private Short version;
    private Short mode;
    private byte[] appId;
    private byte[] keyHandle;
    private byte[] publicKey;
    private Integer timestamp;
    /**
     * challenge is stored, shown by toString and readable through getChallenge, but no encoder
     * writes it and matches does not compare it.
     */
    private byte[] challenge;
    private byte[] certificate;
    /**
     * Needed only by computeHeaderLength, and so by toBytesWithAttestation and getEncodedLength;
     * toBytes ignores it.
     */
    private byte[] attestation;
    /**
     * Optional; when null, toBytes still writes its 0x2e10 tag with a zero length, which is why
     * extendSize always counts the 4 header bytes.
     */
    private byte[] extra;

    @SneakyThrows
    private short computeBodyLength() {
        // Runs first so that the array length reads below never meet a null array.
        this.checkFields();
        // flag 1 forbids the extra block, flag 2 requires it
        if (flag.byteValue() == 1){
            if (this.extra != null) {
                throw new CodedException(AuthChange.unscramble(""));
            }
        }

        if (flag.byteValue() == 2) {
            if (this.extra == null) {
                throw new CodedException(ErrorMessages.decode(""));
            }
        }

        // checkFields demands a key handle of exactly 9 bytes, so its item is always 13 bytes.
        int keyHandleSize = 2 + 2 + 9;
        // The value is version (2) + flag (1) + mode (2), matching versionTotalLength in toBytes.
        int versionSize = 2 + 2 + 5;
        int appIdSize = 2 + 2 + appId.length;
        int extendSize = 2 + 2 + (this.extra == null ? 0 : this.extra.length);
        int publicKeySize = 2 + 2 + publicKey.length;
        int timestampSize = 2 + 2 + 4;
        int certificateSize = 2 + 2 + certificate.length;

        // Narrowing to short keeps only the low 16 bits, so totals above 32767 come back altered.
        return (short)(keyHandleSize + versionSize + appIdSize + extendSize + certificateSize + publicKeySize + timestampSize);
    }

    /**
     * Throws CodedException for the first unset required field, in this order; keyHandle must also
     * be exactly 9 bytes, so an 8- or 10-byte handle fails here. extra, attestation and challenge
     * are not checked.
     */
    private void checkFields() throws CodedException {
        if(keyHandle == null || keyHandle.length != 9){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(version == null){
            throw new CodedException(AuthChange.unscramble(""));
        }

        if(flag == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(mode == null){
            throw new CodedException(AuthChange.unscramble(""));
        }

        if(certificate == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(appId == null){
            throw new CodedException(AuthChange.unscramble(""));
        }

        if(publicKey == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(timestamp == null){
            throw new CodedException(AuthChange.unscramble(""));
        }
    }

    /**
     * Adds the 4-byte header of the 0x3E04 body item, then the 4-byte header and the value of the
     * attestation item. With the 243-byte body above and a 64-byte attestation: 243 + 4 + 4 + 64 =
     * 315. attestation is checked after computeBodyLength, so field errors are reported before a
     * missing attestation.
     */
    private short computeHeaderLength() throws CodedException {
        final int bodyLength = computeBodyLength();
        int headerLength = bodyLength + 2 + 2;
        if(attestation == null){
            throw new CodedException(ErrorMessages.decode(""));
        }

        headerLength += (2 + 2 + attestation.length);
        return (short)(headerLength);
    }

    /**
     * Unboxes flag, so calling this while flag is unset throws NullPointerException; matches calls
     * this getter on its argument.
     */
    public byte getFlag() {
        return flag;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public Short getVersion() {
        return version;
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

    void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    /**
     * Compares the fields one by one through ByteArrayUtil.areEqual and stops at the first
     * difference; challenge is not part of the comparison, and a null argument gives false.
     */
    public boolean matches(final SignRequest registration) {
        if (registration == null) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(keyHandle, registration.getKeyHandle())) {
            return false;
        }


        if (!ByteArrayUtil.areEqual(flag, registration.getFlag())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(version, registration.getVersion())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(certificate, registration.getCertificate())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(appId, registration.getAppId())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(publicKey, registration.getPublicKey())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(attestation, registration.getAttestation())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(mode, registration.getMode())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(timestamp, registration.getTimestamp())) {
            return false;
        }

        if (!ByteArrayUtil.areEqual(extra, registration.getExtra())) {
            return false;
        }

        return true;
    }

    /**
     * The buffer is the body length plus the 4-byte outer header, 247 bytes for the example sizes.
     * Items are written as key handle, version, certificate, application, extra, public key,
     * timestamp; this differs from the summing order in computeBodyLength but not from its total.
     */
    public byte[] toBytes() throws CodedException {
        final int bodyLength = computeBodyLength();
        final int length = bodyLength + 2 + 2;
        final byte[] data = new byte[length];
        int index = 0;

        ByteCodec.putTag((short) 0x3E04, data, index);
        index += 2;
        ByteCodec.putLength((short) bodyLength, data, index);
        index += 2;

        //KeyHandle
        final int keyHandleLength = keyHandle.length;
        ByteCodec.putTag((short) 0x2e0b, data, index);
        index += 2;
        ByteCodec.putLength((short) keyHandleLength, data, index);
        index += 2;
        ByteCodec.putBytes(keyHandle, data, index);
        index += keyHandleLength;

        //Version
        final int versionTotalLength = 2 + 2 + 2 + 1 + 2;
        ByteCodec.putTag((short) 0x2e0e, data, index); //Version
        index += 2;
        ByteCodec.putLength((short) (versionTotalLength - 4), data, index);
        index += 2;
        ByteCodec.putShort(version.shortValue(), data, index);
        index += 2;
        data[index] = flag.byteValue();
        index += 1;
        ByteCodec.putShort(mode.shortValue(), data, index);
        index += 2;

        //Certificate
        ByteCodec.putTag((short) 0x2e0f, data, index);
        index += 2;
        ByteCodec.putLength((short) certificate.length, data, index);
        index += 2;
        ByteCodec.putBytes(certificate, data, index);
        index += certificate.length;

        //Application
        final int applicationLength = appId.length;
        ByteCodec.putTag((short) 0x2e0a, data, index); //Application
        index += 2;
        ByteCodec.putLength((short) applicationLength, data, index);
        index += 2;
        ByteCodec.putBytes(appId, data, index);
        index += applicationLength;

        //Extra
        ByteCodec.putTag((short) 0x2e10, data, index);
        index += 2;
        // A null extra becomes an empty item, matching the 4 bytes that extendSize always counts.
        if(this.extra == null){
            ByteCodec.putLength((short) 0, data, index);
            index += 2;
        }
        else{
            final int extraLength = extra.length;
            ByteCodec.putLength((short) extraLength, data, index);
            index += 2;
            ByteCodec.putBytes(extra, data, index);
            index += extraLength;
        }


        //PublicKey
        final int publicLength = publicKey.length;
        ByteCodec.putTag((short) 0x2e09, data, index); //PublicKey
        index += 2;
        ByteCodec.putLength((short) publicLength, data, index);
        index += 2;
        ByteCodec.putBytes(publicKey, data, index);
        index += publicLength;

        //Timestamp
        ByteCodec.putTag((short) 0x2e0D, data, index);
        index += 2;
        // The timestamp value is always the 4 bytes of the int.
        ByteCodec.putLength((short) 0x04, data, index);
        index += 2;
        ByteCodec.putInt(timestamp.intValue(), data, index);
        index += 4;

        // Checks that the write positions add up to the size from computeBodyLength; if they
        // differ, CodedException is thrown instead of returning a partly filled array.
        if (index != data.length) {
            throw new CodedException(AuthChange.unscramble(""));
        } else {
            return data;
        }
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getAttestation() {
        return attestation;
    }

    public void setAttestation(byte[] attestation) {
        this.attestation = attestation;
    }

    public byte[] getAppId() {
        return appId;
    }

    /**
     * The total is the header length plus 4 for the 0x3E02 header, e.g. 315 + 4 = 319 bytes. The
     * inner bytes come from toBytes, so its checks run again after computeHeaderLength has already
     * run them.
     */
    public byte[] toBytesWithAttestation() throws CodedException {
        final int headerLength = computeHeaderLength();
        final int totalLength = headerLength + 4;
        final byte[] data = new byte[totalLength];
        int index = 0;
        ByteCodec.putTag((short) 0x3E02, data, index);
        index += 2;

        ByteCodec.putLength((short) headerLength, data, index);
        index += 2;

        byte[] bodyBytes = this.toBytes();
        ByteCodec.putBytes(bodyBytes, data, index);
        index += bodyBytes.length;

        //Attestation
        ByteCodec.putTag((short) 0x2e06, data, index);
        index += 2;
        ByteCodec.putLength((short) attestation.length, data, index);
        index += 2;
        ByteCodec.putBytes(attestation, data, index);
        index += attestation.length;

        if (index != data.length) {
            throw new CodedException(AuthChange.unscramble(""));
        } else {
            return data;
        }
    }

    public Short getMode() {
        return mode;
    }

    public void setVersion(Short version) {
        this.version = version;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    /**
     * Equals the size of toBytesWithAttestation's output rather than toBytes, so attestation must
     * be set.
     */
    public short getEncodedLength() throws CodedException {
        int length = 4;
        final int headerLength = computeHeaderLength();
        return (short)(length + headerLength);
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Joins every field, including challenge and attestation, with text from AuthChange.unscramble
     * and ErrorMessages.decode; arrays are rendered through Arrays.toString.
     */
    @Override
    public String toString() {
        return new StringBuilder().insert(0, AuthChange.unscramble("")).append(Arrays.toString(keyHandle)).append(ErrorMessages.decode("")).append(version).append(AuthChange.unscramble("")).append(flag).append(ErrorMessages.decode("")).append(mode).append(AuthChange.unscramble("")).append(Arrays.toString(certificate)).append(ErrorMessages.decode("")).append(Arrays.toString(appId)).append(AuthChange.unscramble("")).append(Arrays.toString(extra)).append(ErrorMessages.decode("")).append(Arrays.toString(publicKey)).append(AuthChange.unscramble("")).append(timestamp).append(ErrorMessages.decode("")).append(Arrays.toString(attestation)).append(AuthChange.unscramble("")).append(Arrays.toString(challenge)).append(ErrorMessages.decode("")).toString();
    }
}
