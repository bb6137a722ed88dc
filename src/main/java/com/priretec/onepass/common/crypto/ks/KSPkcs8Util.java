/*
 * Adds password handling on top of the PKCS#8 parser: checking a password against a stored
 * encrypted key, decrypting the key, and re-encrypting it under a new password. A new password
 * must first pass a chain of byte-level rules (all same, sequential run, paired characters, digit
 * and letter mix, repeated digits), and each failure maps to its own KSResult code. Changing a
 * password decodes the file with the old password, which loads salt and iteration into the
 * inherited fields, then re-encodes with the new password under a fresh salt.
 * getDecryptedPrivateKey caches the decoded info that getPrivateKeyInfo later returns.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.error.OPResultCode;

public class KSPkcs8Util extends KSPkcs8 {
    KSPrivateKeyInfo keyInfo;
    /**
     * Set only by a successful getDecryptedPrivateKey; until then getPrivateKeyInfo throws.
     */
    KSPrivateKeyInfo decryptedKeyInfo = null;
    static final String osProperty = System.getProperty(CertInfo.decodeString(""));
    static final String emptyStr1 = "";
    static final String emptyStr2 = "";

    //비밀번호 검증
    private int validatePassword(byte [] oldPwd, int oldPwdLen) {
        // Returns 1 when every rule passes, otherwise the code of the first rule that fails, so
        // order matters: "1111" reports the UNI code although it would also fail the
        // repeated-digit rule.
        final int OK = 1;

        if (checkAllSame(oldPwd, oldPwdLen) < 0) {
            return KSResult.FAIL_PASSWORD_CHECK_UNI;
        } else if (checkSequence(oldPwd, oldPwdLen) < 0) {
            return KSResult.FAIL_PASSWORD_CHECK_SEQ;
        } else if (checkPairRepetition(oldPwd, oldPwdLen) < 0) {
            return KSResult.FAIL_PASSWORD_CHECK_TWOPAIR;
        } else if (checkCharacterTypes(oldPwd, oldPwdLen) < 0) {
            return KSResult.FAIL_PASSWORD_CHECK_COMB;
        } else if (checkRepeatedDigits(oldPwd, oldPwdLen) < 0) {
            return KSResult.FAIL_PASSWORD_CHECK_DUP;
        }

        return OK;
    }

    private int checkPairRepetition(byte [] oldPwd, int oldPwdLen) {
        // 112233... 처럼 같은 문자가 두 개씩 이어지는지 체크 (짝수 길이만)
        if (oldPwdLen % 2 != 0) return 1;
        // Compares bytes 0-1, 2-3 and so on: "aabb11" is rejected while "aab1" passes; a zero
        // length also counts as paired because the loop never runs.
        boolean bTwoPair = true;
        for(int i=0; i < oldPwdLen; i+=2) {
                if(oldPwd[i] != oldPwd[i+1]) {
                    bTwoPair = false;
                    break;
                }
        }
        if(bTwoPair == true) return -1;
        return 1;
    }

    private int checkSequence(byte [] oldPwd, int oldPwdLen) {
        // A run in either direction fails; the checks apply to any byte values, so "abcd" and
        // "dcba" are rejected as well as "1234".
        if(checkAscending(oldPwd, oldPwdLen) < 0) return -1;
        if(checkDescending(oldPwd, oldPwdLen) < 0) return -1;

        return 1;
    }

    private int checkAscending(byte [] oldPwd, int oldPwdLen) {
        //숫자의 연속 (9 다음 0 허용)
        boolean bConti = true;
        // Each byte must be one more than the one before, except that '0' may follow '9': "7890"
        // is rejected as a run, "1235" passes, and a one-byte password has no pairs and is
        // rejected.
        for(int i=1; i < oldPwdLen; i++) {
            if( !(oldPwd[i] == '0' && oldPwd[i - 1] == '9'))
                if( !(oldPwd[i] == (oldPwd[i-1]+1))) {
                    bConti = false;
                    break;
                }
        }
        if(bConti == true) return -1;
        return 1;
    }

    private int checkDescending(byte [] oldPwd, int oldPwdLen) {
        //역순 연속 (0 다음 9 허용)
        boolean bDesc = true;
        // Mirrors the ascending check, with '9' allowed after '0', so both "3210" and "1098" are
        // rejected.
        for(int i=1; i < oldPwdLen; i++) {
            if( !(oldPwd[i] == '9' && oldPwd[i - 1] == '0'))
                if( !(oldPwd[i] == (oldPwd[i-1]-1))) {
                    bDesc = false;
                    break;
                }
        }
        if(bDesc == true) return -1;
        return 1;
    }

    private int checkAllSame(byte [] oldPwd, int oldPwdLen) {
        // 모든 문자가 같은지 체크
        byte first = oldPwd[0];
        // Index 0 is read unconditionally, so the array needs at least one byte; a one-byte
        // password counts as all same.
        boolean bSame = true;
        for(int i=1; i < oldPwdLen; i++) {
            if(oldPwd[i] != first) {
                bSame = false;
                break;
            }
        }
        if(bSame == true) return -1;
        return 1;
    }

    private int checkCharacterTypes(byte [] oldPwd, int oldPwdLen) {
        // Needs at least one ASCII digit and one ASCII letter of either case: "abcd" returns -1
        // and "1234" returns -2, and validatePassword only tests for a negative value.
        int nNumber = countDigits(oldPwd, oldPwdLen);
        int nUpper = countUppercase(oldPwd, oldPwdLen);
        int nLower = countLowercase(oldPwd, oldPwdLen);
        if(nNumber == 0) return -1;
        if(nUpper == 0 && nLower == 0) return -2;

        return 1;
    }

    private int countDigits(byte [] oldPwd, int oldPwdLen) {
        //숫자 개수
        int nNumber = 0;
        for(int i=0; i < oldPwdLen; i++) {
            if((oldPwd[i] >= '0') && (oldPwd[i] <= '9'))
                nNumber++;
        }
        return nNumber;
    }

    private int countUppercase(byte [] oldPwd, int oldPwdLen) {
        //알파벳 대문자 개수
        int nUpper = 0;
        for(int i=0; i < oldPwdLen; i++) {
            // 65..90 and 97..122 are ASCII 'A'-'Z' and 'a'-'z'; any other byte, including
            // non-ASCII, counts as neither.
            if((oldPwd[i] >= 65) && (oldPwd[i] <= 90))
                nUpper++;
        }
        return nUpper;
    }

    private int countLowercase(byte [] oldPwd, int oldPwdLen) {
        //알파벳 소문자 개수
        int nLower = 0;
        for(int i=0; i < oldPwdLen; i++) {
            if((oldPwd[i] >= 97) && (oldPwd[i] <= 122))
                nLower++;
        }
        return nLower;
    }

    //중복문자 체크하기 위함
    private int checkRepeatedDigits(byte [] oldPwd, int oldPwdLen) {
        // 111999..., 000988... 숫자의 반복
        // 같은 숫자가 붙어 나오는 경우가 2번을 넘겼을때 false
        KSLogger.trace(OPResultCode.decodeString("") + oldPwd.length + CertInfo.decodeString("") + oldPwdLen + OPResultCode.decodeString(""));
        // Counts adjacent equal digit pairs over the whole password, not per run: "111999" gives 4
        // and "000988" gives 3, both rejected, while "1122ab" gives 2 and passes.
        int nRepeatedCount = 0;
        for(int i=0; i < oldPwdLen-1; i++) {
            if((oldPwd[i]>='0') && (oldPwd[i]<='9') && (oldPwd[i+1]>='0') && (oldPwd[i+1]<='9')) {
                if(oldPwd[i] == oldPwd[i+1]) nRepeatedCount++;
            }
        }

        if(nRepeatedCount > 2) return -1;
        else return 1;
    }

    /**
     * Decoding loads the old salt and iteration count into the inherited fields; re-encoding then
     * draws a new salt but keeps that iteration count, writes the pbeWithSHA1AndSEED1 identifier
     * whatever scheme the old file used, and carries over the old random attribute.
     */
    private byte[] reencryptPrivateKey(byte[] keyFile, byte[] prePwd, byte[] postPwd) throws KSException {
        // 기존 키를 해독하고 재암호화한다.
        KSPrivateKeyInfo derData = dEncryptedPrivateKeyInfo(keyFile, prePwd);
        if (derData == null) {
            return null;
        }
        return EncryptedPrivateKeyInfo(derData.getDerPrivateKey(), postPwd, derData.getRandom());
    }

    //비밀번호 변경 (새 비밀번호 검증 포함)
    public int changePassword(String fileName, byte[] prePassword, byte[] postPassword) throws KSException {
        int validateRes;
        int res = KSResult.FAIL;

        // The new password is checked before the file is read, so a weak one returns its negative
        // rule code without touching the file; the old password is checked only by the decryption
        // below.
        validateRes = validatePassword(postPassword, postPassword.length);
        if(validateRes < 0) return validateRes;

        String path = fileName + OPResultCode.decodeString("");
        byte[] keyFile = KSUtil.readFile(path);
        KSLogger.printHex(CertInfo.decodeString(""), keyFile);

        byte[] newKeyFile = reencryptPrivateKey(keyFile, prePassword, postPassword);
        if (newKeyFile != null) {
            KSLogger.trace(OPResultCode.decodeString("") + path + CertInfo.decodeString(""));
            // The new encoding is written back to the same path the key was read from.
            KSUtil.saveFileAppend(path, newKeyFile, false);
            res = KSResult.SUCCESS;
        } else {
            KSLogger.trace(OPResultCode.decodeString(""));
            res = KSResult.FAIL_INVALID_PASSWORD;
        }

        return res;
    }

    /**
     * 파일이름을 이용하여 비밀번호 인증
     */
    public int checkPassword(String fileName, byte[] Password) throws KSException {
        // Only tests decryption; unlike getDecryptedPrivateKey, the decoded key is not cached.
        String path = fileName + CertInfo.decodeString("");
        byte[] keyFile = KSUtil.readFile(path);

        KSPrivateKeyInfo derData = dEncryptedPrivateKeyInfo(keyFile, Password);

        if (derData == null) {
            return KSResult.FAIL_INVALID_PASSWORD;
        } else {
            return KSResult.SUCCESS;
        }
    }

    /**
     * 암호화된 개인키파일 데이터와 비밀번호를 받아 비밀번호 인증
     */
    public int checkPassword(byte[] keyFile, String Password) throws KSException {
        // String.getBytes uses the platform default charset, so a non-ASCII password must encode
        // to the same bytes as when the key was encrypted.
        KSPrivateKeyInfo derData = dEncryptedPrivateKeyInfo(keyFile, Password.getBytes());

        if (derData == null) {
            return KSResult.FAIL_INVALID_PASSWORD;
        } else {
            return KSResult.SUCCESS;
        }
    }

    /**
     * 암호화된 개인키를 받아 비밀번호를 이용하여 복화화하여 반환
     *
     * @param keyFile  : 암호화된 개인키 바이트 배열
     * @param pwd : 암호화에 사용했던 비밀번호
     */
    public byte[] getDecryptedPrivateKey(byte[] keyFile, String pwd) throws KSException {
        return getDecryptedPrivateKey(keyFile, pwd.getBytes());
    }


    /**
     * 암호화된 개인키를 받아 비밀번호를 이용하여 복화화하여 반환
     *
     * @param keyFile  : 암호화된 개인키 바이트 배열
     * @param pwd : 암호화에 사용했던 비밀번호
     */
    public byte[] getDecryptedPrivateKey(byte[] keyFile, byte[] pwd) throws KSException {
        // A successful decode also replaces the inherited salt, iteration and algorithm fields
        // with this file's values.
        KSPrivateKeyInfo derData = dEncryptedPrivateKeyInfo(keyFile, pwd);
        if (derData == null) {
            return null;
        }
        // A later failed call returns null before this line and leaves the earlier cached value in
        // place.
        this.decryptedKeyInfo = derData;

        return derData.getDerPrivateKey();
    }

    /**
     * 복호화된 개인키정보 반환
     */
    public KSPrivateKeyInfo getPrivateKeyInfo() throws KSException {
        // Throws rather than returning null until a decryption has succeeded on this instance.
        if (decryptedKeyInfo == null) {
            throw new KSException(OPResultCode.decodeString(""));
        } else {
            return decryptedKeyInfo;
        }
    }

}
