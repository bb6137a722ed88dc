/*
 * Represents the open-settings request, which adds no fields to ASMRequest and only presets its
 * request type. Instances are created directly or parsed from JSON with parseRequest. They are
 * written out with toJson or toPrettyJson, which include the inherited fields.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.ExtensionContext;

public class OpenSettingsRequest extends ASMRequest {
   public OpenSettingsRequest() {
      super();
      this.setRequestType("");
   }

   public static OpenSettingsRequest parseRequest(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // Each call builds a new instance; a JSON syntax error becomes an Exception whose message
         // comes from RegisterIn.decryptString.
         return gson.fromJson(output, OpenSettingsRequest.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(RegisterIn.decryptString(""));
      }
   }

   @Override
   public String toString() {
      // Wraps the inherited toString text between two fixed pieces taken from different helper
      // classes.
      return new StringBuilder()
         .insert(0, ExtensionContext.decodeExtensionText(""))
         .append(super.toString())
         .append(RegisterIn.decryptString(""))
         .toString();
   }

   @Override
   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   @Override
   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }
}
