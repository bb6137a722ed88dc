/*
 * Holds the result of a register operation: an assertion string and the scheme it follows. Values
 * arrive through setters or through Gson parsing in fromJson, and RegisterResponse carries an
 * instance as its responseData. It also has a static decryptString that walks backward with two
 * keys like RegisterIn's but uses different keys, plus two static methods that return their
 * argument.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;

public class RegisterOut {
   private String assertion;
   private String assertionScheme;

   public static RegisterOut fromJson(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         return gson.fromJson(output, RegisterOut.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(Extension.decodeString(""));
      }
   }

   // Decodes an obfuscated string, XOR-ing characters from the end with two alternating keys
   public static String decryptString(String encoded) {
      // The last character and every second one before it are XORed with 123, and the rest with
      // 86. For a four-character input, positions 3 and 1 use 123 and positions 2 and 0 use 86.
      // Empty input returns an empty string.
      int len = encoded.length();
      char[] chs = new char[len];
      int i = len - 1;

      while (i >= 0) {
         char ch = encoded.charAt(i);
         int next = i - 1;
         chs[i] = (char)(123 ^ ch);
         // Reached only for odd lengths, after index 0 has taken key 123.
         if (next < 0) {
            break;
         }

         i = next - 1;
         chs[next] = (char)(86 ^ encoded.charAt(next));
      }

      return new String(chs);
   }

   public void setAssertion(String assertion) {
      this.assertion = assertion;
   }

   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public void setAssertionScheme(String assertionScheme) {
      this.assertionScheme = assertionScheme;
   }

   public String getAssertion() {
      return this.assertion;
   }

   public String getAssertionScheme() {
      return this.assertionScheme;
   }

   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }

   @Override
   public String toString() {
      // The assertion comes before the scheme, and either prints as null when unset.
      return new StringBuilder()
         .insert(0, CustomChallengeContext.decodeText(""))
         .append(this.assertion)
         .append(Extension.decodeString(""))
         .append(this.assertionScheme)
         .append(CustomChallengeContext.decodeText(""))
         .toString();
   }

    // Hidden-string decoders: hand back what they are given.
    public static String unscramble(String s) {
        // Returns its argument unchanged, null included.
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
