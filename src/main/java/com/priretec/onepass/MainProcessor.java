/*
 * Runs one SDK request from an incoming Intent through to a single result callback. start reads
 * the extras, drops processors left from an earlier request, and then either builds a typed
 * request body (request type 6) or asks the server for a job list. Both HTTP calls report to
 * resultHandler. handleServerResponse stores the returned header in SessionState before it
 * requests the job list, and handleJobResult walks jobContext one job at a time. Each job goes to
 * a lazily created registration, authentication, PKCS7 or deregistration processor, and a
 * "complete" job ends in deliverResult. Results reach the caller through completeJob, which finds
 * the caller's OPResultHandler by trId and may first send collected logs.
 */
package com.priretec.onepass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.onepass.activity.OPPlainViewActivity;
import com.priretec.onepass.api.OPUtil;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.config.JobListManager;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.FailAuthContext;
import com.priretec.onepass.context.JobListContext;
import com.priretec.onepass.context.LockStatusContext;
import com.priretec.onepass.context.MultiSignDataContext;
import com.priretec.onepass.context.RequestAuthContext;
import com.priretec.onepass.context.RequestDregContext;
import com.priretec.onepass.context.RequestRegContext;
import com.priretec.onepass.context.RequestTokenDeleteContext;
import com.priretec.onepass.context.RequestTokenSaveContext;
import com.priretec.onepass.context.RequestTokenSelectContext;
import com.priretec.onepass.context.RequestTokenStatusContext;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.google.gson.JsonArray;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.AuthenticatorTypeList;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.AuthKeyManager;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnePass SDK main processing class.
 * Handles authentication/registration flow with the server and local authenticator.
 */
public class MainProcessor {
    private static final String TAG = "OPMainProcessor";
    /**
     * Sent as an extra to OPPlainViewActivity when the PKCS7 plain view is launched.
     */
    private final int requestCode = 10001; // Request code
    /**
     * Key used by completeJob to find the caller's result handler in ResponseManager. It is
     * assigned only when the Intent carries the matching extra, so otherwise the value from an
     * earlier start is kept.
     */
    private String trId; // Transaction ID of this request
    /**
     * Assigned in start and set to null by release2. Nearly every method reads it for device ids,
     * resources, logger setup or processor construction.
     */
    Context context = null; // Context for local authenticator
    /**
     * Stored by start. dispatchJob reads an optional serialized array of hashes from it for the
     * authentication and PKCS7 processors.
     */
    private Intent intent = null; // Intent for local authenticator
    /**
     * Optional listener set through setHandler. sendHandlerMessage sends it an empty message 0
     * just before a result is posted.
     */
    private Handler progressHandler = null;
    /**
     * Read from the extras with a default of false. It gates the plain view in
     * showPlainViewIfNeeded and is passed to the authentication processor.
     */
    private boolean isSecureMode = false;
    /**
     * Overwritten by readIntentExtras with whatever the Intent holds, which is null when the extra
     * is absent, so this initial value holds only until start runs.
     */
    private String charset = "UTF-8";
    /**
     * Stays -1 when the extra is missing. Value 6 routes start to handleIntentRequest, and values
     * 7 and 9 pick other sub-URLs in requestJobList.
     */
    private int requestType; // Type of request received
    /**
     * Passed as the app id to every processor except the PKCS7 one, and set back to null by
     * resetState.
     */
    String sessionId = null;
    /**
     * Extra data handed to the registration, authentication and deregistration processors.
     */
    private String token;
    private boolean initialized = false;
    private AlertDialog dialog = null;
    /**
     * Like the three processors below, this is created lazily by dispatchJob, reused with a
     * refreshed context on later jobs, and dropped by resetState so each start begins with fresh
     * instances.
     */
    private Pkcs7SignTask p7SignProcessor;        // For PKCS7
    OPRegisterProcess regProcessor;            // For registration

    OPAuthentication tokenProcessor;       // For authentication
    DeregisterProcess deregProcessor;        // For deregistration
    /**
     * Ordered job list of the current request. handleJobResult advances it with nextJob, and on a
     * failed job result handleJobResult resets it and sets it to null.
     */
    JobListManager jobContext;                          // Processing job list for each authenticator

    /**
     * Passed to every RaonHttpRequest.response call in this class, so all server replies for this
     * processor arrive here.
     */
    private OPHandler resultHandler = new MainProcessorHandler(this);

    /**
     * Given to each job processor at construction.
     */
    private OPHandler callbackHandler = new MainProcessorResultHandler(this);

    /**
     * A copy of this receiver, made by RaonUtil.copyResultReceiver, is placed in the Intent that
     * starts OPPlainViewActivity.
     */
    ResultReceiver resultReceiver = new MainProcessorResultReceiver(this, null);

    // Log collection block flag
    private static boolean logCollectBlock = false;

    // Failed authentication related context
    FailAuthContext failAuthContext = null;
    /**
     * Set on the registration, authentication and deregistration processors before they start, but
     * not on the PKCS7 processor.
     */
    OPHandler mHandler = new ResultMessageHandler(this);

