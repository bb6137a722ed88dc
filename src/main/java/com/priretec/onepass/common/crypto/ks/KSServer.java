package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.error.OPResultCode;

public class KSServer {
    static final String emptyText = "";
    static final String emptyPrefix = "";
    static final String propertySeparator = System.getProperty(KSDH.decodeXor(""));

    public static boolean initFlag;
    public static int mSidLen;
    private static byte[] certificate;
    private static byte[] certificateHash;
    private static KSPkcs1PrivateKey privateKey;
    byte[] header;
    byte[] clientId;
    byte[] sessionId;
    byte[] secret;
    byte[] reservedKey;
    byte[] macKey;
    byte[] serverMacKey;
    byte[] decryptIv;
    byte[] encryptIv;
    byte[] decryptKey;
    byte[] encryptKey;
    int lastRecvSeq;
    int sendSeq;
    public KSDer der;

    static {
        KSServer.initFlag = false;
        KSServer.mSidLen = 20;
        KSServer.certificate = null;
        KSServer.certificateHash = null;
        KSServer.privateKey = null;
    }

    public KSServer(final String certificate, final String privateKey, final String s) throws KSException {
        this.secret = null;
        this.reservedKey = null;
        this.macKey = null;
        this.serverMacKey = null;
        this.decryptIv = null;
        this.encryptIv = null;
        this.decryptKey = null;
        this.encryptKey = null;
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        this.der = new KSDer();
        this.init(certificate, privateKey, s);
    }

    public KSServer(final String s, final String s2) throws KSException {
        this.secret = null;
        this.reservedKey = null;
        this.macKey = null;
        this.serverMacKey = null;
        this.decryptIv = null;
        this.encryptIv = null;
        this.decryptKey = null;
        this.encryptKey = null;
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        this.der = new KSDer();
        this.init(String.valueOf(String.valueOf(new StringBuilder().insert(0, s).append(KSServer.propertySeparator).append(KSServer.emptyPrefix))), String.valueOf(String.valueOf(new StringBuilder().insert(0, s).append(KSServer.propertySeparator).append(KSServer.emptyPrefix))), s2);
    }

    private byte[] buildKeyReply() {
        final byte[] array = new byte[this.clientId.length + 6 + '\u0001' + '\u0002' + KSServer.certificate.length];
        array[5] = (byte)this.clientId.length;
        System.arraycopy(this.clientId, 0, array, 6, this.clientId.length);
        int n = 6 + this.clientId.length;
        int n2 = n + 1;
        array[n] = 1;
        final int n3 = KSServer.certificate.length >> 8 & 0xFF;
        int n4 = n2 + 1;
        array[n2] = (byte)n3;
        array[n4++] = (byte)(KSServer.certificate.length & 0xFF);
        System.arraycopy(KSServer.certificate, 0, array, n4, KSServer.certificate.length);
        final int n5 = n4 + KSServer.certificate.length;
        array[0] = 10;
        array[1] = 2;
        array[2] = 0;
        final int n6 = n5 - 5;
        array[3] = (byte)(n6 >>> 8 & 0xFF);
        array[4] = (byte)(n6 & 0xFF);
        return array;
    }

    public byte[] EncryptedSecret() throws KSException {
        final KSPkcs1PublicKey pkcs1PublicKey = new KSX509Util(KSServer.certificate).getPkcs1PublicKey();
        final KSPkcs1 ksPkcs1 = new KSPkcs1();
        this.secret = new KSRand().getRandByte(48);
        return ksPkcs1.RsaesPkcs1V15Encrypt(pkcs1PublicKey, this.secret);
    }

    public byte[] P_hash(final int n, final byte[] array, final byte[] array2) {
        int i = 0;
        byte[] mac = this.getMac(array, array2);
        int n2 = 20 - n % 20;
        if (n2 == 20) {
            n2 = 0;
        }
        final byte[] array3 = new byte[n + n2];
        final byte[] array4 = new byte[array2.length + 20];
        while (true) {
            System.arraycopy(mac, 0, array4, 0, 20);
            System.arraycopy(array2, 0, array4, 20, array2.length);
            final byte[] mac2 = this.getMac(array, array4);
            System.arraycopy(mac2, 0, array3, i, 20);
            i += 20;
            if (array3.length <= i) {
                break;
            }
            mac = this.getMac(array, mac);
        }
        return array3;
    }

