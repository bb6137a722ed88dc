/*
 * Builds and parses the byte messages of a key-server exchange around a KSClient, which wraps each
 * outgoing message and unwraps each incoming one. Most requests start with a 21-byte block: a
 * telecom byte followed by a space-padded phone number. buildRequestN and buildRequestY derive a
 * SEED key, IV and MAC key from 48 random bytes and send those bytes under the server public key.
 * Later replies are SEED-decrypted with the same keys. Server-info or status replies store the
 * public key and mode that the request builders and signFile read, and key replies fill keys,
 * shortKeys, longKeys, count and payload for signFile to sign with.
 */
package com.priretec.onepass.common.crypto.ks;

import android.content.Context;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.error.OPResultCode;

public class KSHsm {
    /**
     * First byte of a decrypted reply, set by handleMessage or handleReply. It picks the parsing
     * branch in processResponse and the signing branch in signFile.
     */
    protected byte messageType;
    /**
     * First byte of a server-info or status reply. In signFile a value of 1 selects
     * KSCms.pkcs1Sign and any other value selects pkcs1SignOther.
     */
    protected byte mode;
    /**
     * Set to -102 when signFile fails to sign or to decrypt the private key.
     */
    protected int resultCode = 0;
    /**
     * One byte array per key, filled by processResponse for message types -1, 1, 2, 3, 17, 18 and
     * 19.
     */
    protected byte[][] keys;
    /**
     * 20-byte keys from message types 4 and 20. signFile uses these when the certificate size
     * resolves to 128.
     */
    protected byte[][] shortKeys;
    /**
     * 32-byte keys from message types 4 and 20. signFile uses these when the certificate size
     * resolves to 256.
     */
    protected byte[][] longKeys;
    /**
     * Number of key entries read for types 17 to 20. signFile loops over this many entries and
     * writes it as a one-byte prefix.
     */
    protected int count;
    /**
     * Trailing length-prefixed block taken from types 3, 4, 19 and 20.
     */
    protected byte[] payload;
    /**
     * Certificate and token blocks cut from a reply by verifyMac.
     */
    byte[] certData;
    byte[] tokenData;
    /**
     * cipherIv, cipherKey and macKey are overwritten by deriveKeys. encryptSeed and decryptSeed
     * use the IV and key, and verifyMac uses the MAC key, so replies only decrypt under the keys
     * from the request that produced them.
     */
    private byte[] cipherIv = new byte[16];
    private byte[] cipherKey = new byte[16];
    private byte[] macKey = new byte[20];
    private KSClient client = new KSClient();
    /**
     * Refreshed from KSPhoneInfo on every phoneNumberBytes call.
     */
    private String phoneNumber;
    /**
     * Last byte of a status reply, as read by handleStatus.
     */
    private byte statusCode;
    /**
     * Server public key copied out of a server-info or status reply. buildRequestN and
     * buildRequestY encrypt the random seed under it.
     */
    private byte[] publicKey;
    private int dataLength;
    /**
     * Raw attribute block that follows the public key. Its first two bytes hold the attribute
     * count.
     */
    private byte[] extraInfo;
    /**
     * Attribute entries split from extraInfo. Each entry spans up to its second ';', without that
     * final separator.
     */
    protected byte[][] attributes;
    protected int attributeCount;
    /**
     * Length-prefixed body stored by storeExtraData.
     */
    protected byte[] extraData;

    private final static String EMPTY = "";
    /**
     * SHA-1 digest size. deriveKeys lays three digests end to end with it.
     */
    private final static int SHA1_LENGTH = 20;
    @SuppressWarnings("unused")
    private final static int HASH_LENGTH = 32;

    public KSHsm() {
    }

    /**
     * Records phone details from the Android context, which phoneNumberBytes and buildPhoneBlock
     * later read back.
     */
    public KSHsm(Context context) {
        KSPhoneInfo.setPhoneInfo(context);
    }

    /**
     * Sets the phone number explicitly instead of reading it from the device.
     */
    public KSHsm(String phoneNumber, Context context) {
        KSPhoneInfo.setPhoneNumber(phoneNumber, context);
    }

    protected int getResultCode() {
        return resultCode;
    }

    /**
     * Checks a MAC-protected certificate reply. After client decryption the first 2 bytes are
     * dropped and the rest is SEED-decrypted into [2-byte cert length][cert][2-byte token
     * length][token][1-byte MAC length][MAC]. The MAC is recomputed with macKey over everything
     * before the MAC length byte. Returns -105 on mismatch and 0 on match, and leaves certData and
     * tokenData filled either way.
     */
    protected int verifyMac(byte[] data) throws KSException {
        byte[] plain = this.client.decrypt(data);
        byte[] selected2 = new byte[plain.length - 2];
        System.arraycopy(plain, 2, selected2, 0, plain.length - 2);
        // Despite its name, version serves as a running offset that starts at 0.
        int version = 0;
        byte[] selected3 = null;
        selected3 = decryptSeed(selected2);
        int length = (selected3[version] & 0xFF) << 8;
        length += selected3[version + 1] & 0xFF;
        this.certData = new byte[length];
        System.arraycopy(selected3, version + 2, this.certData, version, length);
        // Moves the offset past the 2-byte length and the certificate, so it lands on the token
        // length.
        version += this.certData.length + 2;
        int length2 = selected3[version] & 0xFF;
        length = (length2 << 8) + (selected3[version + 1] & 0xFF);
        this.tokenData = new byte[length];
        System.arraycopy(selected3, version + 1 + 1, this.tokenData, 0, length);
        int mark = version + 2 + this.tokenData.length;
        int byt = selected3[mark] & 255;
        byte[] backupMac = new byte[byt];
        System.arraycopy(selected3, mark + 1, backupMac, 0, byt);
        // Covers both length fields and both blocks but not the MAC length byte. With a 100-byte
        // cert and a 30-byte token, mark is 2+100+2+30 = 134, so bytes 0..133 are hashed.
        mark = (2 + this.certData.length) + 2 + this.tokenData.length;
        byte[] checkData2 = new byte[mark];
        System.arraycopy(selected3, 0, checkData2, 0, mark);
        // The comparison returns at the first differing byte, and arrays of unequal length count
        // as a mismatch.
        if (bytesEqual(backupMac, this.client.getMac(this.macKey, checkData2)) == false)
        {
            return -105; // MAC mismatch
        }
        return 0;
    }