    // Internal methods ---------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Handle Intent-based authentication/registration request.
     *
     * @param intent Intent to process
     */
    private void handleIntentRequest(Intent intent) {
        // Builds one request body from the extras according to the "type" extra and posts it.
        // ServerConfig is updated with the base URL extra before any URL is read from it. Unlike
        // requestJobList, this path does not ask for a job list.
        OnePassLogger.i(TAG, Registry.decodeXor(""), "");
        String type = null;
        String baseUrl = null;
        String url = null;
        String bodyData = null;
        String subURL = null;

        if (intent.hasExtra(ErrorCode.xorDecode(""))) {
            type = intent.getStringExtra(Registry.decodeXor(""));
        }
        if (intent.hasExtra(ErrorCode.xorDecode(""))) {
            baseUrl = intent.getStringExtra(Registry.decodeXor(""));
            ServerConfig.setBaseUrl(baseUrl);
        }
        url = ServerConfig.getDeviceBizUrl();
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + trId);

        // Map the request type to a case index
        int requestKind = -1;
        // Uses the standard string-switch form: it branches on the hash, then confirms with
        // equals. Any type that matches no case leaves requestKind at -1, falls to the default
        // branch, builds no body, and only logs an error.
        switch (type.hashCode()) {
            case 49:
                if (type.equals("")) requestKind = 0;
                break;
            case 50:
                if (type.equals("")) requestKind = 1;
                break;
            case 51:
                if (type.equals("")) requestKind = 2;
                break;
            case 52:
                if (type.equals("")) requestKind = 3;
                break;
            case 53:
                if (type.equals("")) requestKind = 4;
                break;
            case 54:
                if (type.equals(ErrorCode.xorDecode(""))) requestKind = 5;
                break;
            case 56:
                if (type.equals("")) requestKind = 6;
                break;
            case 57:
                if (type.equals(Registry.decodeXor(""))) requestKind = 7;
                break;
            case 1567:
                if (type.equals(ErrorCode.xorDecode(""))) requestKind = 8;
                break;
            case 1568:
                if (type.equals(Registry.decodeXor(""))) requestKind = 9;
                break;
            default:
                break;
        }

