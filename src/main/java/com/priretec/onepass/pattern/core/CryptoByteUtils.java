/*
 * Static helpers that overwrite byte and char arrays in place and turn strings and char arrays
 * into byte arrays.
 */
package com.priretec.onepass.pattern.core;

import java.util.Arrays;

public class CryptoByteUtils
{
  private static final String emptyString = "";
  private static final String deviceIdKey = "onepass_pattern_deviceid";
  private static final String simSerialKey = "onepass_sdk_simserail";
  private static final String pinImeiKey = "onepass_pin_imei";
  private static final String utilityTag = "Utillity";

  public CryptoByteUtils()
  {
  }

  public static void clearBytes(byte[] bytes)
  {
    // Null is ignored, so callers can clear optional buffers without checking first.
    if (bytes != null)
      Arrays.fill(bytes, (byte)0);
  }

  public static void clearChars(char[] chars) {
    if (chars != null)
      Arrays.fill(chars, 'C');
  }

  public static byte[] toBytes(String string)
  {   byte[] ret=null;

    try
    {
  ret = string.getBytes(FilePropertyStore.decode(""));
    }
    catch (Exception e)
    {
      // Unsupported charset: fall through and return null
    }
    return ret;
  }

  public static byte[] charsToBytes(char[] chars) {
    byte[] bytes = new byte[chars.length];
    for (int i = 0; i < chars.length; i++)
      bytes[i] = (byte)chars[i];
    return bytes;
  }
}
