/*
 * SDK exception carrying an integer code and an optional message, with constructors that set
 * either one or both. toJson writes the code when non-zero and the message when non-null.
 * getMessage returns the explicit message when it is non-empty, and otherwise builds a provider
 * lookup by code with the code appended in brackets; it defers to Throwable's message only when
 * the field is null.
 */
package com.dalleria.keystore;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class KswException extends Exception {
   /**
    * Separate from Throwable's message and defaults to "", so constructors without a message make
    * getMessage fall through to the code lookup.
    */
   protected String message = "";
   public int code;

   public KswException() {
   }

   public KswException(int code) {
      this.code = code;
   }

   public KswException(int code, String message) {
      // Goes through the String constructor so both Throwable's message and this field are set
      // before the code.
      this(message);
      this.code = code;
   }

   public KswException(String message) {
      super(message);
      this.message = message;
   }

   public KswException(Throwable cause) {
      // Leaves code 0 and message "", so getMessage yields the provider text for code 0 followed
      // by "[0]".
      super(cause);
   }

   public String toJson() {
      JSONObject json = new JSONObject();

      try {
         KswLog.debug("sdk", "code : " + this.code);
         KswLog.debug("sdk", "message : " + this.message);
         // A code of 0 counts as unset and is left out of the JSON.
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

   @Override
   public String getMessage() {
      if (this.message == null) {
         return super.getMessage();
      } else {
         if (this.message.length() > 0) {
            return this.message;
         } else {
            String result;
            // The listed codes and the default branch both take the provider's text; only the
            // default branch also runs the reflection check.
            switch(this.code) {
            case -8915:
            case -8914:
            case -8913:
            case -8912:
            case -8911:
            case -8506:
            case -8505:
            case -8504:
            case -8503:
            case -8502:
            case -8501:
            case -8352:
            case -8351:
            case -8141:
            case -8053:
            case -8052:
            case -8008:
            case -8000:
            case -8714:
               result = CryptoUtils.getProvider().getErrorMessage(this.code);
               break;
            default:
               result = CryptoUtils.getProvider().getErrorMessage(this.code);
               // a declared "errorCode" field holding this code replaces the message with its name
               Field[] fields = KswException.class.getDeclaredFields();

               for(Field field : fields) {
                  if (field != null) {
                     try {
                        if ("errorCode".equals(field.getName()) && field.getInt(this) == this.code) {
                           result = field.getName();
                           break;
                        }
                     } catch (IllegalArgumentException e) {
                     } catch (IllegalAccessException e) {
                     }
                  }
               }
            }

            // For example, new KswException(-8013).getMessage() returns the provider's text
            // followed by "[-8013]".
            return result + "[" + String.valueOf(this.code) + "]";
         }
      }
   }
}