        // Create different request data for each request type
        switch (requestKind) {
            // Cases 0 to 2 fill the same service, user and transaction fields from the extras and
            // differ only in their context type. Deregistration takes its device id from
            // OPDeviceManager, while the other two use OPUtil.
            case 0: // Registration
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                RequestRegContext reg = new RequestRegContext();
                reg.setSvcTrId(intent.getStringExtra(ErrorCode.xorDecode("")));
                reg.setSiteId(intent.getStringExtra(Registry.decodeXor("")));
                reg.setSvcId(intent.getStringExtra(ErrorCode.xorDecode("")));
                reg.setLoginId(intent.getStringExtra(Registry.decodeXor("")));
                reg.setTranData(intent.getStringExtra(ErrorCode.xorDecode("")));
                reg.setVerifyType(intent.getStringExtra(Registry.decodeXor("")));
                reg.setAppId(OPUtil.getAppID(context));
                reg.setDeviceId(OPUtil.getDeviceID(context));

                bodyData = reg.toJSON();
                // Replaces the device URL chosen above with the business URL for this request.
                url = ServerConfig.getBizUrl();
                subURL = "";

                break;
            case 1: // Deregistration
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                RequestDregContext dereg = new RequestDregContext();
                dereg.setSvcTrId(intent.getStringExtra(ErrorCode.xorDecode("")));
                dereg.setSiteId(intent.getStringExtra(Registry.decodeXor("")));
                dereg.setSvcId(intent.getStringExtra(ErrorCode.xorDecode("")));
                dereg.setLoginId(intent.getStringExtra(Registry.decodeXor("")));
                dereg.setTranData(intent.getStringExtra(ErrorCode.xorDecode("")));
                dereg.setVerifyType(intent.getStringExtra(Registry.decodeXor("")));
                dereg.setAppId(OPUtil.getAppID(context));
                dereg.setDeviceId(OPDeviceManager.getDeviceID(context));

                bodyData = dereg.toJSON();
                url = ServerConfig.getBizUrl();
                subURL = "";

                break;
            case 2: // Authentication
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                RequestAuthContext auth = new RequestAuthContext();
                auth.setSvcTrId(intent.getStringExtra(ErrorCode.xorDecode("")));
                auth.setSiteId(intent.getStringExtra(Registry.decodeXor("")));
                auth.setSvcId(intent.getStringExtra(ErrorCode.xorDecode("")));
                auth.setLoginId(intent.getStringExtra(Registry.decodeXor("")));
                auth.setTranData(intent.getStringExtra(ErrorCode.xorDecode("")));
                auth.setVerifyType(intent.getStringExtra(Registry.decodeXor("")));
                auth.setAppId(OPUtil.getAppID(context));
                auth.setDeviceId(OPUtil.getDeviceID(context));

                bodyData = auth.toJSON();
                url = ServerConfig.getBizUrl();
                subURL = "";

                break;
            // Cases 3 to 5 only log. bodyData stays null, so nothing is sent and the empty-body
            // error is logged.
            case 3:
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                subURL = null;
                break;
            case 4:
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                subURL = null;
                break;
            case 5:
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                subURL = null;
                break;
            // The token cases 6 to 9 post to the token URL and add the package name from
            // SessionState.getTitle and fixed SDK and OS values.
            case 6: // Transaction save
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                RequestTokenSaveContext tokenSave = new RequestTokenSaveContext();
                tokenSave.setSvcTrId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenSave.setSiteId(intent.getStringExtra(Registry.decodeXor("")));
                tokenSave.setSvcId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenSave.setLoginId(intent.getStringExtra(Registry.decodeXor("")));
                tokenSave.setVerifyType(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenSave.setDeviceId(OPDeviceManager.getDeviceID(context));
                tokenSave.setPackageNms(SessionState.getTitle());
                tokenSave.setSdkVersion(""); // Fixed value
                tokenSave.setOsKind(""); // Fixed value

                bodyData = tokenSave.toJSON();
                url = ServerConfig.getTokenUrl();
                subURL = "";

                break;
            case 7: // Transaction retrieve
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                RequestTokenSelectContext tokenSelect = new RequestTokenSelectContext();
                tokenSelect.setSvcTrId(intent.getStringExtra(Registry.decodeXor("")));
                tokenSelect.setSiteId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenSelect.setSvcId(intent.getStringExtra(Registry.decodeXor("")));
                tokenSelect.setLoginId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenSelect.setVerifyType(intent.getStringExtra(Registry.decodeXor("")));
                tokenSelect.setDeviceId(OPDeviceManager.getDeviceID(context));
                tokenSelect.setPackageNms(SessionState.getTitle());
                tokenSelect.setSdkVersion(""); // Fixed value
                tokenSelect.setOsKind(""); // Fixed value

                bodyData = tokenSelect.toJSON();
                url = ServerConfig.getTokenUrl();
                subURL = "";

                break;
            case 8: // Transaction status retrieve
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                RequestTokenStatusContext tokenStatus = new RequestTokenStatusContext();
                tokenStatus.setSiteId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenStatus.setSvcId(intent.getStringExtra(Registry.decodeXor("")));
                tokenStatus.setLoginId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenStatus.setDeviceId(OPDeviceManager.getDeviceID(context));
                // The token serial is read from the local AuthKeyManager. The delete case below
                // takes its serial from an Intent extra instead.
                tokenStatus.setTokenSN(AuthKeyManager.getInstance(context).getToken());
                tokenStatus.setSdkVersion(""); // Fixed value
                tokenStatus.setOsKind(""); // Fixed value

                bodyData = tokenStatus.toJSON();
                url = ServerConfig.getTokenUrl();
                subURL = "";

                break;
            case 9: // Transaction delete
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                RequestTokenDeleteContext tokenDelete = new RequestTokenDeleteContext();
                String tokenSN = intent.getStringExtra(Registry.decodeXor(""));
                tokenDelete.setSiteId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenDelete.setSvcId(intent.getStringExtra(Registry.decodeXor("")));
                tokenDelete.setLoginId(intent.getStringExtra(ErrorCode.xorDecode("")));
                tokenDelete.setVerifyType(intent.getStringExtra(Registry.decodeXor("")));
                tokenDelete.setDeviceId(OPDeviceManager.getDeviceID(context));
                tokenDelete.setTokenSN(tokenSN);
                tokenDelete.setPackageNm(SessionState.getTitle());
                tokenDelete.setSdkVersion(""); // Fixed value
                tokenDelete.setOsKind(""); // Fixed value

                bodyData = tokenDelete.toJSON();
                url = ServerConfig.getTokenUrl();
                subURL = "";

                break;
            default:
                subURL = null;
                break;
        }
        // Send server request with created data
        if (bodyData != null && !bodyData.isEmpty()) {
            if (baseUrl != null && !baseUrl.isEmpty()) {
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + baseUrl);
                RaonHttpRequest.response(url, subURL, bodyData, resultHandler);
            } else {
                OnePassLogger.e(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
            }
        } else {
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        }

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
    }

    /**
     * Start PlainViewActivity for PKCS7 signing.
     */
    final boolean showPlainViewIfNeeded() {
        // Returns true only after launching OPPlainViewActivity, which happens in secure mode when
        // the job list has a p7Sign job. Otherwise it returns false so the caller can go on
        // without the view.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        boolean hasP7SignJob = false;
        InfoJob p7SignJob = null;

        if (!isSecureMode) {
            OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        } else {
            // The loop does not stop at the first match, so if several p7Sign jobs exist, the last
            // one supplies the plain data.
            for (InfoJob job : jobContext.getJobs()) {
                if ("p7Sign".equals(job.getJob())) {
                    hasP7SignJob = true;
                    p7SignJob = job;
                }
            }

            if (hasP7SignJob == false || p7SignJob == null) {
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
            } else {
                Intent intent2 = new Intent(context, OPPlainViewActivity.class);
                intent2.putExtra(ErrorCode.xorDecode(""), requestCode);
                intent2.putExtra("plainData", p7SignJob.getTransaction());
                intent2.putExtra("plainDataList", p7SignJob.getTransactionList());
                intent2.putExtra(Registry.decodeXor(""), charset);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity at the top
                // of its task instead of stacking a new one.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra(ErrorCode.xorDecode(""), RaonUtil.copyResultReceiver(resultReceiver));
                context.startActivity(intent2);
                OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                return true;
            }
        }

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        return false;
    }

