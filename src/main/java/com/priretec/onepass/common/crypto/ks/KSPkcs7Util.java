/*
 * Wraps KSPkcs7 in convenience entry points. The key-loading constructors read and decrypt a
 * PKCS#8 key and store it in the shared static private key that envelope decryption uses. The
 * envelope and sign methods return raw DER, Base64 or lowercase hex, and all sign variants end in
 * the password overload of EncodeSingedData. signIdv packs a message and a KSIdv block into a
 * length-prefixed frame.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.ui.OPUIDesign;

public class KSPkcs7Util extends KSPkcs7 {
    /**
     * Certificate and key file names looked up inside deployPath by the constructor and the
     * deployPath-based sign methods.
     */
    static final String signCertFileName = "signCert.der";
    static final String signPriKeyFileName = "signPri.key";

    static final String fileSeparator = System.getProperty(OPUIDesign.xorDecode(""));

    /**
     * Static: once any key-loading constructor has succeeded, every later one returns at once, so
     * the first loaded key stays in use.
     */
    static boolean keyLoaded = false;

    public KSPkcs7Util() {
    }

    public KSPkcs7Util(String deployPath, String password) throws KSException {
        if (keyLoaded == true) {
            return;
        }

        // The file path is deployPath, fileSeparator and the fixed key file name joined together.
        byte[] privateKey = KSUtil.readFile(deployPath + fileSeparator + signPriKeyFileName);
        KSPkcs8Util p8u = new KSPkcs8Util();
        byte[] deciphPrivateKey = p8u.getDecryptedPrivateKey(privateKey, password);
        // A null result from decryption is turned into an exception, and keyLoaded stays false.
        if (deciphPrivateKey == null) {
            throw new KSException(KSHsm.decodeString(""));
        }
        setPrivateKey(deciphPrivateKey);
        keyLoaded = true;
    }

    /**
     * The key is read from privateKeyFile as given, and deployPath is not used in building the
     * path.
     */
    public KSPkcs7Util(String deployPath, String privateKeyFile, String password) throws KSException {
        if (keyLoaded == true) {
            return;
        }

        byte[] privateKey = KSUtil.readFile(privateKeyFile);
        KSPkcs8Util p8u = new KSPkcs8Util();
        byte[] deciphPrivateKey = p8u.getDecryptedPrivateKey(privateKey, password);
        if (deciphPrivateKey == null) {
            throw new KSException(KSHsm.decodeString(""));
        }
        setPrivateKey(deciphPrivateKey);
        keyLoaded = true;
    }

    public byte[] envelope(byte[] plain, byte[] encCert) throws KSException {
        return EncodeEnvelopedData(plain, encCert);
    }

    public String envelopeB64(byte[] plain, byte[] encCert) throws KSException {
        return new String(KSBase64.encode(EncodeEnvelopedData(plain, encCert)));
    }

    public String envelopeHex(byte[] plain, byte[] encCert) throws KSException {
        return KSHex.encodeLower(EncodeEnvelopedData(plain, encCert));
    }

    /**
     * The input is decoded as hex text, not Base64, before decryption.
     */
    public byte[] envelopeHexVerify(String b64) throws KSException {
        byte[] bb64b = KSHex.decode(b64);
        return envelopeVerify(bb64b);
    }

    public byte[] envelopeHexVerify(byte[] b64) throws KSException {
        b64 = KSHex.decode(b64);
        return envelopeVerify(b64);
    }

    /**
     * Returns the decrypted content; it needs a key loaded through a constructor or setPrivateKey.
     */
    public byte[] envelopeVerify(byte[] b64) throws KSException {
        if (b64 == null) {
            throw new KSException(OPUIDesign.xorDecode(""));
        }

        return dEncodeEnvelopedData(b64);
    }

    /**
     * Both files are read from deployPath on every call, then signed with the password.
     */
    public byte[] sign(byte[] plain, String deployPath, String password) throws KSException {
        byte[] certificate = KSUtil.readFile(deployPath + OPUIDesign.xorDecode("") + signCertFileName);
        byte[] privateKey = KSUtil.readFile(deployPath + KSHsm.decodeString("") + signPriKeyFileName);

        return EncodeSingedData(plain, certificate, privateKey, password);
    }

    public byte[] sign(byte[] plain, String certFile, String privateKeyFile, String password) throws KSException {
        byte[] certificate = KSUtil.readFile(certFile);
        byte[] privateKey = KSUtil.readFile(privateKeyFile);

        return EncodeSingedData(plain, certificate, privateKey, password);
    }

    public byte[] sign(byte[] plain, byte[] cert, byte[] privateKey, String password) throws KSException {
        return EncodeSingedData(plain, cert, privateKey, password);
    }

    public String signB64(byte[] plain, String deployPath, String password) throws KSException {
        return new String(KSBase64.encode(sign(plain, deployPath, password)));
    }

    public String signB64(byte[] plain, String certFile, String privateKeyFile, String password) throws KSException {
        return new String(KSBase64.encode(sign(plain, certFile, privateKeyFile, password)));
    }

    public String signB64(byte[] plain, byte[] cert, byte[] privateKey, String password) throws KSException {
        return new String(KSBase64.encode(sign(plain, cert, privateKey, password)));
    }

    public String signHex(byte[] plain, String deployPath, String password) throws KSException {
        return KSHex.encodeLower(sign(plain, deployPath, password));
    }

    public String signHex(byte[] plain, String certFile, String privateKeyFile, String password) throws KSException {
        return KSHex.encodeLower(sign(plain, certFile, privateKeyFile, password));
    }

    public String signHex(byte[] plain, byte[] cert, byte[] privateKey, String password) throws KSException {
        return KSHex.encodeLower(sign(plain, cert, privateKey, password));
    }

    /**
     * Passes null for idvValue.
     */
    public byte[] signIdv(byte[] plain, String deployPath, String idvStatus) throws KSException {
        return signIdv(plain, deployPath, idvStatus, null);
    }

    public byte[] signIdv(byte[] plain, String deployPath, String idvStatus, String idvValue) throws KSException {
        byte[] cert = KSUtil.readFile(deployPath + OPUIDesign.xorDecode("") + signCertFileName);
        byte[] privateKey = KSUtil.readFile(deployPath + KSHsm.decodeString("") + signPriKeyFileName);

        return signIdv(plain, cert, privateKey, idvStatus, idvValue);
    }

    /**
     * Frame layout: 0x01, plain length in 2 bytes, plain, iM length in 2 bytes, iM. Each length
     * keeps only its low 16 bits.
     */
    public byte[] signIdv(byte[] plain, byte[] cert, byte[] privateKey, String idvStatus, String idvValue)
            throws KSException {
        KSIdv IdvHandler = new KSIdv();

        // Uses privateKeyInfo left by an earlier password-based sign call on this instance, or
        // null on a new instance.
        byte[] iM = IdvHandler.getIdvMsg(cert, privateKeyInfo, idvValue);

        byte[] idvPkcs7 = new byte[5 + plain.length + iM.length];
        idvPkcs7[0] = (byte) 0x01;
        // Big-endian length; for example, 300 bytes is written as 0x01 0x2C.
        idvPkcs7[1] = (byte) ((plain.length >>> 8) & 0xff);
        idvPkcs7[2] = (byte) (plain.length & 0xff);
        System.arraycopy(plain, 0, idvPkcs7, 3, plain.length);
        int len = 3 + plain.length;
        idvPkcs7[len + 0] = (byte) ((iM.length >>> 8) & 0xff);
        idvPkcs7[len + 1] = (byte) (iM.length & 0xff);
        len += 2;

        System.arraycopy(iM, 0, idvPkcs7, len + 0, iM.length);

        return idvPkcs7;
    }
}
