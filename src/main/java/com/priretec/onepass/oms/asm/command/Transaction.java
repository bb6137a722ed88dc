/*
 * Holds one transaction entry: a content type, the content itself and a
 * DisplayPNGCharacteristicsDescriptor. It can be built empty and filled by setters, built with all
 * three values, or parsed from JSON. toJson and toPrettyJson serialize the nested descriptor too,
 * and toString prints the three fields between fixed pieces of text.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;

public class Transaction {
   private String contentType;
   private String content;
   private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

   /**
    * Gson uses this no-argument constructor when parsing, so each field starts null and only the
    * JSON members present get set.
    */
   public Transaction() {
   }

   /**
    * Stores the three references as given, with no checks, so any of them may be null.
    */
   public Transaction(String contentType, String content, DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
      this.contentType = contentType;
      this.content = content;
      this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
   }

   public static Transaction fromJson(String output) throws Exception {
      Gson gson = new GsonBuilder().create();

      try {
         // Parse errors become a plain Exception with a message from DeregisterIn.decodeString,
         // and the syntax exception is not kept as its cause.
         return gson.fromJson(output, Transaction.class);
      } catch (JsonSyntaxException e) {
         throw new Exception(DeregisterIn.decodeString(""));
      }
   }

   public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
      return this.tcDisplayPNGCharacteristics;
   }

   public String toPrettyJson() {
      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      return gson.toJson(this);
   }

   public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
      this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
   }

   public void setContent(String content) {
      this.content = content;
   }

   public String getContentType() {
      return this.contentType;
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public String getContent() {
      return this.content;
   }

   public String toJson() {
      Gson gson = new GsonBuilder().create();
      return gson.toJson(this);
   }

   @Override
   public String toString() {
      // The descriptor's text comes from its own toString, or null when it is unset.
      return new StringBuilder()
         .insert(0, DeregisterIn.decodeString(""))
         .append(this.contentType)
         .append(DeregisterResponse2.decodeText(""))
         .append(this.content)
         .append(DeregisterIn.decodeString(""))
         .append(this.tcDisplayPNGCharacteristics)
         .append(DeregisterResponse2.decodeText(""))
         .toString();
   }
}