    /**
     * Notify P7Sign completion (including multi-sign results).
     */
    final void notifyP7SignResult() {
        // Collects the data to sign from a p7Sign job, or from a p7Sign job appended to an Auth
        // job, and reports it as a successful job result. A later match in the list overwrites
        // transData from an earlier one.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));

        String transData = null;
        String[] transDataList = null;
        String multiSignData = null;
        for (InfoJob job : jobContext.getJobs()) {
            if ("p7Sign".equals(job.getJob())) {
                transData = job.getTransaction();
                transDataList = job.getTransactionList();
                // Handle multi-sign data
                if (job.getMultiSignData() != null) {
                    // Each MultiSignDataContext becomes one element of a Gson JsonArray, which is
                    // passed on as a single JSON string.
                    JsonArray jsonArray = new JsonArray();
                    for (MultiSignDataContext mtSignData : job.getMultiSignData()) {
                        jsonArray.add(mtSignData.toJsonObject());
                    }
                    multiSignData = jsonArray.toString();
                }
            } else if ("Auth".equals(job.getJob())) {
                for (AppendJob appendJob : job.getAppendJobList()) {
                    if ("p7Sign".equals(appendJob.getJob())) {
                        transData = appendJob.getTransaction();
                    }
                }
            }
        }

        Bundle extras = new Bundle();
        // The current session header from SessionState always goes into the extras, even when no
        // transaction data is found.
        extras.putString("", SessionState.getHeader());
        // Convert transaction data to byte array
        if (transData != null && !transData.isEmpty()) {
            // The transaction text is Base64URL, and the bytes decoded from it are what gets
            // stored.
            byte[] transData2 = OPBase64URLHelper.decodeUrlString(transData); // Base64URL -> byte
            extras.putByteArray("plainData", transData2);
        }
        if (transDataList != null) {
            // Bundle has no putter for a two-dimensional byte array, so each entry is decoded
            // separately and the array is stored as a Serializable.
            byte[][] transData2 = new byte[transDataList.length][];
            for (int i = 0; i < transDataList.length; i++) {
                transData2[i] = OPBase64URLHelper.decodeUrlString(transDataList[i]);
            }
            extras.putSerializable("plainDataList", transData2);
        }
        // Multi-sign extension
        if (multiSignData != null) { // Multi-sign data
            extras.putString("multiSignData", multiSignData); // Json Array
        }
        // Uses 101200, the same code handleJobResult treats as success.
        completeJob(101200, Registry.decodeXor(""), extras);
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
    }

    /**
     * Notify authentication result (transactionContent).
     */
    final void notifyAuthResult() {
        // Uses only the first Auth job. A null transaction only logs a warning and calls
        // completeJob with nothing. An empty one reports 206079. Otherwise the decoded bytes are
        // reported with 101200.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));

        String transData = null;
        for (InfoJob job : jobContext.getJobs()) {
            if ("Auth".equals(job.getJob())) {
                transData = job.getTransaction();
                break;
            }
        }

        if (transData == null) {
            OnePassLogger.w(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        } else {
            Bundle extras = new Bundle();
            extras.putString("", SessionState.getHeader());
            if (transData.isEmpty()) {
                completeJob(206079, Registry.decodeXor(""), extras);
            } else {
                byte[] transData2 = OPBase64URLHelper.decodeUrlString(transData); // Base64URL -> byte
                extras.putByteArray("transactionContent", transData2);
                completeJob(101200, ErrorCode.xorDecode(""), extras);
            }
        }

        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    // Internal methods -----------------------------------------------------------------------------------------------------------------------------------

    /**
     * Read data received in Intent.
     *
     * @param dataIntent Intent containing extras
     */
    private void readIntentExtras(Intent dataIntent) {
        // The extras Bundle must not be null, because it is logged with toString before any field
        // is read.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + dataIntent.getExtras().toString());

        // Read data received via Intent
        if (dataIntent.hasExtra(ErrorCode.xorDecode(""))) {
            trId = dataIntent.getStringExtra(Registry.decodeXor(""));
        }
        // -1 marks a missing request type, which start then sends down the job-list path.
        requestType = dataIntent.getIntExtra(ErrorCode.xorDecode(""), -1);
        isSecureMode = dataIntent.getBooleanExtra(Registry.decodeXor(""), false);
        charset = dataIntent.getStringExtra(ErrorCode.xorDecode(""));
        if (dataIntent.hasExtra(Registry.decodeXor(""))) {
            token = dataIntent.getStringExtra(ErrorCode.xorDecode(""));
        }
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + trId);
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + requestType);
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    /**
     * Check if log collection exists and upload.
     *
     * @return true if log upload is in progress, false otherwise
     */
    final boolean uploadLogIfNeeded() {
        // Returns true, after reporting 209003 through completeJob, when log collection is on,
        // sending is enabled, the last send did not succeed, and a log file exists. The device id
        // and, for the matching send mode, the service URL and title are set on the logger before
        // that check.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        if (OPLoggerManager.getIsCollectLog()) { // Log collection enabled
            OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
            OPLoggerManager loggerMgr = OPLoggerManager.getInstance(ErrorCode.xorDecode(""));
            loggerMgr.setDeviceId(OPDeviceManager.getDeviceID(context));
            if (loggerMgr.getSendMode().equals("")) {
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                loggerMgr.setSendSvcInfo(ServerConfig.getBaseUrl(), SessionState.getTitle());
            }
            if (loggerMgr.isSendLog() && !loggerMgr.isLogSendSucceed() && loggerMgr.getIsFileExist()) {
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                // completeJob may itself start a log upload before this result reaches the caller.
                completeJob(209003, "", null);
                OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                return true;
            }
        }
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        return false;
    }

