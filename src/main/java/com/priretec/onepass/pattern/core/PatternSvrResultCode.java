/*
 * Server result codes stored as four-digit strings, so they are compared as text rather than as
 * numbers, plus two string helpers. The leading digits group the codes: 0000 success, 11xx command
 * and stored-info states, 21xx empty parameters, 31xx verification failures, and 9xxx general,
 * database and JSON errors.
 */
package com.priretec.onepass.pattern.core;

public class PatternSvrResultCode
{
  public PatternSvrResultCode() {
  }

  public static final String SUCCESS = "0000";
  public static final String FAIL = "9999";
  public static final String UNDEFINED_COMMAND = "1100";
  public static final String DOSE_NOT_EXIST_KEY_INFO = "1101";
  public static final String DOSE_NOT_EXIST_SESSION_INFO = "1102";
  public static final String ALREADY_REGISTERED_KEY_INFO = "1103";
  public static final String ALREADY_REGISTERED_SESSION_INFO = "1104";
  public static final String EMPTY_PARAMS = "2100";
  public static final String EMPTY_PARAMS_COMMAND = "2101";
  public static final String EMPTY_PARAMS_ENCRYPT_DATA = "2102";
  public static final String EMPTY_PARAMS_TR_ID = "2103";
  public static final String EMPTY_PARAMS_DEVICE_ID = "2104";
  public static final String EMPTY_PARAMS_KEY_ID = "2105";
  public static final String EMPTY_PARAMS_BIO_DATA = "2106";
  public static final String EMPTY_PARAMS_OS = "2107";
  public static final String EMPTY_PARAMS_OLD_BIO_DATA = "2108";
  public static final String VERIFY_FAIL_AUTH = "3101";
  public static final String VERIFY_FAIL_DECRYPT_KEY = "3102";
  public static final String VERIFY_FAIL_DECRYPT_DATA = "3103";
  public static final String DATABASE_ERROR = "9101";
  public static final String JSON_TYPE_ERROR = "9102";

  // Alternating XOR mask, applied from the last character backwards
  public static String unmaskString(String masked) {
    // Walks back from the end in pairs: the last character is XORed with 0x78, the one before it
    // with 0x11, and so on, so for length 3 indexes 2, 1 and 0 get 0x78, 0x11 and 0x78.
    int length = masked.length();
    char[] chars = new char[length];
    int index = length - 1;
    while (index >= 0)
    {
      char current = masked.charAt(index);
      int next = index - 1;
      chars[index] = (char)(current ^ 0x78);
      // Reached when the length is odd, after index 0 has taken the 0x78 mask; an empty string
      // skips the loop and returns empty.
      if (next < 0) {
        break;
      }
      index = next - 1;
      chars[next] = (char)(masked.charAt(next) ^ 0x11);
    }
    return new String(chars);
  }

    // Hidden-string decoders: hand back what they are given.
    public static String decode(String s) {
        return s;
    }
}
