/*
 * Derives SEED keys from a password and salt, then uses them to encrypt and decrypt data in CBC
 * mode with block padding. PBKDF1 runs repeated SHA-1 and, for the two SEED algorithm ids, also
 * writes the IV into mIv. PBKDF2 builds the key from HMAC-SHA1 blocks and leaves mIv alone. The
 * PBES1 methods call PBKDF1 and the PBES2 methods call PBKDF2, and each then reads mIv as the IV,
 * so mAlgorithmId and, for PBES2, mIv must be set before use.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.util.OPByteUtils;

public class KSPkcs5 {
    public static final int PKCS5OID_PBEWithSHA1And3KeyTDES = 3;
    public static final int PKCS5OID_PBEWithSHA1AndSEED = 4;
    public static final int PKCS5OID_PBES2 = 13;
    public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 15;
    public static final int PKCS5OID_PBKDF2 = 12;
    /**
     * Algorithm id read only by PBKDF1. The default constructor keeps the SEED1 id, while the iv
     * constructor switches to PBEWithSHA1AndSEED.
     */
    public int mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
    /**
     * IV shared by the encrypt and decrypt methods. It is null until PBKDF1 or the iv constructor
     * sets it.
     */
    public byte[] mIv;

    public KSPkcs5() {
    }

    public KSPkcs5(byte[] iv) {
        this.mAlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
        // Copies exactly 16 bytes, so iv must hold at least 16, and longer arrays are truncated.
        this.mIv = new byte[16];

        //전달받은 iv 값을 사용함.
        System.arraycopy(iv, 0, this.mIv, 0, this.mIv.length);
    }

    public byte[] PBKDF1(byte[] bPassword, byte[] bSalt, int itertaions, int keyLen) throws KSException {
        KSLogger.trace(OPResultCode.decryptString(""));
        KSLogger.printHex(OPResultCode.decryptString(""), bSalt);
        KSLogger.trace(OPByteUtils.xorDecode("") + String.valueOf(itertaions));
        // Rejects key lengths over 20 for both SEED ids, since the key is cut from a single
        // 20-byte SHA-1 digest. The third check rejects any other algorithm id.
        if (keyLen <= 20 || this.mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED) {
            if (keyLen <= 20 || this.mAlgorithmId != PKCS5OID_PBEWithSHA1AndSEED1) {
                if (this.mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED || this.mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
                    byte[] password = new byte[(bPassword.length + bSalt.length)];
                    System.arraycopy(bPassword, 0, password, 0, bPassword.length);
                    System.arraycopy(bSalt, 0, password, bPassword.length, bSalt.length);
                    byte[] tmp = password;
                    KSSha1 sha = new KSSha1();
                    byte[] tmp2 = sha.digest(tmp);
                    // Hashes the previous digest itertaions-1 more times, so 1024 gives 1024 SHA-1
                    // runs in total. Values of 1 or less give a single digest of password followed
                    // by salt.
                    for (int i = 1; i < itertaions; i++) {
                        tmp2 = sha.digest(tmp2);
                    }
                    byte[] pbesXorKey = new byte[keyLen];
                    System.arraycopy(tmp2, 0, pbesXorKey, 0, keyLen);
                    if (this.mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
                        this.mIv = new byte[16];
                        // The plain SEED id uses a fixed IV taken from the first 16 bytes of a
                        // decoded string, so an IV passed to the constructor is replaced here.
                        System.arraycopy(OPResultCode.decryptString("").getBytes(), 0, this.mIv, 0, 16);
                    } else if (this.mAlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
                        // SEED1 derives the IV by hashing digest bytes 16 to 19 and keeping the
                        // first 16 bytes of that hash.
                        byte[] tmp3 = new byte[4];
                        System.arraycopy(tmp2, 16, tmp3, 0, 4);
                        this.mIv = new byte[16];
                        System.arraycopy(sha.digest(tmp3), 0, this.mIv, 0, 16);
                    } else {
                        throw new KSException(OPByteUtils.xorDecode(""));
                    }
                    KSLogger.trace(OPResultCode.decryptString(""));
                    return pbesXorKey;
                } else {
                    throw new KSException(OPByteUtils.xorDecode(""));
                }
            } else {
                throw new KSException(OPResultCode.decryptString(""));
            }
        } else {
            throw new KSException(OPResultCode.decryptString(""));
        }
    }

    public byte[] PBKDF2(byte[] password, byte[] salt, int iteration, int dkLen) throws KSException {
        byte[] dk = new byte[dkLen];
        byte[] asnBytes = new byte[4];
        byte[] block = new byte[20];
        int fIdx = 0;
        // The block index starts at 1 and is written big-endian into asnBytes, which is MACed
        // right after the salt.
        int count = 1;
        int len = dkLen;
        while (len > 0) {
            asnBytes[0] = (byte) (count >>> 24);
            asnBytes[1] = (byte) (count >>> 16);
            asnBytes[2] = (byte) (count >>> 8);
            asnBytes[3] = (byte) count;
            KSHmacSha sha = new KSHmacSha(password);
            sha.update(salt);
            sha.update(asnBytes);
            byte[] tmp = sha.doFinal();
            System.arraycopy(tmp, 0, block, 0, 20);
            // Each further round MACs the previous output and XORs it into block. An iteration of
            // 1 or less leaves block as the first MAC.
            for (int i = 2; i <= iteration; i++) {
                KSHmacSha sha2 = new KSHmacSha(password);
                sha2.update(tmp);
                System.arraycopy(sha2.doFinal(), 0, tmp, 0, 20);
                for (int j = 0; j < 20; j++) {
                    block[j] = (byte) (block[j] ^ tmp[j]);
                }
            }
            // The last block is cut short. For example, dkLen 45 takes 20, 20, then 5 bytes, and
            // dkLen 16 takes 16 bytes from one block. A dkLen of 0 returns an empty array.
            if (len < 20) {
                System.arraycopy(block, 0, dk, fIdx, len);
                fIdx += len;
                len = 0;
            } else {
                System.arraycopy(block, 0, dk, fIdx, 20);
                len -= 20;
                fIdx += 20;
            }
            count++;
        }
        return dk;
    }

    public byte[] Pbes1Decrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt, int pbesIter) throws KSException {
        byte[] pbesXorKey = PBKDF1(pbesKey, pbesSalt, pbesIter, 16);
        byte[] pbesIv = this.mIv;
        KSSeed cipher = new KSSeed();
        byte[] seedResult = cipher.CBCDecrypt(pbesEncData, pbesIv, pbesXorKey);
        // The padding length comes from the last decrypted byte, read as 0 to 255.
        int pbesPadding = seedResult[seedResult.length - 1] & 255;
        // The plaintext must start with byte 0x30 (48); otherwise null is returned.
        if (seedResult[0] != 48) {
            return null;
        }
        // Each of the last pbesPadding bytes must equal that count. A final byte of 0 skips the
        // check and keeps the whole buffer.
        for (int i = 0; i < pbesPadding; i++) {
            if (seedResult[(seedResult.length - 1) - i] != ((byte) pbesPadding)) {
                return null;
            }
        }
        byte[] finalResult = new byte[(seedResult.length - pbesPadding)];
        System.arraycopy(seedResult, 0, finalResult, 0, finalResult.length);
        return finalResult;
    }

    public byte[] Pbes1Encrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt) throws KSException {
        // Uses 1024 iterations by default.
        return Pbes1Encrypt(pbesEncData, pbesKey, pbesSalt, 1024);
    }

    public byte[] Pbes1Encrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt, int pbesIter) throws KSException {
        byte[] pbesXorKey = PBKDF1(pbesKey, pbesSalt, pbesIter, 16);
        byte[] pbesIv = this.mIv;
        // Always adds 1 to 16 bytes. For example, 20 bytes of data get 12 bytes of value 12 (32
        // total), and 32 bytes get a full block of 16s (48 total).
        int padding = 16 - (pbesEncData.length % 16);
        byte[] encData = new byte[(pbesEncData.length + padding)];
        System.arraycopy(pbesEncData, 0, encData, 0, pbesEncData.length);
        for (int i = 0; i < padding; i++) {
            encData[pbesEncData.length + i] = (byte) padding;
        }
        KSSeed cipher = new KSSeed();
        byte[] finalResult = cipher.CBCEncrypt(encData, pbesIv, pbesXorKey);
        KSLogger.printHex(OPByteUtils.xorDecode(""), pbesIv);
        KSLogger.printHex(OPResultCode.decryptString(""), pbesSalt);
        KSLogger.trace(OPByteUtils.xorDecode("") + String.valueOf(pbesIter));
        // Clears the derived key, the IV array and the caller's salt array. The IV array is the
        // same array as mIv, so mIv holds zeros afterwards; a later call still gets a fresh IV
        // because PBKDF1 reassigns mIv.
        for (int i2 = 0; i2 < pbesXorKey.length; i2++) {
            pbesXorKey[i2] = 0;
        }
        for (int i3 = 0; i3 < pbesIv.length; i3++) {
            pbesIv[i3] = 0;
        }
        for (int i4 = 0; i4 < pbesSalt.length; i4++) {
            pbesSalt[i4] = 0;
        }
        KSLogger.printHex(OPResultCode.decryptString(""), pbesXorKey);
        KSLogger.printHex(OPByteUtils.xorDecode(""), pbesIv);
        KSLogger.printHex(OPResultCode.decryptString(""), pbesSalt);
        KSLogger.trace(OPByteUtils.xorDecode("") + String.valueOf(0));
        return finalResult;
    }

    public byte[] Pbes2Decrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt, int pbesIter) throws KSException {
        String tag;
        String message;
        KSLogger.printHex(OPByteUtils.xorDecode(""), pbesEncData);
        KSLogger.printHex(OPByteUtils.xorDecode(""), pbesSalt);
        KSLogger.trace(OPResultCode.decryptString("") + String.valueOf(pbesIter));
        // The key comes from PBKDF2, which does not touch mIv, so the IV already set on this
        // instance is used as it stands.
        byte[] pbesXorKey = PBKDF2(pbesKey, pbesSalt, pbesIter, 16);
        byte[] pbesIv = this.mIv;
        KSSeed cipher = new KSSeed();
        byte[] seedResult = cipher.CBCDecrypt(pbesEncData, pbesIv, pbesXorKey);
        int pbesPadding = seedResult[seedResult.length - 1] & 255;
        // Applies the same 0x30 first-byte and padding checks as Pbes1Decrypt, but each failure is
        // logged before null is returned.
        if (seedResult[0] != 48) {
            tag = OPByteUtils.xorDecode("");
            message = "";
        } else {
            for (int i = 0; i < pbesPadding; i++) {
                if (seedResult[(seedResult.length - 1) - i] != ((byte) pbesPadding)) {
                    tag = OPByteUtils.xorDecode("");
                    message = "";
                    KSLogger.d(tag, OPResultCode.decryptString(message));
                    return null;
                }
            }
            byte[] finalResult = new byte[(seedResult.length - pbesPadding)];
            System.arraycopy(seedResult, 0, finalResult, 0, finalResult.length);
            return finalResult;
        }
        KSLogger.d(tag, OPResultCode.decryptString(message));
        return null;
    }

    public byte[] Pbes2Encrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt) throws KSException {
        // Uses 1024 iterations by default.
        return Pbes2Encrypt(pbesEncData, pbesKey, pbesSalt, 1024);
    }

    /**
     * Pads the same way as Pbes1Encrypt but does not clear the key, IV or salt afterwards.
     */
    public byte[] Pbes2Encrypt(byte[] pbesEncData, byte[] pbesKey, byte[] pbesSalt, int pbesIter) throws KSException {
        byte[] pbesXorKey = PBKDF2(pbesKey, pbesSalt, pbesIter, 16);
        byte[] pbesIv = this.mIv;
        int padding = 16 - (pbesEncData.length % 16);
        byte[] encData = new byte[(pbesEncData.length + padding)];
        System.arraycopy(pbesEncData, 0, encData, 0, pbesEncData.length);
        for (int i = 0; i < padding; i++) {
            encData[pbesEncData.length + i] = (byte) padding;
        }
        return new KSSeed().CBCEncrypt(encData, pbesIv, pbesXorKey);
    }

    public int getAlgorithmId() {
        return this.mAlgorithmId;
    }

    /**
     * Changing the id affects only PBKDF1, and so only the PBES1 methods.
     */
    public void setAlgorithmId(int id) {
        this.mAlgorithmId = id;
    }
}
