/*
 * Runs the client side of a step-by-step exchange, where each encodeN builds an outgoing message
 * and each decodeN handles the reply, all through one KSClient. Step 0 sets up the client channel.
 * encode1 sends the 13-byte header (protocol byte plus 12-byte phone field) with a fresh KSDH
 * public key. decode2 checks a signed reply and that the peer's encrypted phone field matches this
 * side's. decode3 recovers a certificate and key and checks their MAC. encode1 must run before
 * decode2 and decode3, because both use the dh object it creates.
 */
package com.priretec.onepass.common.crypto.ks;

import android.content.Context;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSHsa implements KSResult {
    private byte[] publicKey;
    private byte[] encryptedPhone;
    private byte[] peerKey;
    private KSDH dh;
    private String phoneNumber;
    private byte[] receivedMac;
    protected KSClient client = new KSClient();
    protected byte[] cert;
    protected byte[] key;

    public KSHsa() {
    }

    public KSHsa(Context context) {
        KSPhoneInfo.setPhoneInfo(context);
    }

    public KSHsa(String phoneNumber, Context context) {
        KSPhoneInfo.setPhoneNumber(phoneNumber, context);
    }

    /**
     * Every outgoing message starts with this 13-byte block: the protocol byte from KSPhoneInfo
     * followed by the phone field.
     */
    private byte[] buildHeader() {
        byte[] phoneBytes = this.buildPhoneBytes();
        byte[] header = new byte[13];
        header[0] = KSPhoneInfo.getProtocolHeader();
        System.arraycopy(phoneBytes, 0, header, 1, 12);
        return header;
    }

    // phone number padded with spaces (or truncated) to 12 bytes
    private byte[] buildPhoneBytes() {
        this.phoneNumber = KSPhoneInfo.getPhoneNumber();
        byte[] numberBytes = this.phoneNumber.getBytes();
        byte[] result = new byte[12];
        // A 13-byte number loses its last byte. Any other length, e.g. 9 or 14 bytes, leaves the
        // field as twelve zero bytes.
        if (numberBytes.length == 10) {
            System.arraycopy(numberBytes, 0, result, 0, 10);
            result[10] = 32;
            result[11] = 32;
        } else if (numberBytes.length == 11) {
            System.arraycopy(numberBytes, 0, result, 0, 11);
            result[11] = 32;
        } else if (numberBytes.length == 12) {
            System.arraycopy(numberBytes, 0, result, 0, 12);
        } else if (numberBytes.length == 13) {
            System.arraycopy(numberBytes, 0, result, 0, 12);
        }

        return result;
    }

    /**
     * Hands the reply to encode0's keyInit message to client.keyFinal and returns its int result.
     */
    public int decode0(byte[] data) throws KSException {
        return this.client.keyFinal(data);
    }

    /**
     * The decrypted reply starts with a one-byte length, and that many following bytes are
     * returned, e.g. 03 41 42 43 gives three bytes.
     */
    public byte[] decode1(byte[] data) throws KSException {
        byte[] plain = this.client.decrypt(data);
        byte[] result = new byte[plain[0] & 255];
        System.arraycopy(plain, 1, result, 0, result.length);
        return result;
    }

    /**
     * The decrypted reply is read in this order: 12 bytes; a one-byte length and the peer key; a
     * one-byte length and a skipped extra field; two-byte lengths with a verify key and a
     * signature; and finally a one-byte length with the encrypted phone field.
     */
    public void decode2(byte[] data) throws Exception {
        byte[] plain = this.client.decrypt(data);
        int pos = 12;
        int peerKeyLength = plain[pos++] & 255;
        this.peerKey = new byte[peerKeyLength];
        System.arraycopy(plain, pos, this.peerKey, 0, this.peerKey.length);
        pos += this.peerKey.length;
        int extraLength = plain[pos++] & 255;
        pos += extraLength;
        // everything up to here is covered by the signature
        byte[] signedData = new byte[13 + this.peerKey.length + 1 + extraLength];
        System.arraycopy(plain, 0, signedData, 0, signedData.length);
        // Big-endian two-byte length, e.g. 01 00 gives 256.
        int verifyKeyLength = (plain[pos++] & 255) * 256 + (plain[pos++] & 255);
        byte[] verifyKey = new byte[verifyKeyLength];
        System.arraycopy(plain, pos, verifyKey, 0, verifyKey.length);
        pos += verifyKey.length;
        int signatureLength = (plain[pos++] & 255) * 256 + (plain[pos++] & 255);
        byte[] signature = new byte[signatureLength];
        System.arraycopy(plain, pos, signature, 0, signature.length);
        pos += signature.length;
        KSNative.pkcs1Verify(verifyKey, signedData, signature);
        int encryptedPhoneLength = plain[pos++];
        this.encryptedPhone = new byte[encryptedPhoneLength];
        System.arraycopy(plain, pos, this.encryptedPhone, 0, this.encryptedPhone.length);
        // The peer key is passed to dh.getK before the phone field is decrypted with dh. The
        // result must equal this side's own 12-byte field, or an Exception is thrown.
        this.dh.getK(this.peerKey);
        byte[] phoneBytes = this.buildPhoneBytes();
        byte[] decryptedPhone = this.dh.dhSeedDecrypt(this.encryptedPhone);
        if (!KSUtil.byteCmp(decryptedPhone, phoneBytes)) {
            throw new Exception(CertInfo.decodeString(""));
        }
    }

    /**
     * Drops the first two decrypted bytes and decrypts the rest with dh. It then reads a
     * certificate and a key, each with a two-byte length, and a MAC with a one-byte length. It
     * returns 0 when client.getMac over the two length-prefixed fields matches, otherwise -206.
     * cert and key are stored even on a mismatch.
     */
    public int decode3(byte[] data) throws KSException {
        byte[] plain = this.client.decrypt(data);
        byte[] encrypted = new byte[plain.length - 2];
        System.arraycopy(plain, 2, encrypted, 0, plain.length - 2);
        byte[] decrypted = this.dh.dhSeedDecrypt(encrypted);
        int pos = 0;
        int certLength = (decrypted[pos++] & 255) * 256 + (decrypted[pos++] & 255);
        this.cert = new byte[certLength];
        System.arraycopy(decrypted, pos, this.cert, 0, this.cert.length);
        pos += this.cert.length;
        int keyLength = (decrypted[pos++] & 255) * 256 + (decrypted[pos++] & 255);
        this.key = new byte[keyLength];
        System.arraycopy(decrypted, pos, this.key, 0, this.key.length);
        pos += this.key.length;
        int macLength = decrypted[pos++] & 255;
        this.receivedMac = new byte[macLength];
        System.arraycopy(decrypted, pos, this.receivedMac, 0, this.receivedMac.length);
        // MAC covers both length-prefixed fields
        byte[] macData = new byte[certLength + 2 + 2 + keyLength];
        System.arraycopy(decrypted, 0, macData, 0, macData.length);
        byte[] computedMac = this.client.getMac(this.dh.mMacKey, macData);
        if (!KSUtil.byteCmp(this.receivedMac, computedMac)) {
            return -206;
        } else {
            return 0;
        }
    }

    public byte[] encode0() throws KSException {
        return this.client.keyInit();
    }

    /**
     * Creates the KSDH instance that decode2 and decode3 rely on. The message is the header, a
     * one-byte public key length, then the key, 14 + key length bytes in all.
     */
    public byte[] encode1() throws KSException {
        byte[] header = this.buildHeader();
        this.dh = new KSDH();
        this.publicKey = this.dh.getPubkey();
        byte[] message = new byte[14 + this.publicKey.length];
        System.arraycopy(header, 0, message, 0, 13);
        message[13] = (byte)this.publicKey.length;
        System.arraycopy(this.publicKey, 0, message, 14, this.publicKey.length);
        byte[] result = this.client.encrypt(message);
        return result;
    }

    /**
     * Sends only the encrypted 13-byte header, the same as encode3.
     */
    public byte[] encode2() throws KSException {
        byte[] header = this.buildHeader();
        byte[] result = this.client.encrypt(header);
        return result;
    }

    public byte[] encode3() throws KSException {
        byte[] header = this.buildHeader();
        byte[] result = this.client.encrypt(header);
        return result;
    }

    /**
     * Reads the file at path plus a fixed suffix and sends it behind a two-byte big-endian length,
     * e.g. 1300 bytes give 05 14.
     */
    public byte[] encodeCert(String path) throws KSException {
        byte[] certData = KSUtil.readFile(path + KSCertificateManager.decodeLiteral(""));
        byte[] message = new byte[2 + certData.length];
        message[0] = (byte)(certData.length >> 8 & 255);
        message[1] = (byte)(certData.length & 255);
        System.arraycopy(certData, 0, message, 2, certData.length);
        byte[] result = this.client.encrypt(message);
        return result;
    }

    /**
     * Null until decode3 has parsed a reply. After that it holds the certificate, whether or not
     * the MAC matched.
     */
    public byte[] getCert() {
        return this.cert;
    }

    public byte[] getKey() {
        return this.key;
    }
}
