package com.priretec.onepass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.SendUAFResponse;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;
import com.priretec.onepass.common.RaonUtil;

/**
 * Authentication job ("Auth", "tokenSave", "tokenSelect"): asks the server for the UAF
 * authentication request, has the FIDO client sign it (3502) and sends the UAF response back.
 * The result goes to the result handler like {@link OPRegisterProcess}.
 */
public class OPAuthentication extends SessionParams {

    private static final String TAG = "OPAuthentication";

    /**
     * Request codes handed to the cert managers together with bioCertHandler. The result for an
     * issue or an update arrives under its own code.
     */
    public static final int ISSUE_REQUEST_CODE             = 1000;
    public static final int UPDATE_REQUEST_CODE            = 1001;

    /**
     * Set only by resolveJob. Both stay at their initial values when no known append job is found.
     */
    String operationType = "";
    String issueType = "";

    String jsonWebToken = null;
    String sessionKey = null;
    byte[] secretKey = null;

    InfoJob clientConfig;
    CustomChallengeContext customChallenge;
    String responseMessage;

    private String appId;
    private String packageName;
    private String charset = "UTF-8";
    private boolean plainViewEnabled = false;
    private byte[][] transactionHashes = null;
    private String[] authTokens = null;

    private Handler resultHandler = null;

    private IRaonHTTPCallback requestCallback = new AuthCallback(this);
    private IRaonHTTPCallback responseCallback = new AuthCallback2(this);
    OPHandler fidoClientHandler = new AuthenticationHandler(this);
    OPHandler bioCertHandler = new BioCertHandler(this);

