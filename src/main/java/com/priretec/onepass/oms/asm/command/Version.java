/*
 * Holds a major and a minor version number as shorts. Instances come from either constructor, from
 * the setters, or from fromJson. They go out through toJson or toPrettyJson, which write both
 * numbers as the JSON members major and minor.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class Version {
   private short major;
   private short minor;

   /**
    * Leaves both numbers at 0; Gson also starts from this constructor and overwrites only the
    * members present in the JSON.
    */
   public Version() {
   }

   public Version(short major, short minor) {
      this.major = major;
      this.minor = minor;
   }

   public static Version fromJson(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // A missing member keeps its 0, so parsing an empty object {} yields major 0 and minor 0.
         return gson.fromJson(output, Version.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(RegisterIn.decryptString(""));
      }
   }

   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public short getMajor() {
      return this.major;
   }

   public void setMajor(short major) {
      this.major = major;
   }

   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }

   public short getMinor() {
      return this.minor;
   }

   public void setMinor(short minor) {
      this.minor = minor;
   }

   @Override
   public String toString() {
      // Three separator pieces from RegisterIn.decryptString frame the two numbers, with major
      // first.
      return new StringBuilder()
         .insert(0, RegisterIn.decryptString(""))
         .append(this.major)
         .append(RegisterIn.decryptString(""))
         .append(this.minor)
         .append(RegisterIn.decryptString(""))
         .toString();
   }
}
