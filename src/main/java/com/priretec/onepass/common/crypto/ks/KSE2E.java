/*
 * Wraps a payload for end-to-end transfer. encrypt generates a random 16-byte key and IV, places
 * them after a 20-byte session id and before the data, and passes the block with the certificate
 * to KSPkcs7Util.envelopeB64. decrypt Base64-decodes a reply, decrypts it with KSSeed in CBC mode
 * using the key and IV kept from the last encrypt, and strips the padding. encrypt must therefore
 * run first on the same instance.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.util.OPByteUtils;

public class KSE2E {
    private byte[] iv = null;
    private byte[] key = null;
    public byte[] mCertificate = null;
    public byte[] mSid;

    public KSE2E(String crtPath) {
        this.mCertificate = KSUtil.readFile(crtPath);
    }

    public KSE2E(byte[] crtData) {
        this.mCertificate = crtData;
    }

    public byte[] decrypt(byte[] data) throws KSException {
        byte[] decoded = KSBase64.decode(data);
        byte[] plain = new KSSeed().CBCDecrypt(decoded, this.key, this.iv);
        // last byte holds the padding length
        int padLength = plain[plain.length - 1] & 0xFF;
        // Values above 16 are rejected. Otherwise that many trailing bytes are dropped, e.g. a
        // final byte of 5 removes the last five.
        if (padLength > 16) {
            throw new KSException(KSDH.decodeXor(""));
        } else {
            byte[] result = new byte[plain.length - padLength];
            System.arraycopy(plain, 0, result, 0, plain.length - padLength);
            return result;
        }
    }

    public String encrypt(byte[] data) throws KSException {
        return this.encrypt(data, (byte[])null);
    }

    public String encrypt(byte[] data, byte[] sid) throws KSException {
        if (data == null) {
            throw new KSException(KSDH.decodeXor(""));
        } else if (sid != null && sid.length != 20) {
            throw new KSException(OPByteUtils.xorDecode(""));
        } else {
            KSRand rand = new KSRand();
            this.iv = rand.getRandByte(16);
            this.key = rand.getRandByte(16);
            if (sid == null) {
                this.mSid = rand.getRandByte(20);
            } else {
                this.mSid = new byte[sid.length];
                System.arraycopy(sid, 0, this.mSid, 0, sid.length);
            }

            // layout: sid(20) | key(16) | iv(16) | data
            byte[] payload = new byte[data.length + 52];
            System.arraycopy(this.mSid, 0, payload, 0, 20);
            System.arraycopy(this.key, 0, payload, 20, 16);
            System.arraycopy(this.iv, 0, payload, 36, 16);
            System.arraycopy(data, 0, payload, 52, data.length);
            return (new KSPkcs7Util()).envelopeB64(payload, this.mCertificate);
        }
    }
}