    /**
     * Unwraps a key reply. The plaintext's first byte becomes messageType, bytes 1 and 2 are
     * skipped, and the rest is SEED-decrypted and dispatched to processResponse, which fills the
     * key fields.
     */
    protected void handleMessage(byte[] data) throws KSException {
        byte[] plain = this.client.decrypt(data);
        byte[] selected2 = new byte[plain.length - 3];
        System.arraycopy(plain, 3, selected2, 0, plain.length - 3);
        // The SEED padding is not stripped here. processResponse reads only the lengths embedded
        // in the data, so trailing pad bytes are ignored.
        selected2 = decryptSeed(selected2);
        byte mm = (byte) (plain[0] & 255);
        this.messageType = mm;
        processResponse(selected2);
        KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + selected2);
    }

    /**
     * Reads a file, SEED-encrypts it, and wraps [21-byte phone block][2-byte big-endian
     * length][ciphertext] with the client.
     */
    protected byte[] encryptFileWithPhone(String path) throws KSException {
        byte[] phoneData = buildPhoneBlock();
        byte[] full = KSUtil.readFile(path + CertInfo.decodeString(""));
        // cs starts at 1, so cs - 1 is the real index. With a 21-byte phone block, cs becomes 22,
        // the length bytes land at 21 and 22, and ++cs makes 23 the start of the ciphertext.
        byte cs = 1;
        byte[] encrypted = encryptSeed(full);
        byte[] merged = new byte[phoneData.length + encrypted.length + 2];
        System.arraycopy(phoneData, cs - 1, merged, cs - 1, phoneData.length);
        int length = 0;
        cs += phoneData.length;
        length = encrypted.length;
        merged[cs - 1] = (byte) (length >> 8 & 255);
        merged[cs] = (byte) (encrypted.length & 255);
        System.arraycopy(encrypted, 0, merged, ++cs, encrypted.length);
        merged = this.client.encrypt(merged);
        return merged;
    }

    /**
     * Signs with the keys from the last key reply, then decrypts the private key file with key and
     * appends its random value. The layout is [2-byte sig length][sig][2-byte cert
     * length][cert][1-byte random length][random]. That block is SEED-encrypted, prefixed with the
     * phone block and a 2-byte length, and client-encrypted. Returns null with resultCode -102 on
     * failure, and null when messageType matches no case.
     */
    protected byte[] signFile(String path, byte[] key) throws KSException {
        byte[] phoneData = buildPhoneBlock();
        // This certData is a local read from the file and hides the field that verifyMac fills.
        byte[] certData = KSUtil.readFile(path + OPResultCode.decryptString(""));

        KSLogger.printHex(CertInfo.decodeString(""), certData);
        byte[] certOnly = KSUtil.readFile(path + OPResultCode.decryptString(""));
        int certSize = 0;
        certSize = (new KSX509Util(certOnly)).getPkcs1PublicKey().nWordSize;
        // A public-key word size of at most 33 selects 128, and anything larger selects 256. The
        // result chooses between shortKeys and longKeys and is passed to KSCms as the signature
        // size.
        if (certSize <= 33)
            certSize = 128;
        else
            certSize = 256;

        byte[] signature = null;
        try {
            KSLogger.d(CertInfo.decodeString(""), OPResultCode.decryptString("") + this.messageType);
            KSLogger.d(CertInfo.decodeString(""), OPResultCode.decryptString("") + this.mode);

            // Types 1 to 3 sign with the single entry in keys. Type 4 signs with one short or long
            // key and passes true as the last argument. Types 17 to 20 sign count entries. Type -1
            // sends the file bytes in place of a signature.
            switch (this.messageType) {
                case 1:
                case 2:
                case 3:
                    if (this.mode == 1) {
                        signature = KSCms.pkcs1Sign(this.keys[0], path, key, certSize, false);
                    } else {
                        signature = KSCms.pkcs1SignOther(this.keys[0], path, key, certSize, false);
                    }
                    break;
                case 4:
                    if (this.mode == 1) {
                        signature = KSCms.pkcs1Sign(certSize == 128 ? this.shortKeys[0] : this.longKeys[0],
                                path, key, certSize, true);
                    } else {
                        signature = KSCms.pkcs1SignOther(certSize == 128 ? this.shortKeys[0] : this.longKeys[0],
                                path, key, certSize, true);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                    signature = new byte[0];
                    byte[] temp;
                    byte[] signature2;
                    // Each pass appends [2-byte length][signature]. With count 2 and 128-byte
                    // signatures, the result is 260 bytes before the count prefix and 261 bytes
                    // after it.
                    for (int i = 0; i < this.count; i++) {
                        if (this.mode == 1) {
                            temp = KSCms.pkcs1Sign(this.keys[i], path, key, certSize, false);
                        } else {
                            temp = KSCms.pkcs1SignOther(this.keys[i], path, key, certSize, false);
                        }
                        // The buffer is rebuilt on each pass because Java arrays cannot grow.
                        signature2 = new byte[signature.length + temp.length + 2];
                        System.arraycopy(signature, 0, signature2, 0, signature.length);
                        int length = signature.length + 0;
                        signature2[length] = (byte) (temp.length >>> 8 & 0xFF);
                        signature2[length + 1] = (byte) (temp.length & 0xFF);
                        System.arraycopy(temp, 0, signature2, length + 2, temp.length);

                        signature = new byte[signature2.length];
                        System.arraycopy(signature2, 0, signature, 0, signature2.length);
                    }
                    signature2 = new byte[signature.length + 1];
                    // The count is written as a single byte, so only its low 8 bits survive.
                    signature2[0] = (byte) this.count;
                    System.arraycopy(signature, 0, signature2, 1, signature.length);
                    signature = signature2;
                    break;
                case 20:
                    signature = new byte[0];
                    temp = null;
                    // Same framing as types 17 to 19, but each entry's key comes from shortKeys or
                    // longKeys depending on certSize.
                    for (int i = 0; i < this.count; i++) {
                        if (certSize == 128) {
                            temp = this.shortKeys[i];
                        } else {
                            temp = this.longKeys[i];
                        }

                        if (this.mode == 1) {
                            temp = KSCms.pkcs1Sign(temp, path, key, certSize, true);
                        } else {
                            temp = KSCms.pkcs1SignOther(temp, path, key, certSize, true);
                        }

                        signature2 = new byte[signature.length + temp.length + 2];
                        System.arraycopy(signature, 0, signature2, 0, signature.length);
                        int length = signature.length + 0;
                        signature2[length] = (byte) (temp.length >>> 8 & 0xFF);
                        signature2[length + 1] = (byte) (temp.length & 0xFF);
                        System.arraycopy(temp, 0, signature2, length + 2, temp.length);

                        signature = new byte[signature2.length];
                        System.arraycopy(signature2, 0, signature, 0, signature2.length);
                    }
                    signature2 = new byte[signature.length + 1];
                    signature2[0] = (byte) this.count;
                    System.arraycopy(signature, 0, signature2, 1, signature.length);
                    signature = signature2;
                    break;
                case -1:
                    signature = new byte[certData.length];
                    System.arraycopy(certData, 0, signature, 0, certData.length);
            }
        } catch (Exception e) {
            KSLogger.d(CertInfo.decodeString(""), OPResultCode.decryptString(""));
            this.resultCode = -102;
            return null;
        }

        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        try {
            // Runs after signing because the KSCms calls also read key. On success the caller's
            // key array is zeroed in place, so it cannot be reused after this call.
            pkcs8.getDecryptedPrivateKey(certData, key);
            if ((key != null) && (key.length > 0)) {
                for (int i = 0; i < key.length; i++) {
                    key[i] = 0;
                }
            }
        } catch (Exception e) {
            KSLogger.d(CertInfo.decodeString(""), OPResultCode.decryptString(""));
            this.resultCode = -102;
            return null;
        }

        // The random value comes from the decrypted key info and goes into the message with a
        // one-byte length.
        byte[] random = pkcs8.decryptedKeyInfo.getRandom();

        int length = 0;

        // Reached when messageType matched no case. By this point the key has already been
        // decrypted and zeroed.
        if (signature == null) {
            return null;
        }

        // Sized for the two 2-byte lengths, the 1-byte random length, and the three blocks they
        // describe.
        byte[] message = new byte[2 + signature.length + 2 + certOnly.length + 1 + random.length];

        message[length] = (byte) (signature.length >>> 8 & 0xFF);
        message[(length + 1)] = (byte) (signature.length & 0xFF);
        System.arraycopy(signature, 0, message, 2, signature.length);
        length = signature.length + 2 + 0;
        message[length] = (byte) (certOnly.length >>> 8 & 0xFF);
        message[(length + 1)] = (byte) (certOnly.length & 0xFF);
        System.arraycopy(certOnly, 0, message, length + 2, certOnly.length);
        length += 2 + certOnly.length;
        message[length] = (byte) (random.length & 0xFF);
        System.arraycopy(random, 0, message, length + 1, random.length);

        // Adds 1 to 16 pad bytes before the phone block and outer length are attached.
        message = encryptSeed(message);

        byte[] encAll = new byte[phoneData.length + 2 + message.length];
        System.arraycopy(phoneData, 0, encAll, 0, phoneData.length);
        length = phoneData.length + 0;
        encAll[length] = (byte) (message.length >>> 8 & 0xFF);
        encAll[(length + 1)] = (byte) (message.length & 0xFF);
        System.arraycopy(message, 0, encAll, length + 2, message.length);

        byte[] encrypted = this.client.encrypt(encAll);

        return encrypted;
    }

    /**
     * Parses the server-info reply: [mode][2-byte key length][public key][2-byte info
     * length][info]. When the info is present, it holds a 2-byte attribute count, one more byte,
     * and then ';'-separated attributes.
     */
    protected void parseServerInfo(byte[] data) throws KSException {
        byte[] response = this.client.decrypt(data);
        KSLogger.printHex(OPResultCode.decryptString(""), response);
        this.mode = response[0];

        KSLogger.trace(CertInfo.decodeString("") + response);
        KSLogger.trace(OPResultCode.decryptString("") + this.mode);
        this.dataLength = ((response[1] & 0xFF) << 8);
        this.dataLength += (response[2] & 0xFF);
        KSLogger.trace(CertInfo.decodeString("") + this.dataLength);
        this.publicKey = new byte[this.dataLength];
        System.arraycopy(response, 3, this.publicKey, 0, this.dataLength);

        // 3 is the header size: the mode byte plus two length bytes. Adding the key length points
        // at the info length.
        int temp = 1 - 1 + 2 + 1;
        temp += this.dataLength;
        int lengthInfo = (response[temp] & 0xFF) << 8;
        lengthInfo += response[temp + 1] & 0xFF;
        temp += 1;

        KSLogger.trace(OPResultCode.decryptString("") + lengthInfo);

        if (lengthInfo != 0) {
            // Combined with the earlier increment, temp is now 5 plus the key length, just past
            // the two info-length bytes.
            temp += 1;
            this.extraInfo = new byte[lengthInfo];
            System.arraycopy(response, temp, this.extraInfo, 0, lengthInfo);
        } else {
            KSLogger.trace(CertInfo.decodeString(""));
        }
        if (lengthInfo != 0) {
            byte[] attribute = this.extraInfo;
            this.attributeCount = ((attribute[0] & 0xFF) << 8);
            this.attributeCount += (attribute[1] & 0xFF);
            this.attributes = new byte[this.attributeCount][];
            // Drops the two count bytes and the byte after them from the info block.
            int previousThuValue = lengthInfo - 3;
            byte[] attWithoutLength = new byte[previousThuValue];
            System.arraycopy(attribute, 0 + 2 + 1, attWithoutLength, 0, previousThuValue);
            int neededIndex = 0;
            int currentLimit = 0;
            for (int i = 0; i < this.attributeCount; i++) {
                int splitCount = 0;
                currentLimit = neededIndex;

                // Each attribute ends at its second ';'. For "a;b;c;d;" with count 2 this yields
                // "a;b" and "c;d". If separators run out, the scan runs past the array and throws
                // ArrayIndexOutOfBoundsException.
                while (splitCount < 2) {
                    if (attWithoutLength[currentLimit] == ';') {
                        splitCount++;
                    }
                    currentLimit++;
                }
                // The minus 1 leaves out the second ';'. The next entry starts just past it.
                this.attributes[i] = new byte[currentLimit - neededIndex - 1];

                System.arraycopy(attWithoutLength, neededIndex, this.attributes[i], 0, currentLimit
                        - neededIndex - 1);
                neededIndex = currentLimit;
            }
        } else {
            this.attributeCount = 0;
        }
    }

    /**
     * Client-encrypts the bare 21-byte phone block.
     */
    protected byte[] buildEncryptedPhone() throws KSException {
        byte[] phoneData = buildPhoneBlock();
        return this.client.encrypt(phoneData);
    }

    /**
     * Client-encrypts caller data as is, with no phone block or length framing.
     */
    protected byte[] encryptData(byte[] data) throws KSException {
        byte[] encData = this.client.encrypt(data);
        return encData;
    }

    /**
     * Returns -101 when the first decrypted byte is 1, and 0 for any other value.
     */
    protected int checkResponseStatus(byte[] data) throws KSException {
        byte[] plainText = this.client.decrypt(data);
        if (plainText[0] == 1) {
            return -101;
        }
        return 0;
    }

    /**
     * Appends five zero bytes to the phone block, giving 26 bytes. Unlike the other builders, it
     * does not client-encrypt the result.
     */
    protected byte[] buildPhoneBlockPadded() {
        byte[] phoneData = buildPhoneBlock();
        byte[] result = new byte[phoneData.length + 5];
        System.arraycopy(phoneData, 0, result, 0, phoneData.length);
        return result;
    }

    protected byte[] buildPhoneRequest() throws KSException {
        byte[] payload = buildPhoneBlock();

        return this.client.encrypt(payload);
    }

    /**
     * Starts a session. It derives the SEED IV, key and MAC key from 48 fresh random bytes and
     * encrypts those bytes under the server public key, so the server can derive the same keys.
     * The layout is [phone block][tag byte 78][2-byte size][encrypted seed][1-byte
     * length][SEED-encrypted phone number]. It must follow parseServerInfo or handleStatus, which
     * set publicKey.
     */
    protected byte[] buildRequestN() throws KSException {
        byte[] payload = buildPhoneBlock();
        KSRand rand = new KSRand();
        byte[] randomBytes = rand.getRandByte(48);
        // Has to run before encryptSeed below, which uses the freshly derived key and IV.
        deriveKeys(randomBytes);
        KSPkcs1PublicKey pubKey = new KSPkcs1PublicKey(this.publicKey);
        int size = pubKey.nWordSize;
        if (size <= 33)
            size = 128;
        else
            size = 256;

        byte[] signature = new byte[size];

        // The native call writes the encrypted seed into the size-byte buffer. A nonzero return
        // code is only logged.
        int rc = KSNative.nativeEmeEncrypt(signature, publicKey, publicKey.length,
                randomBytes, randomBytes.length);

        if (rc != 0) {
            KSLogger.error(CertInfo.decodeString(""));
        }
        // The 20-byte phone number pads to 32 bytes, so with size 128 the parameter is
        // 21+1+2+128+1+32 = 185 bytes.
        byte[] phoneEncr = encryptSeed(phoneNumberBytes());

        byte[] parameter = new byte[payload.length + 1 + 2 + size + 1 + phoneEncr.length];
        System.arraycopy(payload, 0, parameter, 0, payload.length);
        int from = 0;
        from += payload.length;
        parameter[from] = (byte) 78;
        parameter[from + 1] = (byte) (size >> 8 & 0xFF);
        parameter[(from + 2)] = (byte) (size & 0xFF);
        System.arraycopy(signature, 0, parameter, from + 2 + 1, size);
        from += 1 + 2 + size;
        parameter[from] = (byte) phoneEncr.length;
        System.arraycopy(phoneEncr, 0, parameter, from + 1, phoneEncr.length);

        byte[] encrypted = this.client.encrypt(parameter);

        return encrypted;
    }

    /**
     * Hands the server's final key message to the client and returns its result code unchanged.
     */
    protected int finalizeKey(byte[] data) throws KSException {
        int r = this.client.keyFinal(data);
        return r;
    }

    /**
     * Same unwrapping as handleMessage, with extra logging of the raw plaintext and the message
     * type.
     */
    protected void handleReply(byte[] data) throws KSException {
        byte[] plain = this.client.decrypt(data);
        byte[] selected2 = new byte[plain.length - 3];
        KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + plain);
        System.arraycopy(plain, 3, selected2, 0, plain.length - 3);
        selected2 = decryptSeed(selected2);
        byte mm = (byte) (plain[0] & 255);
        this.messageType = mm;
        KSLogger.d(EMPTY, CertInfo.decodeString("")+this.messageType);
        processResponse(selected2);
        KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + selected2);
    }

    /**
     * Same construction as buildRequestN, but with tag byte 89, and the length field is taken from
     * the encrypted buffer.
     */
    protected byte[] buildRequestY() throws KSException {
        byte[] phoneData = buildPhoneBlock();
        KSRand rand = new KSRand();
        byte[] random = rand.getRandByte(48);
        deriveKeys(random);
        KSPkcs1PublicKey pubKey = new KSPkcs1PublicKey(this.publicKey);
        int size = pubKey.nWordSize;
        if (size <= 33)
            size = 128;
        else
            size = 256;
        byte[] encrypted = new byte[size];
        int rc = KSNative.nativeEmeEncrypt(encrypted, this.publicKey, publicKey.length,
                random, random.length);

        if (rc != 0) {
            KSLogger.error(CertInfo.decodeString(""));
        }

        byte[] phoneEncr = encryptSeed(phoneNumberBytes());

        byte[] parameter = new byte[phoneData.length + 1 + 2 + encrypted.length + 1
                + phoneEncr.length];
        System.arraycopy(phoneData, 0, parameter, 0, phoneData.length);
        int from = 0;
        from += phoneData.length;
        parameter[from] = (byte) 89;
        parameter[from + 1] = (byte) (encrypted.length >> 8 & 0xFF);
        parameter[(from + 2)] = (byte) (encrypted.length & 0xFF);
        System.arraycopy(encrypted, 0, parameter, from + 2 + 1, encrypted.length);
        from += 1 + 2 + encrypted.length;
        parameter[from] = (byte) phoneEncr.length;
        System.arraycopy(phoneEncr, 0, parameter, from + 1, phoneEncr.length);
        byte[] encr = this.client.encrypt(parameter);

        return encr;
    }

    /**
     * Returns 0 for an empty array and -1 for any content. A null array throws
     * NullPointerException.
     */
    public int decodePutEM(byte[] data) {
        int result = 0;
        if (data.length != 0) {
            result = -1;
        }
        return result;
    }

    /**
     * Copies a 2-byte-length-prefixed body from the decrypted reply into extraData and always
     * returns 0.
     */
    protected int storeExtraData(byte[] data) throws KSException {
        int parsedLength = 0;

        byte[] response = this.client.decrypt(data);

        parsedLength += (response[0] & 0xFF) << 8;
        parsedLength += response[1] & 0xFF;

        this.extraData = new byte[parsedLength];
        System.arraycopy(response, 1 + 1, this.extraData, 0, parsedLength);
        return 0;
    }

    /**
     * Returns the client's first key-exchange message.
     */
    protected byte[] initKey() throws KSException {
        return this.client.keyInit();
    }

    /**
     * The last decrypted byte is a status code. Values 2 to 7 map to -501, -502, -504, -505, -506
     * and -507. Any other value makes the reply parse exactly like parseServerInfo, setting mode,
     * publicKey, extraInfo and the attributes, and then returns 0.
     */
    protected int handleStatus(byte[] data) throws KSException {

        byte[] plain = this.client.decrypt(data);
        KSLogger.printHex(CertInfo.decodeString(""), plain);
        KSLogger.trace(OPResultCode.decryptString("") + (plain.length - 1));
        KSLogger.trace(CertInfo.decodeString("") + plain.length);
        this.statusCode = plain[plain.length - 1];

        KSLogger.trace(OPResultCode.decryptString("") + this.statusCode);

        switch (statusCode) {
            case 0x02:
                KSLogger.trace(CertInfo.decodeString(""));
                return -501;
            case 0x03:
                KSLogger.trace(OPResultCode.decryptString(""));
                return -502;

            case 0x04:
                KSLogger.trace(CertInfo.decodeString(""));
                return -504;

            case 0x05:
                KSLogger.trace(OPResultCode.decryptString(""));
                return -505;

            case 0x06:
                KSLogger.trace(CertInfo.decodeString(""));
                return -506;

            case 0x07:
                KSLogger.trace(OPResultCode.decryptString(""));
                return -507;

            default:

                this.mode = plain[0];
                KSLogger.trace(CertInfo.decodeString("") + this.mode);
                this.dataLength = ((plain[1] & 0xFF) << 8);
                this.dataLength += (plain[2] & 0xFF);
                KSLogger.trace(OPResultCode.decryptString("") + this.dataLength);

                this.publicKey = new byte[this.dataLength];
                System.arraycopy(plain, 3, this.publicKey, 0, this.dataLength);

                int temp = 1 - 1 + 2 + 1;
                temp += this.dataLength;
                // This local hides the dataLength field, which still holds the public key length.
                int dataLength = (plain[temp] & 0xFF) << 8;
                dataLength += plain[temp + 1] & 0xFF;
                temp += 1;

                KSLogger.trace(CertInfo.decodeString("") + dataLength);

                if (dataLength != 0) {
                    temp += 1;
                    this.extraInfo = new byte[dataLength];
                    System.arraycopy(plain, temp, this.extraInfo, 0, dataLength);
                } else {
                    KSLogger.trace(OPResultCode.decryptString(""));
                }

                if (dataLength != 0) {
                    byte[] attribute = this.extraInfo;
                    this.attributeCount = ((attribute[0] & 0xFF) << 8);
                    this.attributeCount += (attribute[1] & 0xFF);
                    this.attributes = new byte[this.attributeCount][];
                    int previousThuValue = dataLength - 3;
                    byte[] attWithoutLength = new byte[previousThuValue];
                    System.arraycopy(attribute, 0 + 2 + 1, attWithoutLength, 0, previousThuValue);
                    int neededIndex = 0;
                    int currentLimit = 0;
                    for (int i = 0; i < this.attributeCount; i++) {
                        int splitCount = 0;
                        currentLimit = neededIndex;

                        while (splitCount < 2) {
                            if (attWithoutLength[currentLimit] == ';') {
                                splitCount++;
                            }
                            currentLimit++;
                        }
                        this.attributes[i] = new byte[currentLimit - neededIndex - 1];

                        System.arraycopy(attWithoutLength, neededIndex, this.attributes[i], 0,
                                currentLimit - neededIndex - 1);
                        neededIndex = currentLimit;
                    }
                } else {
                    this.attributeCount = 0;
                }
                break;

        }
        return 0;
    }

    protected byte[] buildPhoneRequestAmp() throws KSException {
        byte[] phoneData = buildPhoneBlock();
        return this.client.encrypt(phoneData);
    }

    /**
     * Sends the phone block followed by a 2-byte length and the string bytes, which are encoded
     * with the platform default charset. For a null string it sends 23 bytes, the phone block plus
     * a zero length.
     */
    protected byte[] encryptPayload(String secondData) throws KSException {
        byte[] phoneData = buildPhoneBlock();
        byte[] some;

        if (secondData == null) {
            KSLogger.trace(OPResultCode.decryptString("") + secondData);
            KSLogger.trace(CertInfo.decodeString("") + phoneData.length);

            byte[] combine = new byte[23];
            System.arraycopy(phoneData, 0, combine, 0, phoneData.length);
            int length = 0;
            length += phoneData.length;
            combine[(length++)] = (byte) (0 >> 8 & 0xFF);
            combine[(length++)] = (byte) (0 & 0xFF);
            return this.client.encrypt(combine);

        }

        some = secondData.getBytes();

        KSLogger.trace(OPResultCode.decryptString("") + secondData);
        KSLogger.trace(CertInfo.decodeString("") + phoneData.length);

        byte[] combine = new byte[23 + some.length];
        System.arraycopy(phoneData, 0, combine, 0, phoneData.length);
        int length = 0;
        length += phoneData.length;
        combine[(length++)] = (byte) (some.length >> 8 & 0xFF);
        combine[(length++)] = (byte) (some.length & 0xFF);

        // length++ passes 23 before incrementing, so the data starts right after the two length
        // bytes.
        System.arraycopy(some, 0, combine, length++, some.length);

        KSLogger.trace(OPResultCode.decryptString("") + some.length);
        KSLogger.trace(CertInfo.decodeString("") + combine.length);

        return this.client.encrypt(combine);
    }

    /**
     * Client decryption only. No SEED layer is removed.
     */
    protected byte[] decrypt(byte[] data) throws KSException {
        return this.client.decrypt(data);
    }

    /**
     * Byte 0 is the telecom code from KSPhoneInfo, and bytes 1 to 20 are the space-padded phone
     * number.
     */
    private byte[] buildPhoneBlock() {
        byte[] telecom = phoneNumberBytes();
        byte[] telecomSum = new byte[1 + 20];
        telecomSum[0] = KSPhoneInfo.getTelecomCompany();
        System.arraycopy(telecom, 0, telecomSum, 1, 20);
        return telecomSum;
    }

    /**
     * CBC-decrypts with the derived key and IV and returns the plaintext with its padding still in
     * place. A last byte above 16 is only logged, and a null result from KSSeed is returned as
     * null.
     */
    private byte[] decryptSeed(byte[] input1) {
        KSSeed se = new KSSeed();
        byte[] plain2 = null;
        try {

            plain2 = se.CBCDecrypt(input1, this.cipherKey, this.cipherIv);
            if (plain2 == null) {
                return null;
            }
        } catch (Exception e) {
            e.toString();
        }

        if (plain2[(plain2.length - 1)] > 16) {
            KSLogger.trace(OPResultCode.decryptString(EMPTY));
        }

        return plain2;
    }

    /**
     * Chains SHA-1 three times: out1 = H(input), out2 = H(out1), out3 = H(out2). In the resulting
     * 60 bytes, 0 to 15 become the IV, 16 to 31 the SEED key, and 32 to 51 the MAC key, while the
     * last 8 are unused. Always returns 1.
     */
    private int deriveKeys(byte[] input) {
        KSSha1 sha1 = new KSSha1();
        byte[] out1 = sha1.digest(input);
        byte[] out2 = sha1.digest(out1);
        byte[] out3 = sha1.digest(out2);

        byte[] concat = new byte[3 * SHA1_LENGTH];
        System.arraycopy(out1, 0, concat, 0, SHA1_LENGTH);
        System.arraycopy(out2, 0, concat, SHA1_LENGTH, SHA1_LENGTH);
        System.arraycopy(out3, 0, concat, 2 * SHA1_LENGTH, SHA1_LENGTH);

        System.arraycopy(concat, 0, this.cipherIv, 0, 16);
        System.arraycopy(concat, 16, this.cipherKey, 0, 16);
        System.arraycopy(concat, 32, this.macKey, 0, 20);

        return 1;
    }

    /**
     * Returns 20 bytes that start as spaces (32). The number is copied in from the start only when
     * its byte length is 10, 11 or 12, so an 11-digit number leaves 9 trailing spaces. Any other
     * length leaves all 20 bytes as spaces.
     */
    private byte[] phoneNumberBytes() {
        this.phoneNumber = KSPhoneInfo.getPhoneNumber();
        byte[] phoneBytes = this.phoneNumber.getBytes();
        byte[] packed = new byte[20];
        for (int i = packed.length - 1; i >= 0; i--) {
            packed[i] = 32;
        }
        if (phoneBytes.length == 10) {
            System.arraycopy(phoneBytes, 0, packed, 0, phoneBytes.length);
        } else if (phoneBytes.length == 11) {
            System.arraycopy(phoneBytes, 0, packed, 0, phoneBytes.length);
        } else if (phoneBytes.length == 12) {
            System.arraycopy(phoneBytes, 0, packed, 0, phoneBytes.length);
        }
        return packed;
    }

    /**
     * Pads the input to a multiple of 16 with tailLen bytes, each holding tailLen, then
     * CBC-encrypts it. A 20-byte input gains 12 bytes of value 12, and a 16-byte input gains a
     * full block of 16. Returns null if encryption throws.
     */
    private byte[] encryptSeed(byte[] input1) {
        KSSeed se = new KSSeed();
        int seedLen = 16;
        int tailLen = seedLen - input1.length % seedLen;
        byte[] padded = new byte[input1.length + tailLen];
        System.arraycopy(input1, 0, padded, 0, input1.length);
        for (int i = 0; i < tailLen; i++) {
            padded[(input1.length + i)] = (byte) tailLen;
        }
        byte[] output = null;
        try {
            output = se.CBCEncrypt(padded, this.cipherKey, this.cipherIv);
            return output;
        } catch (Exception e) {
            e.toString();
        }
        return null;
    }

    /**
     * Splits a SEED-decrypted key reply by messageType, using big-endian 2-byte lengths. Types -1,
     * 1 and 2 hold one key, and type 3 holds a key and a payload. Type 4 has 2 skipped bytes, a
     * 20-byte and a 32-byte key, then a payload. Types 17 to 19 hold count keys, with a payload
     * for 19. Type 20 holds count key pairs and a payload. Other types leave all fields unchanged.
     */
    private void processResponse(byte[] decrypted) {
        KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + decrypted);
        int offset = 0;
        int certLength;

        switch (this.messageType) {

            case -1:
                this.keys = new byte[1][];
                certLength = (decrypted[offset] & 0xFF) << 8;

                certLength += decrypted[offset + 1] & 0xFF;
                byte[] certItem = new byte[certLength];

                System.arraycopy(decrypted, offset + 1 + 1, certItem, 0, certLength);

                this.keys[0] = certItem;
                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.keys);
                break;

            case 1:
            case 2:
                this.keys = new byte[1][];
                certLength = (decrypted[offset] & 0xFF) << 8;

                certLength += decrypted[offset + 1] & 0xFF;
                byte[] certContent = new byte[certLength];

                System.arraycopy(decrypted, offset + 1 + 1, certContent, 0, certLength);

                this.keys[0] = certContent;

                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.keys);
                break;

            case 3:
                this.keys = new byte[1][];
                certLength = (decrypted[offset] & 0xFF) << 8;

                certLength += decrypted[offset + 1] & 0xFF;
                this.keys[0] = new byte[certLength];

                System.arraycopy(decrypted, offset + 1 + 1, this.keys[0], 0, certLength);

                offset += this.keys[0].length + 2;

                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.keys);

                int dataLength = (decrypted[offset] & 0xFF) << 8;

                dataLength += decrypted[offset + 1] & 0xFF;

                this.payload = new byte[dataLength];

                System.arraycopy(decrypted, offset + 1 + 1, this.payload, 0, dataLength);

                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.payload);

                break;

            case 4:
                this.shortKeys = new byte[1][];
                this.longKeys = new byte[1][];
                this.shortKeys[0] = new byte[20];
                this.longKeys[0] = new byte[32];
                // the key pair follows a two-byte prefix
                offset += 2;
                System.arraycopy(decrypted, offset, this.shortKeys[0], 0, 20);
                System.arraycopy(decrypted, offset + 20, this.longKeys[0], 0, 32);
                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.shortKeys);
                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.longKeys);
                // Moves past the two fixed keys, so the payload length is read at offset 54.
                offset += 20 + 32;

                certLength = (decrypted[offset] & 0xFF) << 8;

                certLength += decrypted[(offset + 1)] & 0xFF;

                this.payload = new byte[certLength];

                System.arraycopy(decrypted, offset + 1 + 1, this.payload, 0, certLength);

                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.payload);
                break;

            case 17:
            case 18:
                // The entry count is byte 2, and bytes 0 and 1 are not read. Entries start at
                // offset 3, each as [2-byte length][bytes].
                this.keys = new byte[decrypted[offset + 2] & 0xFF][];

                this.count = this.keys.length;
                offset += 3;
                for (int i = 0; i < this.count; i++) {
                    int len = (decrypted[offset] & 0xFF) << 8;

                    len += decrypted[(offset + 1)] & 0xFF;
                    byte[] certItem2 = new byte[len];

                    System.arraycopy(decrypted, offset + 2, certItem2, 0, len);

                    this.keys[i] = certItem2;
                    offset += len + 2;
                }
                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.keys);
                break;

            case 19:
                this.keys = new byte[decrypted[offset + 2] & 0xFF][];

                this.count = this.keys.length;
                offset += 3;
                for (int i = 0; i < this.count; i++) {
                    int len = (decrypted[offset] & 0xFF) << 8;

                    len += decrypted[(offset + 1)] & 0xFF;
                    byte[] certItem2 = new byte[len];

                    System.arraycopy(decrypted, offset + 2, certItem2, 0, len);

                    this.keys[i] = certItem2;
                    offset += len + 2;
                }
                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.keys);

                int payloadLength = (decrypted[offset] & 0xFF) << 8;

                payloadLength += decrypted[(offset + 1)] & 0xFF;

                this.payload = new byte[payloadLength];
                System.arraycopy(decrypted, offset + 1 + 1, this.payload, 0, payloadLength);

                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.payload);

                break;

            case 20:
                this.count = (decrypted[offset + 2] & 0xFF);
                this.shortKeys = new byte[this.count][];
                this.longKeys = new byte[this.count][];
                // Each entry takes 54 bytes: 2 skipped, 20 for the short key and 32 for the long
                // key. With count 2 the payload length sits at 3+108 = 111.
                offset = 3;
                for (int i = 0; i < this.count; i++) {
                    offset += 2;
                    this.shortKeys[i] = new byte[20];
                    System.arraycopy(decrypted, offset, this.shortKeys[i], 0, 20);
                    offset += 20;
                    this.longKeys[i] = new byte[32];
                    System.arraycopy(decrypted, offset, this.longKeys[i], 0, 32);
                    offset += 32;
                }
                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.shortKeys);
                KSLogger.d(EMPTY, CertInfo.decodeString(EMPTY) + this.longKeys);

                certLength = (decrypted[offset] & 0xFF) << 8;

                certLength += decrypted[(offset + 1)] & 0xFF;

                this.payload = new byte[certLength];

                System.arraycopy(decrypted, offset + 1 + 1, this.payload, 0, certLength);

                KSLogger.d(EMPTY, OPResultCode.decryptString(EMPTY) + this.payload);
        }
    }

    /**
     * Compares length first, then each byte, and stops at the first difference.
     */
    private boolean bytesEqual(byte[] input1, byte[] input2) {
        int len = input1.length;
        if (len != input2.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (input1[i] != input2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks backward from the last character, XORing it with 0x61, the one before it with 0x22,
     * and so on alternately. For a length of 3, indexes 2, 1 and 0 use 0x61, 0x22 and 0x61.
     */
    public static String decodeXor(String x) {

        int i;

        char c[] = new char[x.length()];

        for (i = x.length() - 1; i >= 0; --i) {

            c[i] = (char) (x.charAt(i) ^ 0x61);

            if (--i < 0)
                break;

            c[i] = (char) (x.charAt(i) ^ 0x22);

        }
        return new String(c);
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(final String s) {
        return s;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decodeText(final String s) {
        return s;
    }
}
