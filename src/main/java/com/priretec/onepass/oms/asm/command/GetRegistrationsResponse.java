/*
 * Holds the reply to a get-registrations request: the ASMResponse fields plus a
 * GetRegistrationsOut payload. parseResponse turns JSON text into an instance through Gson, which
 * also fills the nested payload. toJson and toPrettyJson turn it back into text, and toString
 * embeds the payload's own toString between fixed pieces of text.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.bytes.ByteCodec;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;

public class GetRegistrationsResponse extends ASMResponse {
   /**
    * Stays null until it is set or parsed, and Gson leaves a null payload out of the JSON output.
    */
   private GetRegistrationsOut responseData;

   public static GetRegistrationsResponse parseResponse(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // A JSON object without a responseData member yields an instance whose payload is null,
         // so callers of getResponseData must handle that.
         return gson.fromJson(output, GetRegistrationsResponse.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(ASMAccessDlgHelper.decodeString(""));
      }
   }

   @Override
   public String toString() {
      // Inserting at offset 0 of an empty builder has the same effect as appending, and a null
      // payload prints as the text null.
      return new StringBuilder()
         .insert(0, ByteCodec.decodeText(""))
         .append(super.toString())
         .append(ASMAccessDlgHelper.decodeString(""))
         .append(this.responseData)
         .append(ByteCodec.decodeText(""))
         .toString();
   }

   public GetRegistrationsOut getResponseData() {
      return this.responseData;
   }

   @Override
   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public void setResponseData(GetRegistrationsOut responseData) {
      this.responseData = responseData;
   }

   @Override
   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }
}