    OPAuthentication(Context context, String appId, String packageName, Handler resultHandler) {
        this.context = context;
        this.appId = appId;
        this.packageName = packageName;
        this.resultHandler = resultHandler;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setPlainViewEnabled(boolean plainViewEnabled) {
        this.plainViewEnabled = plainViewEnabled;
    }

    public void setTransactionHashes(byte[][] transactionHashes) {
        this.transactionHashes = transactionHashes;
    }

    //Picks the first known append job and remembers its issue type
    private void resolveJob() {
        AppendJob[] jobList = clientConfig.getAppendJobList();
        if (jobList == null) {
            return;
        }
        for (AppendJob job : jobList) {
            switch (job.getJob()) {
                case "p7Sign":
                case "bioTokenSelect":
                case "tokenSelect":
                    operationType = job.getJob();
                    return;
                case "issueCert":
                case "updateCert":
                    operationType = job.getJob();
                    if (job.getIssueInfo() != null) {
                        issueType = job.getIssueInfo().getIssueType();
                    }
                    return;
                case "revokeCert":
                    operationType = job.getJob();
                    AdditionalCertInfoContext[] certInfo = job.getCertInfo();
                    if (certInfo != null && certInfo.length > 0) {
                        issueType = certInfo[0].getIssueType();
                    }
                    return;
            }
        }
    }

    public void startAuthentication(InfoJob info) {
        OnePassLogger.d(TAG, "startAuthentication", "");

        this.clientConfig = info;
        // Must run before the request is sent, because handleResult and prepareContext read
        // operationType.
        resolveJob();

        String requestParams;
        try {
            GetUAFRequest getRequest = new GetUAFRequest();
            getRequest.setOp("Auth");
            UAFContext uafContext = new UAFContext();
            uafContext.getRpc().setAppId(appId);
            uafContext.getRpc().setPackageName(packageName);
            uafContext.getRpc().setFacetId(UAFFacetID.computeFacetId(context));
            // The transaction text is decoded with the charset from setCharset only when plain
            // view is on. An unknown charset ends the job with 206024 and no request is sent.
            if (plainViewEnabled && info.getTransaction() != null) {
                uafContext.getRpc().setTransactionText(new String(OPBase64URLHelper.decodeUrlString(info.getTransaction()), charset));
            }
            getRequest.setContext(uafContext.toJson());
            requestParams = getRequest.toJSON();
        } catch (PackageManager.NameNotFoundException | java.io.UnsupportedEncodingException e) {
            OnePassLogger.e(TAG, "startAuthentication", e.getMessage());
            sendError(206024, e.getMessage());
            return;
        }

        RaonHttpRequest.response(ServerConfig.getUafRequestUrl(), RaonHttpRequest.UAF_Operation, requestParams, requestCallback);
    }

    //Builds the custom challenge when the job carries append jobs
    final CustomChallengeContext buildCustomChallenge(String jsonMessage) throws OPException {
        CustomChallengeContext challenge = null;
        if (clientConfig.getAppendJobList() != null && clientConfig.getAppendJobList().length > 0) {
            String serverChallenge = "";
            try {
                AuthenticationRequest request = new AuthenticationRequest();
                request.fromJSON(UAFMessage.fromJson(jsonMessage).getUafProtocolMessage());
                serverChallenge = request.getChallenge();
            } catch (Exception e) {
                OnePassLogger.e(TAG, "buildCustomChallenge", e.getMessage());
            }
            challenge = new CustomChallengeContext();
            challenge.setServerChallenge(serverChallenge);
            Bundle extra = new Bundle();
            extra.putString("", extraData);
            challenge.setCustomData(CustomDataBuilder.buildCommands(clientConfig, context, extra));
        }
        return challenge;
    }

    //Puts the custom challenge bytes in place of the server challenge
    final String buildUafMessage(String jsonMessage, byte[] challenge) {
        String uafMessage = "";
        try {
            AuthenticationRequest request = new AuthenticationRequest();
            request.fromJSON(UAFMessage.fromJson(jsonMessage).getUafProtocolMessage());
            request.setChallenge(challenge);
            UAFMessage message = new UAFMessage();
            message.setUafProtocolMessage(request.toJSON());
            uafMessage = message.toJson();
        } catch (Exception e) {
            OnePassLogger.e(TAG, "buildUafMessage", e.getMessage());
        }
        return uafMessage;
    }

    //Stores the AAIDs of the request's policy as the choices
    final void handleAuthRequest(String jsonMessage) {
        try {
            AuthenticationRequest request = new AuthenticationRequest();
            request.fromJSON(UAFMessage.fromJson(jsonMessage).getUafProtocolMessage());
            SessionState.setChoices(request.getPolicy().getAaids());
        } catch (Exception e) {
            OnePassLogger.e(TAG, "handleAuthRequest", e.getMessage());
            SessionState.setChoices((String[]) null);
        }
    }

    final void prepareContext() {
        AdditionalInfoContext additionalInfoContext = new AdditionalInfoContext();
        // Cleared before building. If anything below throws, SessionState holds no info from an
        // earlier run.
        SessionState.setAdditionalInfo((AdditionalInfoContext) null);

        AdditionalCertInfoContext[] certInfo = null;
        AdditionalIssueInfoContext issueInfo = null;
        String job = null;
        AppendJob[] jobList = clientConfig.getAppendJobList();
        if (jobList != null) {
            for (AppendJob appendJob : jobList) {
                // Only the first append job named like operationType is used. The custom challenge
                // is added only when such a job exists.
                if (appendJob.getJob().equals(operationType)) {
                    if (customChallenge != null) {
                        additionalInfoContext.setCustomChallenge(customChallenge.toJSON());
                    }
                    certInfo = appendJob.getCertInfo();
                    issueInfo = appendJob.getIssueInfo();
                    job = appendJob.getJob();
                    break;
                }
            }
        }

        // Service app and event ids are set only when the SPass app id is non-empty.
        if (AdditionalSPassResponseContext.getAppId() != null && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            additionalInfoContext.setServiceEventId(SessionState.getHeader());
        }

        additionalInfoContext.setDeviceId(OPDeviceManager.getDeviceID(context));
        additionalInfoContext.setTrId(SessionState.getHeader());
        additionalInfoContext.setJob(clientConfig.getJob());
        additionalInfoContext.setPackageNm(SessionState.getTitle());
        additionalInfoContext.setServiceURL(ServerConfig.getDeviceBizUrl());
        additionalInfoContext.setIssueInfoContext(issueInfo);
        additionalInfoContext.setCertInfoContext(certInfo);
        additionalInfoContext.setJobType(job);
        additionalInfoContext.setServiceUserId(SessionState.getMessage());
        additionalInfoContext.setAvlblTime(SessionState.getSessionToken());
        additionalInfoContext.setOnScreen(SessionState.getAaidList());
        additionalInfoContext.setSitdId(SessionState.getDescription());
        additionalInfoContext.setSvcId(SessionState.getCaption());
        additionalInfoContext.setUserId(SessionState.getMessage());

        SessionState.setAdditionalInfo(additionalInfoContext);
    }

    //AAID and key ID of the first assertion of a UAF authentication response
    final String[] extractAuthenticatorIds(String jsonMessage) {
        String[] ids = null;
        try {
            AuthenticationResponse response = new AuthenticationResponse();
            response.fromJSON(UAFMessage.fromJson(jsonMessage).getUafProtocolMessage());
            AuthenticatorSignAssertion assertion = response.getAssertions().get(0);
            assertion.parseAssertion();
            ids = new String[2];
            ids[0] = assertion.getAuthDataString();
            ids[1] = assertion.getEncodedAuthData();
        } catch (Exception e) {
            OnePassLogger.e(TAG, "extractAuthenticatorIds", e.getMessage());
        }
        return ids;
    }

    private void requestIssueCert() {
        try {
            OPCertManagerHelper manager = OPCertManagerHelper.getInstance(issueType, context);
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(context);

            String[] ids = extractAuthenticatorIds(responseMessage);
            // ids[0] is the key looked up in the authenticator types. Missing ids and an unknown
            // entry both end with 206087.
            AuthenticatorVendorInfo info = ids == null ? null : SessionState.getAuthenticatorTypes().getAuthenticatorInfo(ids[0]);
            if (info == null) {
                sendError(206087, "");
                return;
            }
            int authType = RaonUtil.mapCodeToValue(info.verificationType);
            // A mapped verification type of zero or below ends with 206088 before anything is
            // issued.
            if (authType <= 0) {
                sendError(206088, "");
                return;
            }
            manager.setOIDInfo(authType, info.verificationNm);
            manager.issue(keyManager.decryptPendingData(), bioCertHandler, ISSUE_REQUEST_CODE);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", e.getMessage());
            sendError(e.getCode(), e.getMessage());
        }
    }

    private void requestUpdateCert() {
        try {
            OPBioCertManager manager = OPBioCertManager.getInstance(context);
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(context);
            manager.update(keyManager.decryptPendingData(), bioCertHandler, UPDATE_REQUEST_CODE);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestUpdateCert", e.getMessage());
            sendError(e.getCode(), e.getMessage());
        }
    }

    /**
     * Only request code 3502 is handled. Anything but RESULT_OK (-1) ends with 206000. A bundle
     * must be present once the result is OK. Other intent types and a missing message return
     * without notifying the result handler.
     */
    public void handleResult(int requestCode, int resultCode, Bundle bundle) {
        OnePassLogger.i(TAG, "handleResult", requestCode + " " + resultCode);
        if (requestCode != 3502) {
            return;
        }
        if (resultCode != -1) {
            sendError(206000, null);
            return;
        }
        if (!"UAF_OPERATION_RESULT".equalsIgnoreCase(bundle.getString("UAFIntentType"))) {
            return;
        }
        int errorCode = bundle.getInt("errorCode");
        if (errorCode != 0) {
            sendError(errorCode, "");
            return;
        }
        String json = bundle.getString("message");
        if (json == null) {
            return;
        }
        authTokens = bundle.getStringArray("");
        responseMessage = json;

        // Issue and update go through the cert managers only for this issueType. All other cases,
        // including other issue types, send the UAF response straight away.
        if (("issueCert".equals(operationType) || "updateCert".equals(operationType)) && "".equals(issueType)) {
            if ("issueCert".equals(operationType)) {
                requestIssueCert();
            } else {
                requestUpdateCert();
            }
        } else {
            sendUafResponse(json, null);
        }
    }

    final void sendUafResponse(String message, AdditionalBioCertResponseContext bioCert) {
        UAFMessage uafMessage;
        try {
            uafMessage = UAFMessage.fromJson(message);
        } catch (Exception e) {
            sendError(206020, e.getMessage());
            return;
        }

        SendUAFResponse sendUAFResponse = new SendUAFResponse();
        sendUAFResponse.setUafResponse(uafMessage.getUafProtocolMessage());
        // The SPass context is attached only when the FIDO client returned tokens.
        if (authTokens != null && authTokens.length > 0) {
            AdditionalSPassResponseContext spass = new AdditionalSPassResponseContext();
            spass.setAuthToken(authTokens);
            sendUAFResponse.setSpass(spass);
        }
        if (bioCert != null) {
            sendUAFResponse.setBioCert(bioCert);
        }
        // The custom challenge is sent back with the response whenever one was built.
        if (customChallenge != null) {
            sendUAFResponse.setCustomChallenge(customChallenge);
        }

        RaonHttpRequest.response(ServerConfig.getUafResponseUrl(), RaonHttpRequest.UAF_Operation_Completion, sendUAFResponse.toJSON(), responseCallback);
    }

    final void sendError(int resultCode, String resultMessage) {
        sendResult(resultCode, resultMessage, null);
    }

    //Reports the result to the result handler
    final void sendResult(int resultCode, String resultMessage, CustomChallengeContext challenge) {
        OnePassLogger.i(TAG, "sendResult", resultCode + " " + resultMessage);

        Message message = resultHandler.obtainMessage();
        Bundle messageData = new Bundle();

        if (challenge != null && challenge.getCustomData() != null) {
            try {
                String decodedData = new String(OPBase64URLHelper.decodeUrlString(challenge.getCustomData()));
                CustomDataResContext result = CustomDataResContext.fromJSON(decodedData);
                if (resultCode != 101200) {
                    if (result.getResultCode() != null && !result.getResultCode().isEmpty()
                            && result.getResultMsg() != null && !result.getResultMsg().isEmpty()) {
                        resultCode = Integer.valueOf(result.getResultCode());
                        resultMessage = result.getResultMsg();
                    }
                } else if (result.getResultDataByName("securetoken") != null) {
                    messageData.putString("securetoken", result.getResultDataByName("securetoken"));
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, "sendResult", e.getMessage());
            }
        }

        // The JSON web token and session key are handed out once and cleared, so a later result
        // does not repeat them.
        if (jsonWebToken != null && !jsonWebToken.isEmpty()) {
            messageData.putString("JsonWebToken", jsonWebToken);
            jsonWebToken = null;
        }
        if (sessionKey != null && !sessionKey.isEmpty()) {
            messageData.putString("sessionKey", sessionKey);
            sessionKey = null;
        }

        messageData.putInt("resultCode", resultCode);
        messageData.putString("", resultMessage);
        message.setData(messageData);

        // Per-request state is dropped before the handler sees the result.
        responseMessage = null;
        secretKey = null;
        resultHandler.sendMessage(message);
    }
}
