package com.priretec.onepass.pattern.core;

public class PatternErrorMessages
{
  public static final String MSG_NO_REGISTERED_DATA = "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4";
  //등록된 데이터가 없습니다

  public static final String NO_KEY_VALUE= "no Key Value";
  //NO key value

  public static final String MSG_DATA_FILE_NOT_FOUND= "\ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4";
  //데이터 파일이 존재하지 않습니다

  public static final String MSG_FILE_LOAD_FAILED="\ud30c\uc77c \ub85c\ub529\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";

  // 파일 로딩에 실패했습니다

  public static final String MSG_FILE_SAVE_FAILED= "\ud30c\uc77c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4";
  //파일 저장에 실패했습니다

  public static final String MSG_INTERNAL_ERROR= "\ub0b4\ubd80 \uc624\ub958\uc785\ub2c8\ub2e4";
  //내부 오류입니다

  public static final String NO_REGISTERED_DATA= "no Registered Data";
  //no Registered Data

  public static final String CREATE_KEY_FAILED= "failed to create KEY";
  //failed to create KEY

  public static final String DELETE_KEY_FAILED= "failed to delete KEY";
  //failed to delete KEY

  public static final String CREATE_HASH_FAILED= "failed to create HASH";
  //failed to create HASH

  public static final String ENCRYPT_PATTERN_FAILED= "failed to Encrypt Pattern";
  //failed to Encrypt pattern

  public static final String DECRYPT_PATTERN_FAILED= "failed to Decrypt Pattern";
  //failed to Decrypt pattern

  public static final String CREATE_KEYSTORE_FAILED= "failed to create craete Key Store Instance";
  //failed to create craete Key Store Instance

  public static final String BASE64_ENCODE_FAILED= "failed to Base64 Encoding";
  //failed to Base64 Encoding

  public static final String BASE64_DECODE_FAILED= "failed to Base64 Decoding";
  //failed to Base64 Decoding

  public static final String ENCRYPT_FAILED = "failed to Encrypt";
  //failed to Encrypt

  public static final String DECRYPT_FAILED= "failed to Decrypt";
  //failed to Decrypt

  public static final String CREATE_SR_FAILED= "failed to create SR";
  //failed to create SR

  public static final String DELETE_DATA_FAILED= "failed to Delete Data";
  //failed to Delete Data

  public static final String INSERT_DATA_FAILED= "failed to Insert Data";
  //failed to Insert data

  public static final String CLOSE_SQL_FAILED= "failed to Close SQL";
  //failed to Close SQL

  public static final String OPEN_SQL_FAILED= "failed to Open SQL";
  //failed to Open SQL

  public static final String CREATE_TABLE_FAILED= "filaed to generate DB Table";
  //filaed to generate DB Table

  // Alternating XOR mask, applied from the last character backwards
  public static String decode(String masked)
  {
    int length = masked.length();
    char[] chars = new char[length];
    int index = length - 1;
    while (index >= 0)
    {
      char current = masked.charAt(index);
      int next = index - 1;
      chars[index] = (char)(current ^ 0x1c);
      if (next < 0) {
        break;
      }
      index = next - 1;
      chars[next] = (char)(masked.charAt(next) ^ 0x57);
    }
    return new String(chars);
  }

    // Hidden-string decoders: hand back what they are given.
    public static String unmaskString(String s) {
        return s;
    }
}
