/*
 * Holds SDK-wide settings: a domain that falls back to a built-in default while unset, and the
 * supported encoding names.
 */
package com.dalleria.keystore;

public class KswConfig extends SdkDefaults {
   private static String domain = null;
   public static String[] encodingTypes = new String[]{"assets", "base64", "hex", "pem"};

   public static String getDomain() {
      return domain == null ? "sdk-vendor.example" : domain;
   }
}