    /**
     * Request job list from server.
     *
     * @return 0 on success
     */
    private int requestJobList() {
        // Posts the job-list request and always returns 0. The list arrives later, asynchronously,
        // through resultHandler.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));

        // Request job list
        JobListContext job = new JobListContext();
        // The transaction id sent is the header that handleServerResponse stored in SessionState.
        job.setTrId(SessionState.getHeader());
        job.setDeviceId(OPDeviceManager.getDeviceID(context));
        // isSpass keeps its default unless an AdditionalSPassResponseContext app id exists, the
        // device brand or manufacturer matches, and the context check passes.
        String isSpass = ErrorCode.xorDecode("");
        if (AdditionalSPassResponseContext.getAppId() != null) {
            if (RaonUtil.isBrandOrManufacturerMatch() == false) {
                OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
            } else {
                if (RaonUtil.invokeContextCheck(context)) {
                    isSpass = Registry.decodeXor("");
                }
            }
        } else {
            OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        }
        job.setIsSpass(isSpass);
        job.setOsKind("");
        job.setSdkVersion("");
        job.setPackageNm(context.getPackageName()); // Package name from manifest
        String message = job.toJSON();
        String url;
        String subURL;
        // All three branches use the device business URL. Only the sub-URL depends on requestType:
        // 7 and 9 each have their own, and every other value uses "bizReqCheck".
        if (requestType == 7) {
            url = ServerConfig.getDeviceBizUrl();
            subURL = ErrorCode.xorDecode("");
        } else if (requestType == 9) {
            url = ServerConfig.getDeviceBizUrl();
            subURL = Registry.decodeXor("");
        } else {
            url = ServerConfig.getDeviceBizUrl();
            subURL = "bizReqCheck";
        }
        RaonHttpRequest.response(url, subURL, message, resultHandler);

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        return 0;
    }

