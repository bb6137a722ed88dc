/*
 * Dispatches a server reply for the MainProcessor according to its request type. Each message's
 * Bundle is read for a type string, a DATA payload and a RESULT flag, and a false RESULT ends the
 * job with the bundle's ERRORCODE and ERRORMSG. On success, each type parses DATA in its own way
 * and then calls processor: completeJob for a final result, handleJobResult with 101200 to move
 * on, handleServerResponse for service replies, or the auth and P7 sign notifiers. Several
 * branches first refresh processor.jobContext from DATA and may upload collected logs, which ends
 * the job with 209003 instead.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.OnePassResponseParser;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.struct.ResultSimpleAuth;

import org.json.JSONException;
import org.json.JSONObject;

class MainProcessorHandler extends OPHandler {

    final MainProcessor processor;

    MainProcessorHandler(MainProcessor processor) {
        super();
        this.processor = processor;
    }

    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));

        String type = msg.getData().getString(AuthException.decryptString(""));
        String data = msg.getData().getString("DATA");
        // getBoolean yields false when RESULT is absent, which sends the message to the error
        // branch at the end.
        boolean result = msg.getData().getBoolean("RESULT");

        OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + type);
        OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + result);

        if (result) {
            // 요청 종류별 서버 응답 처리
            if (type.equals("bizReqCheck")) {
                // For bizReqCheck, a resultCode that differs from the compared literal is final
                // and ends the job, with a lock-status Bundle if that field is present. Otherwise
                // server info is parsed into jobContext, a session id may be taken from an inner
                // object, and logs may be uploaded. The job then either shows a plain view or
                // advances with 101200.
                try {
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+data);
                    JSONObject retDataJo = new JSONObject(data);
                    String resultCode = retDataJo.getString("resultCode");
                    // resultMsg keeps this default string unless the JSON carries the message key.
                    String resultMsg = AuthException.decryptString("");
                    if(retDataJo.has(AuthException.decryptString(""))) {
                        resultMsg = retDataJo.getString(AuthException.decryptString(""));
                    }
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+resultCode);
                    if(!"".equals(resultCode)) {
                        if(retDataJo.has(AuthException.decryptString(""))){
                            String lockStatusString = retDataJo.getString(AuthException.decryptString(""));
                            Bundle lockStatus = processor.parseLockStatusBundle(lockStatusString);
                            // Integer.valueOf parses the server's code as decimal, e.g. the string
                            // "209003" becomes 209003.
                            processor.completeJob(Integer.valueOf(resultCode), resultMsg, lockStatus);
                        }else{
                            processor.completeJob(Integer.valueOf(resultCode), resultMsg, null);
                        }
                    }else{
                        processor.jobContext = OnePassResponseParser.parseServerInfo(data, processor.context);
                        // getJSONObject throws JSONException if the inner object is missing, and
                        // the catch below then ends the job with 206020.
                        JSONObject innerObject = retDataJo.getJSONObject(AuthException.decryptString(""));
                        if (innerObject != null && innerObject.has(AuthException.decryptString(""))) {
                            processor.sessionId = innerObject.getString(AuthException.decryptString(""));
                        }
                        // The true branch is empty: while MainProcessor's log-collect block is
                        // set, log upload is skipped. ResultDispatchHandler clears that flag each
                        // time it dispatches a result.
                        if(MainProcessor.getLogCollectBlock()){
                        }else{
                            if (OPLoggerManager.getIsCollectLog()) {
                                // When uploadLogIfNeeded returns true, the job ends with 209003,
                                // and the return skips the normal advance below.
                                if (processor.uploadLogIfNeeded()) {
                                    processor.completeJob(209003, AuthException.decryptString(""), null);
                                    return;
                                }
                            }
                        }

                        // The job advances with 101200 here only when showPlainViewIfNeeded
                        // returns false.
                        if (!processor.showPlainViewIfNeeded()) {
                            processor.handleJobResult(101200, null);
                        }
                    }
                } catch (OPException e) {
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    processor.completeJob(e.getCode(), e.getMessage(), null);
                } catch (JSONException e) {
                    // A malformed DATA payload or a missing required field ends the job with
                    // 206020 and the parser's message.
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    processor.completeJob(206020, e.getMessage(), null);
                }
            }
            // 서비스등록 요청
            else if (type.equals("requestServiceRegist")) {
                if (result) {
                    // Service register, release and auth replies are handed whole to
                    // processor.handleServerResponse, which decides the outcome.
                    processor.handleServerResponse(data);
                }
                else {
                    processor.completeJob(msg.getData().getInt("ERRORCODE"), msg.getData().getString("ERRORMSG"), null);
                }
            }
            // 서비스해지 요청
            else if (type.equals("requestServiceRelease")) {
                if (result) {
                    processor.handleServerResponse(data);
                }
                else {
                    processor.completeJob(msg.getData().getInt("ERRORCODE"), msg.getData().getString("ERRORMSG"), null);
                }
            }
            // 서비스 인증 요청
            else if (type.equals("requestServiceAuth")) {
                if (result) {
                    processor.handleServerResponse(data);
                }
                else {
                    processor.completeJob(msg.getData().getInt("ERRORCODE"), msg.getData().getString("ERRORMSG"), null);
                }
            }
            else if (type.equals(AuthException.decryptString("")) || type.equals(AuthException.decryptString(""))) {
                try {
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+data);
                    // The server info parsed from DATA replaces processor.jobContext before any
                    // log upload or notification, so both notifiers see the new context.
                    processor.jobContext = OnePassResponseParser.parseServerInfo(data, processor.context);
                    if (MainProcessor.getLogCollectBlock()) {
                    } else {
                        if (OPLoggerManager.getIsCollectLog()) {
                            OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + data);
                            if (processor.uploadLogIfNeeded()) {
                                processor.completeJob(209003, AuthException.decryptString(""), null);
                                return;
                            }
                        }
                    }
                    // A case-insensitive match on this name calls notifyAuthResult; every other
                    // type that reached this branch calls notifyP7SignResult.
                    if(AuthException.decryptString("").equalsIgnoreCase(type)) {
                        processor.notifyAuthResult();
                    }else{
                        processor.notifyP7SignResult();
                    }
                }catch (OPException e) {
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    processor.completeJob(e.getCode(), e.getMessage(), null);
                }
            }
            else if (type.equals(AuthException.decryptString(""))) {
                try {
                    ResultSimpleAuth simpleAuth = OnePassResponseParser.parseSimpleAuthResult(data);
                    // The job advances with 101200 only when the parsed result exists and its code
                    // equals the literal; otherwise handleJobResult receives -1.
                    if (simpleAuth != null && "".equals(simpleAuth.getResultCode())) {
                        processor.handleJobResult(101200, null);
                    } else {
                        processor.handleJobResult(-1, null);
                    }
                } catch (OPException e) {
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    processor.completeJob(e.getCode(), e.getMessage(), null);
                }
            }
            else if (type.equals("reportLocalAuthFail")) {
                OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));
                // lockStatus starts as an empty Bundle, so completeJob gets a Bundle even when the
                // reply has no lock-status field.
                Bundle lockStatus = new Bundle();
                int resultCode;
                String resultMsg;
                try {
                    JSONObject retDataJo = new JSONObject(data);
                    if(retDataJo.has(AuthException.decryptString(""))){
                        String lockStatusString = retDataJo.getString(AuthException.decryptString(""));
                        lockStatus = processor.parseLockStatusBundle(lockStatusString);
                    }

                    // The reported code and message come from processor.failAuthContext, which
                    // holds the local failure, and not from the server; the reply supplies only
                    // the lock status.
                    resultCode = processor.failAuthContext.getResultCode();
                    resultMsg = processor.failAuthContext.getResultMsg();
                } catch (Exception e) {
                    // Any exception here reports 206020 with the exception's message, including a
                    // parse error or a null failAuthContext. A lock status parsed before the
                    // failure is still passed on.
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    resultMsg = e.getMessage();
                    resultCode = 206020;
                }

                processor.completeJob(resultCode, resultMsg, lockStatus);
            }
            else if (type.equals("requestTokenSelect") || type.equals("requestTokenUpdate")) {
                OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));
                try {
                    // The AAID list is published to SessionState before the log-upload check, so
                    // it is set even when the job then ends with 209003.
                    processor.jobContext = OnePassResponseParser.parseServerInfo(data, processor.context);
                    SessionState.setAaidList(processor.jobContext.getAaidList());
                    if (MainProcessor.getLogCollectBlock()) {
                    } else {
                        if (OPLoggerManager.getIsCollectLog()) {
                            OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + data);
                            if (processor.uploadLogIfNeeded()) {
                                processor.completeJob(209003, AuthException.decryptString(""), null);
                                return;
                            }
                        }
                    }
                    processor.handleJobResult(101200, null);
                } catch (OPException e) {
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("") + e.getMessage());
                    processor.completeJob(e.getCode(), e.getMessage(), null);
                }
            }
            else if (type.equals("checkTokenStatus")) {
                OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));
                // 206039 stays the result if DATA cannot be parsed or lacks the status fields,
                // because the catch below swallows the exception.
                int resultCode = 206039;

                try{
                    JSONObject jObjectTokenList = new JSONObject(data);
                    JSONObject statusObject = jObjectTokenList.getJSONObject(AuthException.decryptString(""));
                    String statusValue = statusObject.getString(AuthException.decryptString(""));
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+statusValue);

                    // A status value equal to the literal gives 206041, and any other value gives
                    // 206042.
                    if("".equals(statusValue)){
                        resultCode = 206041;
                    }else{
                        resultCode = 206042;
                    }
                }catch (Exception e){}
                String resultMsg = null;
                processor.completeJob(resultCode, resultMsg, null);
            }
            else if (type.equals("deleteTokens")) {
                OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));
                try{
                    JSONObject jObjectTokenList = new JSONObject(data);
                    String errorCode = jObjectTokenList.getString("resultCode");
                    String errorMsg = jObjectTokenList.getString(AuthException.decryptString(""));
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+errorCode);
                    OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+errorMsg);
                }catch (Exception e){
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+e.getMessage());
                }
                // Deletion always completes with 101200: the reply's code and message are only
                // logged, and a parse failure is only logged as well.
                processor.completeJob(101200, AuthException.decryptString(""), null);
            }
            else if (type.equals("")) {
                OnePassLogger.i("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));
                // resultCode stays 0 in the matching case. A non-matching or absent code gives
                // 206064, and a parse failure gives 206039 with the exception's message.
                // completeJob below reports whichever value was set.
                int resultCode = 0;
                String resultMsg;

                try{
                    JSONObject jObjectTokenList = new JSONObject(data);
                    if (jObjectTokenList.has("resultCode") && "".equals(jObjectTokenList.getString("resultCode"))) {
                        processor.handleJobResult(101200, null);
                    } else {
                        resultCode = 206064;
                    }
                    resultMsg = null;
                }catch (Exception e){
                    OnePassLogger.e("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString("")+e.getMessage());
                    resultMsg = e.getMessage();
                    resultCode = 206039;
                }
                processor.completeJob(resultCode, resultMsg, null);
            }
        }
        else
        {
            // Failed requests of any type end here with the bundle's ERRORCODE and ERRORMSG;
            // getInt gives 0 when ERRORCODE is absent.
            int errCode = msg.getData().getInt("ERRORCODE");
            String errMsg = msg.getData().getString("ERRORMSG");
            processor.completeJob(errCode, errMsg, null);
        }
        OnePassLogger.d("OPMainProcessor", AuthException.decryptString(""), AuthException.decryptString(""));

    }
}
