/*
 * Handles the HTTP reply to a deregistration request and feeds the outcome back into the
 * DeregisterProcess given to the constructor. On success the body is parsed into a
 * DregServerResponse, an optional session object supplies the flow's sessionKey, and the result
 * code picks the status. One matching code also triggers local authenticator deregistration when
 * the library is available. The reply's JWT is stored on the flow before sendResultMessage is
 * called. Empty bodies, parse failures and onError calls go to reportError instead, so
 * sendResultMessage runs only after a reply has been parsed.
 */
package com.priretec.onepass;

import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.context.DregServerResponse;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;

import org.json.JSONObject;

class AuthRequestCallback implements IRaonHTTPCallback {
  AuthRequestCallback(DeregisterProcess flow) {
    this.flow = flow;
  }

  @Override
  public void onSuccess(String result, String path, String jwt) {
    OnePassLogger.d("", StatusCode.xorDecode(""),MetadataTOCJwt.xorDecode(""));
    // A null or empty body is reported as 206006 without any parsing.
    if (result == null || result.isEmpty()) {

      OnePassLogger.e("", StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode(""));
      flow.reportError(206006, StatusCode.xorDecode(""));
    } else {
      DregServerResponse serverResponse = null;
      String resultCode;
      // Any exception while parsing, such as invalid JSON or a missing field, ends handling here
      // with 206020 and the exception text, and no result message is sent.
      try {


        JSONObject jsonObject = new JSONObject(result);
        serverResponse = DregServerResponse.fromJSON(result);


        resultCode = serverResponse.getResultCode();

        JSONObject sessionObject = jsonObject.has(MetadataTOCJwt.xorDecode("")) ? jsonObject.getJSONObject(StatusCode.xorDecode("")) : null;
        if (sessionObject != null) {
          flow.sessionKey = sessionObject.getString("");
        }
      } catch (Exception e) {
        OnePassLogger.e("", MetadataTOCJwt.xorDecode(""), StatusCode.xorDecode("")+e.getMessage());
        flow.reportError(206020, e.getMessage());
        OnePassLogger.d("", MetadataTOCJwt.xorDecode(""),StatusCode.xorDecode(""));
        return;
      }

      String message = StatusCode.xorDecode("");
      int statusCode = 101200;

      // When the code equals this literal, the reply counts as success with status 101200, and
      // authenticators are removed on the device only if the library check on the flow's context
      // passes.
      if ("".equals(resultCode)) {

        message=MetadataTOCJwt.xorDecode("");
        statusCode = 101200;

        if (flow.isLibraryAvailable(flow.context)) {
          flow.deregisterAuthenticators();
        }

      } else {
        // Any other code is read as a decimal number and passed through as the status; for example
        // "206010" becomes 206010.
        statusCode = Integer.valueOf(resultCode);
      }


      // The JWT is set before the result is sent, so the flow already holds it when the result
      // goes out.
      flow.jsonWebToken = jwt;
      flow.sendResultMessage(statusCode, message, serverResponse.getCustomChallenge());
    }

    OnePassLogger.d("", MetadataTOCJwt.xorDecode(""),StatusCode.xorDecode(""));
  }

  @Override
  public void onError(int code, String error) {
    OnePassLogger.d("", StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode(""));
    OnePassLogger.i("",StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode("")+code);
    OnePassLogger.i("", StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode("")+error);
    // Transport failures pass their code and message straight to reportError.
    flow.reportError(code, error);
    OnePassLogger.d("",StatusCode.xorDecode(""), MetadataTOCJwt.xorDecode(""));
  }

  final DeregisterProcess flow;
}