    /**
     * Handle job result (job list or current completed job result).
     *
     * @param jobResult Job result code
     * @param bundle    Result bundle
     * @return 0 on success, non-zero on error
     */
    int handleJobResult(int jobResult, Bundle bundle) {
        // On 101200 it advances to the next job. A "complete" job sends the device info and main
        // job name to deliverResult, and any other job goes to dispatchJob. An empty job list
        // reports 206018 and returns -2. Every other result code clears jobContext, reports 206017
        // and returns -1.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + jobResult);
        String arg1 = null;

        // Handle job result
        if (jobResult == 101200) { // Success, set next job
            if (jobContext != null && jobContext.getJobCount() > 0) {
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + jobContext.getJobCount());
                OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + jobContext.getNextIndex());

                InfoJob info = null;
                info = jobContext.nextJob();
                // If nextJob gives null or a job with an empty name, nothing is dispatched or
                // reported and the method still returns 0.
                if (info != null && !info.getJob().isEmpty()) {
                    if ("complete".equals(info.getJob())) {
                        if ("".equals(jobContext.getMainJobName()) || Registry.decodeXor("").equals(jobContext.getMainJobName())) {
                            // Called only for its effects; its returned string is discarded.
                            buildTokenString(true);
                        }
                        arg1 = jobContext.getDeviceInfo(context);
                        deliverResult(arg1, jobContext.getMainJobName(), bundle);
                    } else {
                        dispatchJob(info);
                    }
                }
            } else {
                OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
                // The message text comes from an app string resource found by name through
                // RaonUtil.getResourceId.
                int resId = RaonUtil.getResourceId(Registry.decodeXor(""), ErrorCode.xorDecode(""), context);
                completeJob(206018, context.getString(resId), null);
                return -2;
            }
        } // Success, set next job
        else { // Failure
            OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
            // Release last job
            jobContext.reset();
            jobContext = null;

            int resId = RaonUtil.getResourceId(Registry.decodeXor(""), ErrorCode.xorDecode(""), context);
            completeJob(206017, context.getString(resId), null);
            return -1;
        }

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        return 0;
    }

    /**
     * Parse lock status JSON into a bundle.
     *
     * @param additionalInfo Lock status JSON string
     * @return Bundle with lock status information, or null on parse failure
     */
    Bundle parseLockStatusBundle(String additionalInfo) {
        // Any exception from parsing or building the Bundle is logged and swallowed, and the
        // method returns null.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        Bundle bundle = null;
        try {
            LockStatusContext lockStatus = LockStatusContext.fromJSON(additionalInfo);
            bundle = lockStatus.toBundle(null);
        } catch (Exception e) {
            OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        return bundle;
    }

    /**
     * Always returns an empty string, whatever forceUpdate is; it only logs.
     */
    private String buildTokenString(boolean forceUpdate) {
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        return "";
    }

    /**
     * Reports a failed local authentication for the current job to the server under
     * "reportLocalAuthFail", and the reply arrives at resultHandler. jobContext must hold a
     * current job, which is dereferenced directly.
     */
    void reportLocalAuthFail(int errorCode, String aaid) {
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + errorCode);
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + aaid);

        failAuthContext = new FailAuthContext();
        failAuthContext.setTrId(SessionState.getHeader()); // Service transaction ID
        failAuthContext.setJob(jobContext.getCurrentJob().getJob());
        failAuthContext.setDeviceId(OPDeviceManager.getDeviceID(context));
        failAuthContext.setAaid(aaid); // AAID
        failAuthContext.setResultCode(errorCode);
        // The message is looked up from errorCode through RaonResultCode.
        failAuthContext.setResultMsg(RaonResultCode.getErrorMessage(errorCode, context));
        failAuthContext.setUserId(SessionState.getMessage());
        failAuthContext.setReflectFlag(ErrorCode.xorDecode(""));
        String message = failAuthContext.toJSON();
        RaonHttpRequest.response(ServerConfig.getDeviceBizUrl(), "reportLocalAuthFail", message, resultHandler);

        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    /**
     * Call OPResultHandler to handle the result.
     *
     * @param resultCode Job result code
     * @param errorMsg   Error message
     * @param extras     Result data bundle
     */
    void completeJob(int resultCode, String errorMsg, Bundle extras) {
        // Delivers a result to the handler registered under trId. If ResponseManager has no
        // handler for trId, it logs and returns without delivering anything.
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        OPResultHandler job = ResponseManager.getInstance().removeCallback(trId);
        if (job == null) {
            OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
            return;
        }

        // Check log upload
        if (MainProcessor.getLogCollectBlock() == false) { // If log collection block is not requested
            OPLoggerManager loggerMgr = OPLoggerManager.getInstance(context, Registry.decodeXor(""));
            // When log sending is enabled and not already running, the result and the handler
            // already taken from ResponseManager are given to a ResultDispatchHandler, and this
            // method returns without posting the result itself.
            if (loggerMgr.isSendLog() && loggerMgr.isProcessing() == false) {
                loggerMgr.sendLog(new ResultDispatchHandler(this, job, resultCode, errorMsg, extras));
                return;
            }
        }

        // Call callback
        sendHandlerMessage();
        setLogCollectBlock(false);
        job.postResult(resultCode, errorMsg, extras, context);
        RaonUtil.endTiming(ErrorCode.xorDecode(""));
    }

    /**
     * Reset processing state.
     *
     * @param intent Unused
     */
    private void resetState(Intent intent) {
        // Clears the job list, every processor and sessionId so the next dispatchJob builds new
        // processors. trId, token, charset and the intent are left as they are.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        jobContext = null;
        regProcessor = null;
        tokenProcessor = null;
        deregProcessor = null;
        p7SignProcessor = null;
        sessionId = null;
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    /**
     * Run processing job.
     *
     * @param jobInfo Job information
     */
    private void dispatchJob(InfoJob jobInfo) {
        // Routes a job by its name. A null or empty job only logs a warning. An unknown name
        // reports 206045.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        if (jobInfo == null || jobInfo.getJob() == null || jobInfo.getJob().isEmpty()) {
            OnePassLogger.w(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
            OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
            return;
        } else {
            // Process
            switch (jobInfo.getJob()) {
                case "Reg": // Registration
                    // A processor from an earlier job of the same request is kept and only given
                    // the current context.
                    if (regProcessor == null) { // Initialize processor only for newly started operation
                        regProcessor = new OPRegisterProcess(context, SessionState.getHeader(), OPDeviceManager.getDeviceID(context), callbackHandler);
                    } else {
                        regProcessor.setContext(context);
                    }
                    regProcessor.setHandler(mHandler);
                    regProcessor.setAppId(sessionId);
                    regProcessor.setExtraData(token);
                    regProcessor.start(jobInfo);
                    return;
                case "Auth": // Authentication
                // Auth, tokenSave and tokenSelect all share one OPAuthentication instance.
                case "tokenSave": // Transaction data save
                case "tokenSelect": // Transaction data retrieve
                    if (tokenProcessor == null) { // Initialize processor only for newly started operation
                        tokenProcessor = new OPAuthentication(context, SessionState.getHeader(), OPDeviceManager.getDeviceID(context), callbackHandler);
                    } else {
                        tokenProcessor.setContext(context);
                    }
                    tokenProcessor.setHandler(mHandler);
                    tokenProcessor.setCharset(charset);
                    tokenProcessor.setPlainViewEnabled(isSecureMode);
                    tokenProcessor.setAppId(sessionId);
                    tokenProcessor.setExtraData(token);
                    // getSerializableExtra returns the array as Object[], and Arrays.copyOf with
                    // byte[][].class makes a typed copy. An element that is not a byte array would
                    // throw ArrayStoreException.
                    if (intent != null && intent.hasExtra(Registry.decodeXor(""))) {
                        Object objs[] = (Object[]) intent.getSerializableExtra(ErrorCode.xorDecode(""));
                        byte[][] tempHash = Arrays.copyOf(objs, objs.length, byte[][].class);
                        tokenProcessor.setTransactionHashes(tempHash);
                    }
                    tokenProcessor.startAuthentication(jobInfo);
                    return;
                case "p7Sign": // Digital signature
                    if (p7SignProcessor == null) { // Initialize processor only for newly started operation
                        p7SignProcessor = new Pkcs7SignTask(context, callbackHandler);
                    } else {
                        p7SignProcessor.setContext(context);
                    }
                    if (intent != null && intent.hasExtra(Registry.decodeXor(""))) {
                        Object objs[] = (Object[]) intent.getSerializableExtra(ErrorCode.xorDecode(""));
                        byte[][] tempHash = Arrays.copyOf(objs, objs.length, byte[][].class);
                        p7SignProcessor.setExpectedHashes(tempHash);
                    }

                    p7SignProcessor.startJob(jobInfo);
                    // This case uses break rather than return, so it reaches the exit log below.
                    break;
                case "Dereg": // Deregistration
                    if (deregProcessor == null) { // Initialize processor only for newly started operation
                        deregProcessor = new DeregisterProcess(context, SessionState.getHeader(), OPDeviceManager.getDeviceID(context), callbackHandler);
                    } else {
                        deregProcessor.setContext(context);
                    }
                    deregProcessor.setHandler(mHandler);
                    deregProcessor.setAppId(sessionId);
                    deregProcessor.setExtraData(token);
                    deregProcessor.startDeregistration(jobInfo);
                    return;
                default:
                    OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + jobInfo.getJob());
                    completeJob(206045, Registry.decodeXor(""), null);
                    break;
            }
        }

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
    }

    /**
     * Handle server response.
     *
     * @param resultMsg Result message from server
     */
    final void handleServerResponse(String resultMsg) {
        // Expects JSON with "resultCode" and a message field. Any JSONException reports 206020
        // with the parser's message.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + resultMsg);

        String resultCode = null;
        String resultString = null;

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(resultMsg);
            resultCode = jsonObj.getString("resultCode");
            resultString = jsonObj.getString(ErrorCode.xorDecode(""));

            if (!"".equals(resultCode)) { // Server failure code
                // A non-success code is parsed as an integer and passed as the result code, with
                // the server's message as the error text.
                int rescode = Integer.valueOf(resultCode);
                completeJob(rescode, resultString, null);
                return;
            } else { // Success
                // The header must be saved first, because requestJobList reads it back from
                // SessionState as the job-list transaction id.
                SessionState.setHeader(jsonObj.getJSONObject(Registry.decodeXor("")).getString(""));

                requestJobList();
            }
        } catch (JSONException e) {
            OnePassLogger.e(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + e.getMessage());
            completeJob(206020, e.getMessage(), null);
        }

        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
    }

    /**
     * Create extras for job result bundle and call completeJob().
     *
     * @param processedResult Processing result
     * @param errorMsg        Result message
     * @param secureMsg       Result data bundle
     */
    private void deliverResult(String processedResult, String errorMsg, Bundle secureMsg) {
        // Assembles the final result Bundle and reports it. The errorMsg argument (the main job
        // name) is stored in the Bundle first, and then the variable is reused for the outgoing
        // message.
        OnePassLogger.d(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));

        Bundle bundle = new Bundle();
        bundle.putString(ErrorCode.xorDecode(""), processedResult);
        bundle.putString(Registry.decodeXor(""), errorMsg);

        // Success is assumed unless the key handling below fails.
        int resultCode = 101200;
        errorMsg = ErrorCode.xorDecode("");

        // Add returned data to bundle (optional items)
        if (secureMsg != null) {
            if (secureMsg.getByteArray("p7SignedData") != null) { // Signed value
                bundle.putByteArray("p7SignedData", secureMsg.getByteArray("p7SignedData"));
            }
            if (secureMsg.getSerializable("p7SignedDataList") != null) { // Digital signature
                bundle.putSerializable("p7SignedDataList", secureMsg.getSerializable("p7SignedDataList"));
            }
            if (secureMsg.getByteArray("PDFSignedData") != null) { // PDF signed data
                bundle.putByteArray("PDFSignedData", secureMsg.getByteArray("PDFSignedData"));
            }
            if (secureMsg.getSerializable("PDFSignedDataList") != null) { // PDF signed data
                bundle.putSerializable("PDFSignedDataList", secureMsg.getSerializable("PDFSignedDataList"));
            }
            if (secureMsg.getByteArray("RValue") != null) { // RValue
                bundle.putByteArray("RValue", secureMsg.getByteArray("RValue"));
            }
            if (secureMsg.getString("JsonWebToken") != null) { // JWT token
                bundle.putString("JsonWebToken", secureMsg.getString("JsonWebToken"));
            }
            if (secureMsg.getString("sessionKey") != null) { // Session key
                bundle.putString("sessionKey", secureMsg.getString("sessionKey"));
            }
            // Multi-sign extension
            if (secureMsg.getString("multiSignData") != null) { // Multi-sign data
                bundle.putString("multiSignData", secureMsg.getString("multiSignData"));
            }
            if (secureMsg.getParcelableArray("multiSignDataParcelable") != null) {
                bundle.putParcelableArray("multiSignDataParcelable", secureMsg.getParcelableArray("multiSignDataParcelable"));
            }
            // Multi-sign extension end
            if (secureMsg.getString("") != null) {
                bundle.putString("", secureMsg.getString(""));
            }
            if (secureMsg.getString("") != null) {
                bundle.putString("", secureMsg.getString(""));
            }
        }

        try {
            // For the main job name matched here, the encrypted "securetoken" is unwrapped through
            // AuthKeyManager and stored as bytes. If that string is missing or empty, 206035 is
            // reported instead.
            if (Registry.decodeXor("").equals(jobContext.getMainJobName())) {
                if (secureMsg != null) { // Transaction data
                    // Get encrypted string from bundle and try to decrypt
                    AuthKeyManager dm = AuthKeyManager.getInstance(context);
                    String securetoken = secureMsg.getString("securetoken");
                    if (OPByteUtils.isEmpty(securetoken)) {
                        OnePassLogger.e(TAG, ErrorCode.xorDecode(""), Registry.decodeXor(""));
                        errorMsg = ErrorCode.xorDecode("");
                        resultCode = 206035;
                    } else {
                        byte[] content = dm.unwrapSessionKey(securetoken);
                        bundle.putByteArray("securetoken", content);
                        AuthKeyManager.release();
                    }
                }
            } else if ("".equals(jobContext.getMainJobName())) {
                AuthKeyManager dm = AuthKeyManager.getInstance(context);

                String authToken = dm.getToken();
                // For the other matched main job name, the current token is signed with session
                // values and the device id, and the manager is cleared afterwards.
                dm.signRequest(authToken, SessionState.getDescription(), SessionState.getCaption(), SessionState.getMessage(), OPDeviceManager.getDeviceID(context));
                dm.clear();
            }
        } catch (OPException oe) {
            // An OPException passes on its own code and message. Any other exception is reported
            // as 206039.
            OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + oe.getMessage());
            resultCode = oe.getCode();
            errorMsg = oe.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + e.getMessage());

            errorMsg = e.getMessage();
            resultCode = 206039;
        }

        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + resultCode);
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + errorMsg);

        // Configure bundle for delivery and end
        completeJob(resultCode, errorMsg, bundle);

        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    // Extension methods --------------------------------------------------------------------------------------------------------
    public static void setLogCollectBlock(boolean block) {
        // Static setter. The flag applies to every MainProcessor in the process.
        OnePassLogger.i(TAG, ErrorCode.xorDecode(""), Registry.decodeXor("") + block);
        logCollectBlock = block;
    }

    public static boolean getLogCollectBlock() {
        return logCollectBlock;
    }

    /**
     * Sends collected logs before the result is delivered.
     *
     * @param resultCode Result code
     * @param errorMsg   Error message
     * @param bundle     Bundle
     * @return true if a log send was started, false otherwise
     */
    private boolean deferUntilLogSent(int resultCode, String errorMsg, Bundle bundle) {
        // Uses the same log-sending conditions as completeJob, but wraps the result in an
        // OPDelayedMessageHandler. It returns false without a context, when sending is disabled,
        // or while a send is already running.
        if (context == null) {
            return false;
        }

        OPLoggerManager loggerMgr = OPLoggerManager.getInstance(context, Registry.decodeXor(""));
        if (loggerMgr.isSendLog() == false) {
            return false;
        }
        if (loggerMgr.isProcessing() == true) {
            return false;
        }

        loggerMgr.sendLog(new OPDelayedMessageHandler(this, resultCode, errorMsg, bundle));
        return true;
    }

    /**
     * Notify that OnePass SDK processing is complete.
     */
    final void sendHandlerMessage() {
        // Does nothing unless a handler was set through setHandler.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        if (progressHandler == null) {
            return;
        }
        progressHandler.sendEmptyMessage(0);
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    /**
     * Notify that log transmission failed.
     */
    public void onLogSendFailed() {
        // Reports 209003 through completeJob, which may again attempt a log upload unless the
        // block flag is set.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        completeJob(209003, "", null);
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    // Public methods -------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Releases resources held by the processor.
     */
    public void release2() {
        // Calls static no-argument release methods through reflection. Method.invoke ignores the
        // receiver for static methods, and any failure is swallowed so the steps after it still
        // run.
        OnePassLogger.d(TAG, "release", ErrorCode.xorDecode(""));

        try {
            Method md = OPBioAuthKeyManager.class.getMethod(Registry.decodeXor(""));
            if (md != null) {
                md.invoke(OPBioAuthKeyManager.class);
            }
        } catch (Exception e) {
        }
        try {
            Class<?> clazz = Class.forName(ErrorCode.xorDecode(""));
            Method md = clazz.getMethod(Registry.decodeXor(""));
            if (md != null) {
                md.invoke(clazz);
            }
        } catch (Exception e) {
        }
        // Release static session values
        SessionState.setDisplayName((String) null);
        SessionState.setAuthenticatorTypes((AuthenticatorTypeList) null);

        OPLoggerManager.getInstance(ErrorCode.xorDecode("")).release();
        // Any later call that needs context must come after a new start.
        context = null;

        OnePassLogger.d(TAG, "release", Registry.decodeXor(""));

    }

    /**
     * Start OnePass SDK processing.
     *
     * @param param Intent received by Activity
     * @param ctx   Context
     */
    public void start(Intent param, Context ctx) {
        // Fields are read from the extras before context and intent are stored, and resetState
        // runs next so processors from an earlier start are dropped. Only then does the request
        // begin.
        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
        OnePassLogger.i(TAG, Registry.decodeXor(""), ErrorCode.xorDecode("") + Build.VERSION.SDK_INT);

        // Read data received via Intent
        readIntentExtras(param);

        // Start process
        this.context = ctx;
        this.intent = param;

        // Reset state data
        resetState(null);

        // Request job list
        if (requestType == 6) {
            // Request type 6 sends a typed request built from the extras. Every other type,
            // including -1, requests the job list.
            handleIntentRequest(param);
        } else {
            requestJobList();
        }

        OnePassLogger.d(TAG, Registry.decodeXor(""), ErrorCode.xorDecode(""));
    }

    /**
     * Stores the listener that sendHandlerMessage notifies; null turns the notice off.
     */
    public void setHandler(Handler handler) {
        progressHandler = handler;
    }

    // Extension methods end ------------------------------------------------------------------------------------------------------------------------------

}
