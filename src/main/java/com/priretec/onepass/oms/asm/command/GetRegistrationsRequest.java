/*
 * Carries a request that adds nothing to ASMRequest except a preset request type, and moves it to
 * and from JSON with Gson. The constructor sets the type. parseRequest rebuilds an instance from
 * text, and toJson or toPrettyJson write it back out together with the fields inherited from
 * ASMRequest.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSManager;

public class GetRegistrationsRequest extends ASMRequest {
   public GetRegistrationsRequest() {
      super();
      this.setRequestType("");
   }

   public static GetRegistrationsRequest parseRequest(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // Gson calls the no-argument constructor first, so the preset request type stays unless
         // the JSON supplies its own value; null or empty text makes fromJson return null instead
         // of an instance.
         return gson.fromJson(output, GetRegistrationsRequest.class);
      } catch (JsonSyntaxException e) {
         // Only JSON syntax problems are caught here, and the original JsonSyntaxException is not
         // attached as the cause of the new Exception.
         throw new Exception(DeregisterIn.decodeString(""));
      }
   }

   @Override
   public String toString() {
      return new StringBuilder()
         .insert(0, DeregisterIn.decodeString(""))
         .append(super.toString())
         .append(OMSManager.decodeText(""))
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
