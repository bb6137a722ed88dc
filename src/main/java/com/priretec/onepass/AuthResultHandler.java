/*
 * Turns a Pkcs7SignTask result message into a status code and text, then hands them to the task's
 * sendResult, which is called exactly once per message on every path. A false RESULT flag takes
 * ERRORCODE and ERRORMSG from the bundle. Otherwise DATA is parsed as a JSON reply whose
 * resultCode decides the status.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;

import org.json.JSONObject;

class AuthResultHandler extends OPHandler {

  AuthResultHandler(Pkcs7SignTask authProcessorForOnePass) {
    this.flow = authProcessorForOnePass;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    Boolean result = msg.getData().getBoolean("RESULT");
    msg.getData().getString(AuthException.decryptString(""));
    final String message = msg.getData().getString("DATA");
    int resultCode = 0;
    String resultMsg;


    // Bundle.getBoolean returns false for a missing key, so a message without RESULT takes this
    // error branch.
    if (!result) {

      resultCode = msg.getData().getInt("ERRORCODE");
      resultMsg = msg.getData().getString("ERRORMSG");

    } else {

      String errorCode;

      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(message);
        errorCode = jsonObject.getString("resultCode");
        resultMsg = jsonObject.getString(MetadataStatement.xorDecode(""));

        // For the matching code, the flow also receives the JWT from the bundle and, if present, a
        // session key; the status becomes 101200.
        if ("".equals(errorCode)) {

          final String tempJwt = msg.getData().getString("");

          flow.jsonWebToken = tempJwt;

          JSONObject tempSession = jsonObject.has(AuthException.decryptString("")) ?
                  jsonObject.getJSONObject(MetadataStatement.xorDecode(""))
                  : null;

          if(tempSession != null){
            flow.sessionKey = tempSession.getString("sessionKey");
          }

          resultCode = 101200;
        }else{
          resultCode = Integer.valueOf(errorCode);
        }

      } catch (Exception e) {
        // Malformed JSON, a missing field or a non-numeric resultCode all end up here as 206039
        // with the exception text.
        resultCode = 206039;
        resultMsg = e.getMessage();
      }

    }

    flow.sendResult(resultCode, resultMsg);
  }

  final Pkcs7SignTask flow;
}
