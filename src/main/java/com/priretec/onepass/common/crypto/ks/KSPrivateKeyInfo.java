/*
 * Encodes and decodes the PKCS#8 PrivateKeyInfo SEQUENCE: version, algorithm identifier, the DER
 * private key in an OCTET STRING, and an optional trailing attribute that carries random bytes.
 * Encoding always writes version 0 and the RSA encryption identifier, while decoding keeps the
 * parsed parts in fields read through the getters.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSPrivateKeyInfo {
    private int version;
    private byte[] privateKeyAlgorithmId;
    private byte[] derPrivateKey;
    private byte[] random;
    public KSDer der;

    public KSPrivateKeyInfo() {
        der = new KSDer();
    }

    public KSPrivateKeyInfo(byte[] enc) throws KSException {
        der = new KSDer();
        DecodePrivateKeyInfo(enc);
    }

    public KSPrivateKeyInfo(byte[] derPrivKey, byte[] random) {
        der = new KSDer();
        EncodePrivateKeyInfo(derPrivKey, random);
        privateKeyAlgorithmId = KSOid.RSAEncryption;
        derPrivateKey = derPrivKey;
        this.random = random;
    }

    public void DecodePrivateKeyInfo(byte[] enc) throws KSException {
        KSDerType x;
        int index = 0;

        x = der.dSEQUENCE(enc, index);
        index += x.ret;

        x = der.dINTEGER(enc, index);
        version = x.num;
        index += x.ret;

        x = der.dSEQUENCE(enc, index);
        // The whole AlgorithmIdentifier is copied, header plus contents (ret + len bytes), so
        // index moves past it in one step.
        privateKeyAlgorithmId = new byte[x.ret + x.len];
        System.arraycopy(enc, index, privateKeyAlgorithmId, 0, privateKeyAlgorithmId.length);
        index += privateKeyAlgorithmId.length;

        x = der.dOCTETSTRING(enc, index);
        derPrivateKey = x.dest;

        // 마지막 20바이트가 random 데이터
        random = new byte[20];
        // Takes the last 20 bytes of enc whether or not an attribute is present;
        // EncodePrivateKeyInfo places the random bytes at the very end of the SEQUENCE, so a
        // 20-byte random round-trips, and enc must be at least 20 bytes long.
        System.arraycopy(enc, enc.length - 20, random, 0, 20);
    }

    public byte[] EncodePrivateKeyInfo(byte[] derPrivKey, byte[] random) {
        byte[] bVer = der.INTEGER(0);
        byte[] bPrivKeyAlgorithmId = KSOid.RSAEncryption;
        byte[] bDerPrivKey = der.OCTETSTRING(derPrivKey);
        // random 데이터가 없을 시 attribute 생성하지 않음
        byte[] bAttribute = null;
        int attributeLen = 0;
        if (random != null) {
            // The vidAttribute bytes are written raw as a prefix in front of the random bytes, so
            // with a 20-byte random the contents grow by vidAttribute.length + 20.
            attributeLen = KSOid.vidAttribute.length + random.length;
            bAttribute = KSOid.vidAttribute;
        }
        byte[] dest = new byte[bVer.length + bPrivKeyAlgorithmId.length + bDerPrivKey.length + attributeLen];
        int index = 0;
        System.arraycopy(bVer, 0, dest, 0, bVer.length);
        index += bVer.length;
        System.arraycopy(bPrivKeyAlgorithmId, 0, dest, index, bPrivKeyAlgorithmId.length);
        index += bPrivKeyAlgorithmId.length;
        System.arraycopy(bDerPrivKey, 0, dest, index, bDerPrivKey.length);
        index += bDerPrivKey.length;
        if (attributeLen != 0) {
            System.arraycopy(bAttribute, 0, dest, index, bAttribute.length);
            index += bAttribute.length;
            System.arraycopy(random, 0, dest, index, random.length);
        }

        // SEQUENCE adds the outer header around the concatenated contents.
        return der.SEQUENCE(dest);
    }

    public byte[] getDerPrivateKey() {
        return derPrivateKey;
    }

    public byte[] getPrivateKeyAlgorithmId() {
        return privateKeyAlgorithmId;
    }

    public byte[] getRandom() {
        return random;
    }

    public int getVersion() {
        return version;
    }
}
