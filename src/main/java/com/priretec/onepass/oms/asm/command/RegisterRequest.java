/*
 * Wraps a register call as an ASMRequest whose args field holds a RegisterIn. It is built with the
 * constructor plus setArgs, or rebuilt from JSON by parseRequest, where Gson fills the nested args
 * object. toJson and toPrettyJson write the whole tree, including the inherited fields.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

public class RegisterRequest extends ASMRequest {
   /**
    * Stays null until it is set or present in the parsed JSON, where Gson maps the object under
    * the key args onto it.
    */
   private RegisterIn args;

   public RegisterRequest() {
      super();
      this.setRequestType("");
   }

   public static RegisterRequest parseRequest(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // The no-argument constructor runs first, then any JSON values replace its preset request
         // type and fill args.
         return gson.fromJson(output, RegisterRequest.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(DisplayPNGCharacteristicsDescriptor.xorDecode(""));
      }
   }

   public RegisterIn getArgs() {
      return this.args;
   }

   @Override
   public String toString() {
      // Uses RegisterIn.toString for the arguments, or prints null if none are set.
      return new StringBuilder()
         .insert(0, OMSFingerPrintDesign.decodeText(""))
         .append(super.toString())
         .append(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
         .append(this.args)
         .append(OMSFingerPrintDesign.decodeText(""))
         .toString();
   }

   @Override
   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public void setArgs(RegisterIn args) {
      this.args = args;
   }

   @Override
   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }
}