    public int decodeKeyInit(final byte[] array) throws KSException {
        if (array == null || array.length < 8) {
            throw new KSException(KSDH.decodeXor(""));
        }
        if (array[0] != 1) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, OPResultCode.decryptString("")).append((int)array[0]))));
        }
        if (array[1] != 2) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, KSDH.decodeXor("")).append((int)array[1]))));
        }
        final int n = (array[3] & 0xFF) << 8 | array[4] & 0xFF;
        if (n <= 0 || n > 1024) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, OPResultCode.decryptString("")).append(n))));
        }
        if (array[5] != 2) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, KSDH.decodeXor("")).append((int)array[5]))));
        }
        final int n2 = array[7] & 0xFF;
        this.clientId = new byte[n2];
        if (n2 > 32) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, OPResultCode.decryptString("")).append(n2))));
        }
        if (array.length < n2 + 12) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        System.arraycopy(array, 8, this.clientId, 0, n2);
        int n3 = n2 + 8;
        final int n4 = array[n3] & 0xFF;
        ++n3;
        if (n4 != 1) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, KSDH.decodeXor("")).append(n4))));
        }
        if (array[n3] == 1) {
            ++n3;
            if (array[n3] == 33) {
                ++n3;
                if (array[n3] == 0) {
                    ++n3;
                    (this.header = new byte[3])[0] = 1;
                    this.header[1] = 33;
                    this.header[2] = 0;
                    if (array.length < n3 + 20) {
                        throw new KSException(OPResultCode.decryptString(""));
                    }
                    // the client knows a different certificate; the caller sends ours instead
                    if (this.der.byteCompare(KSServer.certificateHash, 0, array, n3, 20) != 0) {
                        return -100;
                    }
                    int offset = n3 + 20;
                    if (offset >= array.length) {
                        throw new KSException(OPResultCode.decryptString(""));
                    }
                    final int n5 = array[offset] & 0xFF;
                    ++offset;
                    if (n5 > array.length - offset) {
                        throw new KSException(OPResultCode.decryptString(""));
                    }
                    final byte[] array2 = new byte[n5];
                    System.arraycopy(array, offset, array2, 0, n5);
                    this.secret = new KSPkcs1().RsaesPkcs1V15Decrypt(KSServer.privateKey, array2);
                    return 1;
                }
            }
        }
        throw new KSException(OPResultCode.decryptString(""));
    }

    public byte[] decrypt(final byte[] array) throws KSException {
        if (array == null || array.length < 6) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        if (array[0] != 3) {
            throw new KSException(KSDH.decodeXor(""));
        }
        if (array[1] != 2) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        final int n = (array[3] & 0xFF) << 8 | array[4] & 0xFF;
        if (n + 5 != array.length) {
            throw new KSException(KSDH.decodeXor(""));
        }
        final int n2 = array[5];
        if (this.sessionId.length != n2) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        for (int i = 0; i < n2; ++i) {
            if (array[i + 6] != this.sessionId[i]) {
                throw new KSException(KSDH.decodeXor(""));
            }
        }
        final int n3 = 5 + n2 + 1;
        final int n4 = n - 20;
        if (n4 < n2 + 3) {
            throw new KSException(KSDH.decodeXor(""));
        }
        final byte[] array2 = new byte[n4];
        System.arraycopy(array, 5, array2, 0, n4);
        final byte[] mac = this.getMac(this.macKey, array2);
        for (int j = 0; j < 20; ++j) {
            if (mac[j] != array[n4 + 5 + j]) {
                throw new KSException(OPResultCode.decryptString(""));
            }
        }
        final int n5 = (array[n3] & 0xFF) << 8 | array[n3 + 1] & 0xFF;
        if (n5 > n4 + 5 - (n3 + 2)) {
            throw new KSException(KSDH.decodeXor(""));
        }
        final byte[] array3 = new byte[n5];
        System.arraycopy(array, n3 + 2, array3, 0, n5);
        final byte[] cbcDecrypt = new KSSeed().CBCDecrypt(array3, this.decryptKey, this.decryptIv);
        if (cbcDecrypt == null || cbcDecrypt.length < 6) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        if (cbcDecrypt[cbcDecrypt.length - 1] > 16) {
            throw new KSException(String.valueOf(String.valueOf(new StringBuilder().insert(0, KSDH.decodeXor("")).append(cbcDecrypt[cbcDecrypt.length - 1]))));
        }
        int n6 = 0;
        for (int k = 0; k < 4; ++k) {
            n6 = (n6 << 8) + (cbcDecrypt[k] & 0xFF);
        }
        if (n6 <= this.lastRecvSeq) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        this.lastRecvSeq = n6;
        final int n7 = (cbcDecrypt[4] & 0xFF) << 8 | cbcDecrypt[5] & 0xFF;
        if (n7 > cbcDecrypt.length - 6) {
            throw new KSException(KSDH.decodeXor(""));
        }
        final byte[] array4 = new byte[n7];
        System.arraycopy(cbcDecrypt, 6, array4, 0, n7);
        return array4;
    }

    public byte[] decryptB64(final String s) throws KSException {
        return this.decrypt(KSBase64.decode(s));
    }

    public byte[] encodeKeyFinal(final byte[] array) {
        final byte[] array2 = new byte[200];
        array2[0] = 2;
        array2[1] = 0;
        array2[2] = (byte)this.clientId.length;
        System.arraycopy(this.clientId, 0, array2, 3, this.clientId.length);
        final int n = this.clientId.length + 3;
        final KSRand ksRand = new KSRand();
        this.sessionId = ksRand.getRandByte(KSServer.mSidLen);
        array2[n] = (byte)KSServer.mSidLen;
        final int n2 = n + 1;
        System.arraycopy(this.sessionId, 0, array2, n2, KSServer.mSidLen);
        final int n3 = n2 + KSServer.mSidLen;
        System.arraycopy(this.header, 0, array2, n3, 3);
        final byte[] randByte = ksRand.getRandByte(20);
        System.arraycopy(randByte, 0, array2, n3 + 3, 20);
        final int n4 = n3 + 3 + 20;
        final byte[] array3 = new byte[this.clientId.length + 1 + 1 + this.sessionId.length + 20];
        array3[0] = (byte)this.clientId.length;
        System.arraycopy(this.clientId, 0, array3, 1, this.clientId.length);
        final int n5 = this.clientId.length + 1;
        array3[n5] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, array3, n5 + 1, this.sessionId.length);
        System.arraycopy(randByte, 0, array3, n5 + 1 + this.sessionId.length, 20);
        final byte[] mac = this.getMac(this.secret, array3);
        final byte[] pHash = this.P_hash(104, mac, array3);
        this.macKey = new byte[20];
        this.serverMacKey = new byte[20];
        this.decryptIv = new byte[16];
        this.encryptIv = new byte[16];
        this.decryptKey = new byte[16];
        this.encryptKey = new byte[16];
        System.arraycopy(pHash, 0, this.macKey, 0, 20);
        System.arraycopy(pHash, 20, this.serverMacKey, 0, 20);
        System.arraycopy(pHash, 40, this.decryptIv, 0, 16);
        System.arraycopy(pHash, 56, this.encryptIv, 0, 16);
        System.arraycopy(pHash, 72, this.decryptKey, 0, 16);
        System.arraycopy(pHash, 88, this.encryptKey, 0, 16);
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        final byte[] array4 = new byte[array.length - 5 + n4];
        System.arraycopy(array, 5, array4, 0, array.length - 5);
        System.arraycopy(array2, 0, array4, array.length - 5, n4);
        final byte[] hash = this.getHash(array4);
        System.arraycopy(this.getMac(this.serverMacKey, hash), 0, array2, n4, 20);
        final int n6 = n4 + 20;
        final byte[] array5 = new byte[n6 + 5];
        array5[0] = 2;
        array5[1] = 2;
        array5[2] = 0;
        final int n7 = 3;
        final int n8 = n6 >> 8 & 0xFF;
        array5[n7] = (byte)n8;
        array5[4] = (byte)(n6 & 0xFF);
        System.arraycopy(array2, 0, array5, 5, n6);
        return array5;
    }

    public byte[] encrypt(final byte[] array) throws KSException {
        if (array == null || array.length == 0) {
            throw new KSException(KSDH.decodeXor(""));
        }
        if (array.length >= 32768) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        final int n = 16 - (2 + array.length + 4) % 16;
        final byte[] array2 = new byte[6 + array.length + n];
        ++this.sendSeq;
        final int n2 = 0;
        final int n3 = this.sendSeq >> 24 & 0xFF;
        array2[n2] = (byte)n3;
        array2[1] = (byte)(this.sendSeq >> 16 & 0xFF);
        array2[2] = (byte)(this.sendSeq >> 8 & 0xFF);
        array2[3] = (byte)(this.sendSeq & 0xFF);
        array2[4] = (byte)(array.length >> 8 & 0xFF);
        array2[5] = (byte)(array.length & 0xFF);
        System.arraycopy(array, 0, array2, 6, array.length);
        for (int i = 0; i < n; ++i) {
            array2[6 + array.length + i] = (byte)n;
        }
        final byte[] cbcEncrypt = new KSSeed().CBCEncrypt(array2, this.encryptKey, this.encryptIv);
        final byte[] array3 = new byte[5 + 3 + this.sessionId.length + cbcEncrypt.length + 20];
        array3[5] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, array3, 6, this.sessionId.length);
        final int n4 = 6 + this.sessionId.length;
        array3[n4] = (byte)(cbcEncrypt.length >> 8 & 0xFF);
        array3[n4 + 1] = (byte)(cbcEncrypt.length & 0xFF);
        System.arraycopy(cbcEncrypt, 0, array3, n4 + 1 + 1, cbcEncrypt.length);
        final int n5 = n4 + 1 + 1 + cbcEncrypt.length;
        final byte[] array4 = new byte[3 + this.sessionId.length + cbcEncrypt.length];
        System.arraycopy(array3, 5, array4, 0, array4.length);
        System.arraycopy(this.getMac(this.serverMacKey, array4), 0, array3, n5, 20);
        array3[0] = 3;
        final int n6 = 1;
        array3[n6] = 2;
        final int n7 = 2;
        array3[n7] = 0;
        final int n8 = 3;
        final int n9 = (n5 + 20 - 5 >> 8) & 0xFF;
        array3[n8] = (byte)n9;
        array3[4] = (byte)((n5 + 20 - 5) & 0xFF);
        return array3;
    }

    public String encryptB64(final byte[] array) throws KSException {
        final byte[] encrypt = this.encrypt(array);
        return String.valueOf(new String(KSBase64.encode(encrypt)));
    }

    public byte[] getHash(final byte[] array) {
        final KSSha1 ksSha1 = new KSSha1();
        final byte[] array2 = new byte[20];
        ksSha1.update(array, 0, array.length);
        ksSha1.doFinal(array2, 0);
        return array2;
    }

    public byte[] getMac(final byte[] key, final byte[] input) {
        final KSHmacSha ksHmacSha = new KSHmacSha(key);
        ksHmacSha.update(input);
        return ksHmacSha.doFinal();
    }

    public int getSidLen() {
        return KSServer.mSidLen;
    }

    public void init(final String string, final String s, final String s2) throws KSException {
        if (KSServer.initFlag) {
            return;
        }
        KSServer.certificate = KSUtil.readFile(string);
        final byte[] file = KSUtil.readFile(s);
        final byte[] decryptedPrivateKey = new KSPkcs8Util().getDecryptedPrivateKey(file, s2);
        if (decryptedPrivateKey == null) {
            throw new KSException(OPResultCode.decryptString(""));
        }
        this.setPrivateKey(decryptedPrivateKey);
        KSServer.certificateHash = this.getHash(KSServer.certificate);
        KSServer.initFlag = true;
    }

    public byte[] keyFinal(final byte[] array) throws KSException {
        final int decodeKeyInit = this.decodeKeyInit(array);
        if (decodeKeyInit == -100) {
            return this.buildKeyReply();
        }
        return this.encodeKeyFinal(array);
    }

    public String keyFinalB64(final String s) throws KSException {
        final byte[] decode = KSBase64.decode(s);
        final byte[] keyFinal = this.keyFinal(decode);
        return String.valueOf(new String(KSBase64.encode(keyFinal)));
    }

    public void setPrivateKey(final byte[] array) throws KSException {
        KSServer.privateKey = new KSPkcs1PrivateKey(array);
    }

    public void setSidLen(final int mSidLen) {
        KSServer.mSidLen = mSidLen;
    }
}
