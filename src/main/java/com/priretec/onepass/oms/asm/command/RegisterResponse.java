/*
 * Wraps the reply to a register call: the ASMResponse fields plus a RegisterOut payload that holds
 * the assertion. parseResponse builds it from JSON with Gson and fills the nested payload. toJson
 * and toPrettyJson serialize it back, and toString includes the payload's text.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;

public class RegisterResponse extends ASMResponse {
   /**
    * Null when the JSON had no responseData member, so getResponseData can return null.
    */
   private RegisterOut responseData;

   public static RegisterResponse parseResponse(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         return gson.fromJson(output, RegisterResponse.class);
      } catch (JsonSyntaxException e) {
         // Only JSON syntax problems are caught, and the message is built by
         // CustomChallengeContext.decodeText.
         throw new Exception(CustomChallengeContext.decodeText(""));
      }
   }

   public RegisterOut getResponseData() {
      return this.responseData;
   }

   @Override
   public String toString() {
      // The frame comes from AuthenticateOut.xorTransform, and the separator before the payload
      // comes from CustomChallengeContext.decodeText.
      return new StringBuilder()
         .insert(0, AuthenticateOut.xorTransform(""))
         .append(super.toString())
         .append(CustomChallengeContext.decodeText(""))
         .append(this.responseData)
         .append(AuthenticateOut.xorTransform(""))
         .toString();
   }

   @Override
   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public void setResponseData(RegisterOut responseData) {
      this.responseData = responseData;
   }

   @Override
   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }
}
