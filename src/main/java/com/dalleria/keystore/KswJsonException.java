/*
 * Exception whose fields are filled either from a JSON string or directly from constructor
 * arguments. The JSON constructor reads message and code, plus cause and info, which both land in
 * the cause field, so info wins when both are present. toJson writes back only code and message.
 */
package com.dalleria.keystore;

import org.json.JSONException;
import org.json.JSONObject;

public class KswJsonException extends KswException {
   String source = null;
   String cause = null;
   String detail = null;

   public KswJsonException(int code, String msg) {
      // Source is tagged "Internal"; cause and detail stay null.
      this("Internal", msg, null, code, null);
   }

   public KswJsonException(String json) {
      try {
         JSONObject jobj = new JSONObject(json);
         // getString throws when "message" is missing; the catch below only logs, so code stays 0
         // and message keeps its "" default.
         this.message = jobj.getString("message");
         this.code = jobj.getInt("code");
         if (jobj.has("cause") && !jobj.isNull("cause")) {
            this.cause = jobj.getString("cause");
         }

         if (jobj.has("info") && !jobj.isNull("info")) {
            // Stored in cause, overwriting any value read from "cause".
            this.cause = jobj.getString("info");
         }
      } catch (JSONException e) {
         KswLog.logException(e);
      }

   }

   /**
    * Throwable's own message is never set here, so a null msg makes getMessage return Throwable's
    * null message.
    */
   public KswJsonException(String tag, String msg, String cause, int code, String info) {
      this.source = tag;
      this.message = msg;
      this.cause = cause;
      this.code = code;
      this.detail = info;
   }

   @Override
   public String toJson() {
      JSONObject json = new JSONObject();

      try {
         KswLog.debug("sdk", "code : " + this.code);
         KswLog.debug("sdk", "message : " + this.message);
         if (this.code != 0) {
            json.put("code", this.code);
         }

         if (this.message != null) {
            json.put("message", this.message);
         }
      } catch (JSONException e) {
         KswLog.logException(e);
      }

      KswLog.debug("sdk", "err2json : " + json.toString());
      return json.toString();
   }
}
