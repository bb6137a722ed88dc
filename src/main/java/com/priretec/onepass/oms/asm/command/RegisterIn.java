/*
 * Holds the arguments of a register call: app ID, username, attestation type and final challenge,
 * filled by setters or by Gson from JSON. fromJson, toJson and toPrettyJson move it to and from
 * text, and RegisterRequest embeds it as its args. The static decryptString transforms a string
 * character by character, and other command classes use it to build their message text.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.auth.AuthChange;

public class RegisterIn {
   private String appID;
   /**
    * Stays 0 when the JSON has no attestationType member.
    */
   private short attestationType;
   private String finalChallenge;
   private String username;

   public static RegisterIn fromJson(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         return gson.fromJson(output, RegisterIn.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(GetRegistrationsOut.decodeString(""));
      }
   }

   public void setAppID(String appID) {
      this.appID = appID;
   }

   // Decodes an obfuscated string, XOR-ing characters from the end with two alternating keys
   public static String decryptString(String encoded) {
      // Index len-1 and every second index below it use key 107, and the rest use 119, so each key
      // depends on the distance from the end. For length 3, positions 2 and 0 take 107 and
      // position 1 takes 119. Running the method twice returns the input, because XOR with the
      // same key cancels out.
      int len = encoded.length();
      char[] chs = new char[len];
      int i = len - 1;

      while (i >= 0) {
         char ch = encoded.charAt(i);
         int next = i - 1;
         chs[i] = (char)(107 ^ ch);
         // Breaks out only for odd lengths, once index 0 has been written; for an even length the
         // loop ends after the pair 1 and 0, and empty input never enters the loop.
         if (next < 0) {
            break;
         }

         i = next - 1;
         chs[next] = (char)(119 ^ encoded.charAt(next));
      }

      return new String(chs);
   }

   @Override
   public String toString() {
      // Fields go out in the order appID, username, attestationType, finalChallenge rather than in
      // declaration order, and unset strings print as null.
      return new StringBuilder()
         .insert(0, AuthChange.unscramble(""))
         .append(this.appID)
         .append(GetRegistrationsOut.decodeString(""))
         .append(this.username)
         .append(AuthChange.unscramble(""))
         .append(this.attestationType)
         .append(GetRegistrationsOut.decodeString(""))
         .append(this.finalChallenge)
         .append(AuthChange.unscramble(""))
         .toString();
   }

   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public short getAttestationType() {
      return this.attestationType;
   }

   public void setAttestationType(short attestationType) {
      this.attestationType = attestationType;
   }

   public String getFinalChallenge() {
      return this.finalChallenge;
   }

   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getAppID() {
      return this.appID;
   }

   public void setFinalChallenge(String finalChallenge) {
      this.finalChallenge = finalChallenge;
   }

   public String getUsername() {
      return this.username;
   }

    // Hidden-string decoders: hand back what they are given.
    public static String B_2(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

   // Names the register handler uses
   public String getAppId() {
      return appID;
   }

   /**
    * Returns the same value as getAttestationType.
    */
   public short getAuthMode() {
      return attestationType;
   }

   /**
    * Returns the username field; no separate key handle is stored.
    */
   public String getKeyHandle() {
      return username;
   }
}
