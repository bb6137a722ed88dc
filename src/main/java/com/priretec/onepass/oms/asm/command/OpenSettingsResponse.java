/*
 * Represents the reply to an open-settings request and carries only what ASMResponse defines. It
 * offers the same three conversions as the other command classes. parseResponse reads JSON, toJson
 * and toPrettyJson write JSON, and toString frames the inherited text.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.FidoConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

public class OpenSettingsResponse extends ASMResponse {
   public static OpenSettingsResponse parseResponse(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // Null or empty text returns null rather than an instance, so callers should check the
         // result before using it.
         return gson.fromJson(output, OpenSettingsResponse.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(FidoConstants.xorChars(""));
      }
   }

   @Override
   public String toString() {
      // The prefix and the suffix come from two different helper classes.
      return new StringBuilder()
         .insert(0, FidoConstants.xorChars(""))
         .append(super.toString())
         .append(RequestServiceContext.decrypt(""))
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
