package com.priretec.onepass.oms.asm.utility;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.io.ValidationHelper;

public class ASMCheckUtility {
    private static final String TAG = "ASMCheckUtility";

    // count digits (0-9) in the first size bytes.
    private static int countDigits(byte[] bytes, int size) {
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (bytes[i] >= (byte) '0' && bytes[i] <= (byte) '9') {
                count++;
            }
        }
        return count;
    }

    // count lower case chars (a-z) in the first size bytes.
    private static int countLowercase(byte[] bytes, int size) {
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (bytes[i] >= (byte) 'a' && bytes[i] <= (byte) 'z') {
                count++;
            }
        }
        return count;
    }

    // count upper case chars (A-Z) in the first size bytes.
    private static int countUppercase(byte[] bytes, int size) {
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (bytes[i] >= (byte) 'A' && bytes[i] <= (byte) 'Z') {
                count++;
            }
        }
        return count;
    }

    // check descending continuous sequence (0 followed by 9 also counts). returns -1 if all of it descends.
    private static int checkDescSeq(byte[] bytes, int size) {
        int retVar = -1;
        for (int i = 1; i < size; i++) {
            if (bytes[i] == (byte) '9' && bytes[i - 1] == (byte) '0') {
                continue;
            } else if (bytes[i] == bytes[i - 1] - 1) {
                continue;
            } else {
                retVar = 1;
                break;
            }
        }

        return retVar;
    }

    public static int checkEngNumCombi(byte[] var, int varLen) {
        final int numDigits = countDigits(var, varLen);
        final int numUppercase = countUppercase(var, varLen);
        final int numLowercase = countLowercase(var, varLen);

        if (numDigits == 0) {
            return -1;
        } else {
            if ((numUppercase == 0) && (numLowercase == 0)) {
                return -2;
            } else {
                return 1;
            }
        }
    }

    public static boolean checkNumToByteArray(byte[] var, int varLen) {
        int i = 0;
        int total = 0;

        for (i = 0; i < varLen; i++) {
            if (var[i] >= 48 && var[i] <= 57) // 48='0', 57='9'
            {
                total += 1;
            } else {
                continue;
            }
        }

        OnePassLogger.i(TAG, ValidationHelper.unscramble(""), AuthenticateOut.xorTransform("") + varLen + ValidationHelper.unscramble("") + total);
        if (varLen != total) {
            return false;
        } else {
            return true;
        }
    }

    public static int checkSeq(byte[] var, int varLen) {
        int retVar = -1;

        retVar = checkAscSeq(var, varLen);
        if (retVar < 0) {
            return -1;
        }

        retVar = checkDescSeq(var, varLen);
        if (retVar < 0) {
            return -1;
        }

        return 1;
    }

    public static boolean checkSeqA(byte[] var, int varLen) {
        boolean ascendingOk = passwd_count(var, varLen);
        if (!passwd_count_rv(var, varLen)) {
            return false;
        }
        return ascendingOk;
    }

    /**
     * password 중 순방향으로 연속된 알파벳/숫자가 count개 이상인지 확인 (ex: abc = 1 -> 2 -> 3)
     *
     * @param value
     * @param count
     * @return 연속된 문자가 count개 미만이면 true
     */
    public static boolean passwd_count(byte[] value, int count) {
        char next_value;
        int check_passSequence = 1;

        for (int i = 0; i < value.length;) {
            next_value = (char) value[i]; // 기준 되는 값
            next_value++;

            if (++i == value.length) {
                break;
            }

            if (next_value == (char) value[i]) {
                check_passSequence++;
            } else {
                check_passSequence = 1;
            }

            if (check_passSequence >= count) {
                break;
            }
        }
        return (check_passSequence < count) ? true : false;
    }

    /**
     * password 중 역방향으로 연속된 알파벳/숫자가 count개 이상인지 확인 (ex: cba = 3 -> 2 -> 1)
     *
     * @param value
     * @param count
     * @return 연속된 문자가 count개 미만이면 true, null 또는 빈 배열이면 false
     */
    public static boolean passwd_count_rv(byte[] value, int count) {
        char next_value;
        int check_passSequence = 1;

        if (value == null || value.length <= 0) {
            return false;
        }

        for (int i = 0; i < value.length;) {
            next_value = (char) value[i]; // 기준 되는 값
            next_value--;

            if (++i == value.length) {
                break;
            }
            if (next_value == (char) value[i]) {
                check_passSequence++;
            } else {
                check_passSequence = 1;
            }

            if (check_passSequence >= count)
                break;
        }

        return (check_passSequence < count) ? true : false;
    }

    /**
     * 똑같은 알파벳/숫자가 count개 이상 연속되는지 확인
     *
     * @param value
     * @param count
     * @return 같은 문자가 count개 미만이면 true, null 또는 빈 배열이면 false
     */
    public static boolean passwd_count_same(byte[] value, int count) {
        char next_value;
        int check_passSequence = 1;

        if (value == null || value.length <= 0) {
            return false;
        }

        for (int i = 0; i < value.length;) {
            next_value = (char) value[i]; // 기준 되는 값

            if (++i == value.length) {
                break;
            }

            if (next_value == (char) value[i]) {
                check_passSequence++;
            } else {
                check_passSequence = 1;
            }

            if (check_passSequence >= count) {
                break;
            }
        }

        return (check_passSequence < count) ? true : false;
    } // end passwd_count_same

    public static int checkUni(byte[] var, int varLen) {
        int i = 0;
        int tempValue1 = var[i];
        int retVar = -1;

        for (i = 1; i < varLen; i++) {
            if (var[i] == tempValue1) {
                continue;
            } else {
                retVar = 1;
                break;
            }
        }

        return retVar;
    }

    private int checkPasswordPolicy(byte[] var, int varLen) {
        // 최소 길이와 영문/숫자 조합 확인
        if (varLen < 8) {
            return -400;
        }
        if (checkEngNumCombi(var, varLen) < 0) {
            return -404;
        }

        return 1;
    }

    // check ascending continuous sequence (9 followed by 0 also counts). returns -1 if all of it ascends.
    private static int checkAscSeq(byte[] bytes, int size) {
        int retVar = -1;
        for (int i = 1; i < size; i++) // return 1 at the first break in the sequence.
        {
            if (bytes[i] == (byte) '0' && bytes[i - 1] == (byte) '9') // 9 -> 0
            {
                continue;
            } else if (bytes[i] == bytes[i - 1] + 1) {
                continue;
            } else // fail
            {
                retVar = 1;
                break;
            }
        }

        return retVar;
    }
}
