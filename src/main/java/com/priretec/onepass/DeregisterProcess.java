/*
 * Runs a UAF deregistration session on Android. startDeregistration builds a "Dereg" GetUAFRequest
 * from the account name, user name and facet ID, records the job's issue type, and posts the
 * request with asmCallback. When the authenticator result comes back, handleUafResult stores the
 * auth tokens and ASM response on the instance, and sendDeregResponse posts a ResponseDeregContext
 * with deregCallback. Results reach the caller as a Message on the handler given to the
 * constructor; sendResultMessage builds that Message and then drops the context reference. Many
 * values are read from and written to the static SessionState and AdditionalSPassResponseContext,
 * so the outcome depends on state held there.
 */
package com.priretec.onepass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.context.ResponseDeregContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class DeregisterProcess extends SessionParams {
    private static final String logTag = "OPDeregister";

    /**
     * Represents custom challenge.
     */
    CustomChallengeContext customChallenge;
    /**
     * Represents response message from authenticator.
     */
    private ResponseDataFromASMContext asmResponse;

    /**
     * applyAppendJob sets these and isCertJobReady compares them. They start as "" rather than
     * null, so a job entry with no issue info leaves issueType as the empty string.
     */
    private String jobType = "";
    private String issueType = "";
    /**
     * This class never assigns it, yet deregisterAuthenticators parses it, so another class in the
     * package must set it before that call.
     */
    String uafMessage = null;
    /**
     * sendResultMessage copies each of these into the result bundle only when it is non-empty and
     * then nulls it. Each value therefore goes out with at most one result message.
     */
    String jsonWebToken = null;
    String sessionKey = null;
    private String userName;

    private String accountName;

    /**
     * Every result Message is obtained from and sent to this handler, so it must be non-null
     * before any result or error is reported.
     */
    private Handler resultHandler;

    /**
     * The constructor sets this to null and startDeregistration assigns it. applyAppendJob,
     * prepareAdditionalInfo and createCustomChallenge dereference it, so they fail with a
     * NullPointerException if they run before a non-null job is stored.
     */
    InfoJob infoJob;

    /**
     * handleUafResult fills this only when the UAF error code is 0, and sendDeregResponse sends
     * it. On the error path it keeps its previous value, which is null on a fresh instance.
     */
    private String[] authTokens = null;

    /**
     * startDeregistration posts its request with this callback, and sendDeregResponse uses
     * deregCallback below. Both callbacks receive this instance, so they can reach its fields and
     * methods.
     */
    private IRaonHTTPCallback asmCallback = new UafOperationCallback(this);

    /**
     * Initialize handler
     */
    OPHandler handler2 = new AuthStepHandler(this);

    private IRaonHTTPCallback deregCallback = new AuthRequestCallback(this);

    /**
     * Only stores its arguments; no request is sent until startDeregistration is called.
     */
    DeregisterProcess(Context context, String account, String userName,
                      Handler msgHandler) {
        OnePassLogger.d(logTag, "OPDeregister", PatternAccuracyDescriptor.decodeXor(""));
        this.context = context;
        this.accountName = account;
        this.userName = userName;
        this.resultHandler = msgHandler;

        this.infoJob = null;
        this.authTokens = null;

        OnePassLogger.d(logTag, "OPDeregister", ErrorCode.decode(""));
    }

    /**
     * Applies the authenticators of the deregistration request to the local key manager.
     */
    final void deregisterAuthenticators() {
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        DeregisterAuthenticator[] deregAuthenticators = null;
        // Any failure while parsing or reading the message leaves deregAuthenticators null, and
        // the exception itself is discarded. The null branch below then only logs a warning and
        // deletes nothing.
        try {
            UAFMessage uafMessage = UAFMessage.fromJson(this.uafMessage);
            DeregistrationRequest deregRequest = new DeregistrationRequest();
            deregRequest.fromJSON(uafMessage.getUafProtocolMessage());
            deregAuthenticators = deregRequest.getAuthenticators();
        } catch (Exception e) {
        }
        if (deregAuthenticators == null) {
            OnePassLogger.w(logTag, ErrorCode.decode(""),
                    PatternAccuracyDescriptor.decodeXor(""));
        } else {
            OPBioAuthKeyManager keyStoreManager = OPBioAuthKeyManager
                    .getInstance(context);
            // Issues one deleteRecordFiltered call per listed authenticator, matched by AAID and
            // key ID. For example, two entries give two deletions, and a duplicate entry simply
            // repeats the same deletion.
            for (DeregisterAuthenticator auth : deregAuthenticators) {
                String aaid = auth.getAaid();
                String keyId = auth.getKeyID();
                keyStoreManager.deleteRecordFiltered(aaid, keyId);
            }
        }
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * Walks the append list in order and returns at the first entry whose job is p7Sign,
     * issueCert, revokeCert or updateCert, so later entries are never examined. A null list
     * changes nothing. Returning from inside the loop also skips the closing log call.
     */
    private void applyAppendJob() {
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));

        AppendJob[] appendList = infoJob.getAppendJobList();
        if (appendList != null) {
            for (AppendJob jobInfo : appendList) {
                OnePassLogger.i(logTag, ErrorCode.decode(""),
                        PatternAccuracyDescriptor.decodeXor("") + jobInfo.getJob());
                switch (jobInfo.getJob()) {
                    case "p7Sign":
                        this.jobType = "";
                        return;
                    case "issueCert":
                        this.jobType = "";
                        if (jobInfo.getIssueInfo() != null) {
                            // issueType is overwritten only when the entry carries issue info;
                            // otherwise it keeps the value it had before this call.
                            this.issueType = jobInfo.getIssueInfo().getIssueType();
                        }
                        return;
                    case "revokeCert":
                        AdditionalCertInfoContext[] certInfos = jobInfo.getCertInfo();
                        this.jobType = "";
                        if (certInfos != null && certInfos.length > 0) {
                            // Only the first cert info supplies the issue type. For example, with
                            // two cert infos the second one is ignored, and an empty array leaves
                            // issueType unchanged.
                            this.issueType = certInfos[0].getIssueType();
                        }
                        return;
                    case "updateCert":
                        this.jobType = "";
                        if (jobInfo.getIssueInfo() != null) {
                            this.issueType = jobInfo.getIssueInfo().getIssueType();
                        }
                        return;
                    default:
                        break;
                }
            }
        }
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * Fetch AAIDs and store them in the session state
     */
    final void storeAaids(String uafMessage) {
        // Copies the AAID of each authenticator into the session choices, keeping the request's
        // order. Any exception, including a null authenticator array or a parse failure, sets the
        // choices to null instead.
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        try {
            String uafProtocolMessage = UAFMessage.fromJson(uafMessage).getUafProtocolMessage();
            DeregistrationRequest deregRequest = new DeregistrationRequest();
            deregRequest.fromJSON(uafProtocolMessage);
            String[] aaids = new String[deregRequest.getAuthenticators().length];
            for (int index = 0; index < aaids.length; index++) {
                aaids[index] = deregRequest.getAuthenticators()[index].aaid;
            }
            SessionState.setChoices(aaids);
        } catch (Exception e) {
            OnePassLogger.e(logTag, ErrorCode.decode(""),
                    PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
            SessionState.setChoices(null);
        }
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * prepare additional info
     */
    final void prepareAdditionalInfo() {
        // Clearing the session's additional info first means that if a later step throws, the
        // session is left with null rather than with info from an earlier run.
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        // build additional info
        AdditionalInfoContext additionalInfo = new AdditionalInfoContext();
        // initialize
        SessionState.setAdditionalInfo((AdditionalInfoContext) null);
        // 추가 정보 구성
        AdditionalIssueInfoContext issueInfo = null;
        AdditionalCertInfoContext[] certInfo = null;
        String jobType = null;
        // Selects the first entry that is either p7Sign, or an issueCert or revokeCert whose
        // derived issue type is the empty string. Every other job name is skipped. For example, in
        // [issueCert with issue type "X", revokeCert with no cert info] the first entry is skipped
        // and the second is selected with jobIssueType "". A null issue type also fails the
        // empty-string test and is skipped.
        AppendJob[] appendList = infoJob.getAppendJobList();
        if (appendList != null) {
            for (AppendJob jobInfo : appendList) {
                String job = jobInfo.getJob();
                if (!"p7Sign".equals(job)) {
                    String jobIssueType = "";
                    if ("issueCert".equals(job)) {
                        if (jobInfo.getIssueInfo() != null) {
                            jobIssueType = jobInfo.getIssueInfo().getIssueType();
                        }
                    } else if ("revokeCert".equals(job)) {
                        if (jobInfo.getCertInfo() != null) {
                            AdditionalCertInfoContext[] certInfos = jobInfo
                                    .getCertInfo();
                            if (certInfos.length > 0) {
                                jobIssueType = certInfos[0].getIssueType();
                            }
                        }
                    } else {
                        continue;
                    }
                    if (!("".equals(jobIssueType))) {
                        continue;
                    }
                }
                // The custom challenge JSON is attached only when an entry is selected, and only
                // if createCustomChallenge or buildAuthResponse has set it.
                if (this.customChallenge != null) {
                    additionalInfo.setCustomChallenge(this.customChallenge
                            .toJSON());
                }
                certInfo = jobInfo.getCertInfo();
                issueInfo = jobInfo.getIssueInfo();
                jobType = jobInfo.getJob();
                break;
            }
        }
        // The selected cert info, issue info and job type are written only when the static app ID
        // is non-empty. Otherwise they are dropped and only an info line is logged.
        if (AdditionalSPassResponseContext.getAppId() != null
                && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            additionalInfo.setServiceAppId(AdditionalSPassResponseContext
                    .getAppId());
            additionalInfo.setServiceUserId(SessionState.getMessage());
            // The event ID and the trId set below both come from SessionState.getHeader().
            additionalInfo.setServiceEventId(SessionState.getHeader());
            additionalInfo.setCertInfoContext(certInfo);
            additionalInfo.setIssueInfoContext(issueInfo);
            additionalInfo.setJobType(jobType);
        } else {
            OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode(""));
        }
        // These fields are set whether or not a job entry was selected or an app ID exists.
        additionalInfo.setDeviceId(OPDeviceManager.getDeviceID(this.context));
        additionalInfo.setTrId(SessionState.getHeader());
        additionalInfo.setAvlblTime(SessionState.getSessionToken());
        additionalInfo.setJob(this.infoJob.getJob());
        additionalInfo.setPackageNm(SessionState.getTitle());
        additionalInfo.setServiceURL(ServerConfig.getDeviceBizUrl());
        additionalInfo.setOnScreen(SessionState.getAaidList());
        SessionState.setAdditionalInfo(additionalInfo);
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
    }


    /**
     * Build AdditionalSPlassResponseContext
     */
    private AdditionalSPassResponseContext buildAuthResponse() {
        // Returns null when the session holds no extras. Otherwise it builds a response holding
        // the auth token array from the extras.
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));

        // 인증결과가 담겨온 데이터를 확보
        BaseBundle extras = SessionState.getExtras();
        if (extras == null) {
            OnePassLogger.w(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode(""));
            OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
            return null;
        }

        AdditionalSPassResponseContext context = new AdditionalSPassResponseContext();
        context.setAuthToken(extras
                .getStringArray(PatternAccuracyDescriptor.decodeXor("")));
        // CL 사용시 인증결과가 담겨온 데이터에서 result 확보
        if (this.isCertJobReady()) {
            String clResultContext = extras
                    .getString(ErrorCode.decode(""));
            if (null != clResultContext && !clResultContext.isEmpty()) {
                OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""),
                        ErrorCode.decode(""));
                this.customChallenge = CustomChallengeContext
                        .fromJSON(clResultContext);
            }
        }

        // initialize extras
        SessionState.setExtras(null);
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        return context;
    }

    /**
     * Create Custom Challenge
     */
    final CustomChallengeContext createCustomChallenge(final String uafMessage) throws com.priretec.onepass.common.error.OPException {
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        // With no append jobs there is nothing to embed, so callers receive null instead of a
        // challenge.
        if (this.infoJob.getAppendJobList() == null || this.infoJob.getAppendJobList().length < 1) {
            OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode(""));
            return null;
        }
        /** parsing challenge parameter */
        String challenge = null;
        try {
            String uafProtocolMessage = UAFMessage.fromJson(uafMessage).getUafProtocolMessage();
            // The message is parsed as a RegistrationRequest to read its challenge. Any parse
            // failure falls back to an empty server challenge rather than aborting.
            RegistrationRequest regRequest = new RegistrationRequest();
            regRequest.fromJSON(uafProtocolMessage);
            challenge = regRequest.getChallenge();
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode("") + e.getMessage());
            challenge = "";
        }

        /** build challenge string */
        CustomChallengeContext context = new CustomChallengeContext();
        context.setServerChallenge(challenge);
        Bundle customSourceBundle = new Bundle();
        // The bundle carries this.extraData into CustomDataBuilder.buildCommands together with the
        // job and the Android context. The result becomes the challenge's custom data.
        customSourceBundle.putString(PatternAccuracyDescriptor.decodeXor(""), this.extraData);
        context.setCustomData(CustomDataBuilder.buildCommands(this.infoJob, this.context, customSourceBundle));
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        return context;
    }

    /**
     * build Registration process's challenge
     */
    String buildRegistrationResponse(String orgUafMessage,
                                             byte[] challenge) {
        // Replaces the challenge inside the original registration request and re-serialises it. On
        // any failure it returns "" rather than null.
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        String modifiedMessage = "";
        try {
            // decode UAF protocol
            String uafProtocolMessage = UAFMessage.fromJson(orgUafMessage)
                    .getUafProtocolMessage();
            // build RegistrationRequest to add challenge into registration
            // request
            RegistrationRequest regRequest = new RegistrationRequest();
            regRequest.fromJSON(uafProtocolMessage);
            // set challenge
            regRequest.setChallenge(challenge);
            // make registration successful challenge
            UAFMessage uafMsg = new UAFMessage();
            uafMsg.setUafProtocolMessage(regRequest.toJSON());
            modifiedMessage = uafMsg.toJson();
        } catch (Exception e) {
            OnePassLogger.e(logTag, ErrorCode.decode(""),
                    PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
        }
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        return modifiedMessage;
    }

    /**
     * Release the context reference
     */
    private void clearContext() {
        // After this runs, methods that use this.context, such as deregisterAuthenticators,
        // prepareAdditionalInfo and startDeregistration, need setContext to be called again.
        this.context = null;
    }

    /**
     * Report Error Messages
     */
    void reportError(int errorCode, String errorMsg) {
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode("")
                + errorCode);
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode("")
                + errorMsg);
        // A null result means sendResultMessage never applies a custom-data override to this
        // error.
        sendResultMessage(errorCode, errorMsg, null);
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
    }

    /**
     * Send Result Message to Caller
     */
    void sendResultMessage(int resultCode, String resultMsg, Object result) {
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        OnePassLogger.i(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor("") + resultCode);
        OnePassLogger.i(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor("") + resultMsg);

        // CL 결과추출
        CustomChallengeContext clResultContext = null;
        // instanceof is already false for null, so only a CustomChallengeContext is picked up
        // here.
        if (result != null && result instanceof CustomChallengeContext) {
            clResultContext = (CustomChallengeContext) result;
        }

        String returnCode = null;
        String returnMsg = null;

        Message message = this.resultHandler.obtainMessage();
        Bundle resultBundle = new Bundle();

        // For any code other than 101200, the Base64URL custom data of the challenge is decoded
        // into a CustomDataResContext. When both its code and its message are non-empty, they
        // replace resultCode and resultMsg. For example, a 206000 with custom data holding code
        // "0" and a non-empty message is delivered as 0. A non-numeric code makes Integer.valueOf
        // throw before anything is put in the bundle, and the exception is logged with the
        // original values kept.
        if (resultCode != 101200 && null != clResultContext) {
            try {
                new String(
                        OPBase64URLHelper.decodeUrlString(clResultContext.getCustomData()), "UTF-8");
                CustomDataResContext dataRetContext = CustomDataResContext.fromJSON(new String(
                        OPBase64URLHelper.decodeUrlString(clResultContext.getCustomData())));
                returnCode = dataRetContext.getResultCode();
                returnMsg = dataRetContext.getResultMsg();

                OnePassLogger.i(logTag, ErrorCode.decode(""),
                        PatternAccuracyDescriptor.decodeXor("") + returnCode);
                OnePassLogger.i(logTag, ErrorCode.decode(""),
                        PatternAccuracyDescriptor.decodeXor("") + returnMsg);

                if (returnCode != null && !returnCode.isEmpty() && returnMsg != null
                        && !returnMsg.isEmpty()) {
                    resultBundle.putInt(ErrorCode.decode(""),
                            Integer.valueOf(dataRetContext.getResultCode()));
                    resultBundle.putString(PatternAccuracyDescriptor.decodeXor(""),
                            dataRetContext.getResultMsg());
                    resultCode = Integer.valueOf(returnCode);
                    resultMsg = returnMsg;
                }
            } catch (Exception e) {
                OnePassLogger.e(logTag, ErrorCode.decode(""),
                        PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
            }
        }

        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            resultBundle.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            resultBundle.putString("sessionKey", this.sessionKey);
            this.sessionKey = null;
        }

        // set operation type
        resultBundle.putString(ErrorCode.decode(""), "Dereg");
        // deliver result
        resultBundle.putInt("resultCode", resultCode);
        resultBundle.putString(PatternAccuracyDescriptor.decodeXor(""), resultMsg);
        message.setData(resultBundle);

        // send message
        this.resultHandler.sendMessage(message);
        // initialize
        this.clearContext();
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * True for p7Sign with any issueType, and for issueCert, revokeCert or updateCert only when
     * issueType is the empty string. For example, revokeCert with issueType "" gives true, while
     * revokeCert with a non-empty issue type, or any other job, gives false.
     */
    private boolean isCertJobReady() {
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));

        if (("p7Sign".equals(this.jobType))
                || ("issueCert".equals(this.jobType) && ("".equals(this.issueType)))
                || ("revokeCert".equals(this.jobType) && ("".equals(this.issueType)))
                || ("updateCert".equals(this.jobType) && ("".equals(this.issueType)))) {
            OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
            return true;
        } else {
            OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
            return false;
        }
    }

    /**
     * Check whether a required class can be loaded
     */
    final boolean isLibraryAvailable(Context context) {
        // Reports availability by trying Class.forName. Any Exception, such as
        // ClassNotFoundException, is logged and yields false.
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
        try {
            Class.forName(ErrorCode.decode(""));
        } catch (Exception e) {
            OnePassLogger.e(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode("") + e.getMessage());
            OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
            return false;
        }
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        return true;
    }

    /**
     * send deregistration response
     */
    public void sendDeregResponse(String resultCode) {
        // An empty resultCode marks success, as handleUafResult passes ""; any other value is the
        // UAF error code as a string. The auth tokens sent are whatever handleUafResult stored and
        // may be null.
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode("") + resultCode);

        // build dereg response
        ResponseDeregContext responseContext = new ResponseDeregContext();
        // set transaction ID
        responseContext.setTrId(SessionState.getHeader());
        // set result code
        responseContext.setResultCode(resultCode);

        // set spass result
        AdditionalSPassResponseContext spassResult = new AdditionalSPassResponseContext();
        // set auth token
        spassResult.setAuthToken(this.authTokens);

        responseContext.setSpass(spassResult);
        // The reply to this post goes to deregCallback rather than being handled here.
        RaonHttpRequest.response(ServerConfig.getDeviceBizUrl(),
                2,
                responseContext.toJSON(),
                this.deregCallback);
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Acts only on request code 3503 with RESULT_OK; anything else is reported to the caller as
     * 206000. Within that, a bundle whose UAFIntentType is not UAF_OPERATION_RESULT is ignored
     * with no response sent. Any exception, such as one from a null bundle, is only logged, and no
     * result message reaches the caller in that case.
     */
    public void handleUafResult(int requestCode, int resultCode, Bundle data) {
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        // process result
        if (requestCode == 3503
                && resultCode == Activity.RESULT_OK) {
            try {
                if ("UAF_OPERATION_RESULT".equalsIgnoreCase(data
                        .getString("UAFIntentType"))) {
                    int uafResultCode = data.getInt("errorCode");
                    String errorCode;
                    // check error code
                    if (uafResultCode != 0) {
                        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""),
                                ErrorCode.decode("") + uafResultCode);
                        errorCode = String.valueOf(uafResultCode);
                    } else {
                        authTokens = data
                                .getStringArray(PatternAccuracyDescriptor.decodeXor(""));
                        String asmResp = data
                                .getString(ErrorCode.decode(""));
                        // The ASM response is parsed only when present; otherwise asmResponse
                        // keeps its earlier value.
                        if (null != asmResp) {
                            ResponseDataFromASMContext asmResContext = ResponseDataFromASMContext
                                    .fromJSON(asmResp);
                            this.asmResponse = asmResContext;
                        }
                        errorCode = "";
                    }
                    sendDeregResponse(errorCode);
                }
            } catch (Exception e) {
                OnePassLogger.e(logTag, PatternAccuracyDescriptor.decodeXor(""),
                        ErrorCode.decode("") + e.getMessage());
            }
        } else {
            reportError(206000, null);
        }
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
    }

    /**
     * 컨텍스트 지정
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * start Deregistration process
     */
    public void startDeregistration(InfoJob infoJob) {
        // The facet ID is computed from the package, so NameNotFoundException is reported as
        // 206024 and the method returns before infoJob is stored or any request is sent.
        OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
        String requestMessage = "";
        try {
            // build GetUAFRequest
            GetUAFRequest gReq = new GetUAFRequest();
            gReq.setOp("Dereg");
            UAFContext msgContext = new UAFContext();
            msgContext.getRpc().setAccountName(this.accountName);
            msgContext.getRpc().setUserName(this.userName);
            msgContext.getRpc().setFacetId(UAFFacetID.computeFacetId(this.context));
            gReq.setContext(msgContext.toJson());
            requestMessage = gReq.toJSON();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(logTag, PatternAccuracyDescriptor.decodeXor(""),
                    ErrorCode.decode("") + e.getMessage());
            reportError(206024, e.getMessage());
            OnePassLogger.d(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode(""));
            return;
        }

        // infoJob must be stored before applyAppendJob runs, because that method reads the append
        // list from it. A null argument therefore throws there.
        this.infoJob = infoJob;
        this.applyAppendJob();
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode("") + this.jobType);
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), ErrorCode.decode("") + this.issueType);
        OnePassLogger.i(logTag, PatternAccuracyDescriptor.decodeXor(""), "");

        // The request is posted asynchronously. Its reply arrives at asmCallback, and this method
        // returns without waiting for it.
        RaonHttpRequest.response(ServerConfig.getUafRequestUrl(),
                1, requestMessage, this.asmCallback);
        OnePassLogger.d(logTag, ErrorCode.decode(""), PatternAccuracyDescriptor.decodeXor(""));
    }
}
