/*
 * Runs one FIDO UAF registration session. start builds a "Reg" request context (app id, package
 * name, facet id), stores the InfoJob, selects the job with resolveJob and posts the request
 * through registerCallback. The authenticator's answer comes back to handleResult under request
 * code 3501. handleResult stores the response JSON, auth tokens and ASM response data, then starts
 * a certificate issue or update through bioCertHandler or calls sendResponse directly.
 * sendResponse adds the optional tokens, bio certificate and custom challenge before posting
 * through callback. Results are reported by finish, which sends a Bundle to resultHandler and
 * clears session state, so start must run before the other methods use selectedJob and issueType.
 */
package com.priretec.onepass;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomDataResContext;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.GetUAFRequest;
import com.priretec.onepass.fido.uaf.application.SendUAFResponse;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.lang.reflect.Method;

/**
 * The context field that this class sets, reads through super.context and clears in clearState
 * belongs to SessionParams, as does extraData.
 */
public class OPRegisterProcess extends SessionParams{

    private static final String TAG = "OPRegister";

    /**
     * Passed as the request code to the certificate manager's issue call, so replies reaching
     * bioCertHandler carry 1000 for issuing.
     */
    public static final int ISSUE_REQUEST_CODE             = 1000;
    /**
     * Passed to OPBioCertManager.update, so replies carry 1001 for updating, distinct from
     * ISSUE_REQUEST_CODE.
     */
    public static final int UPDATE_REQUEST_CODE            = 1001;

    /**
     * Set by resolveJob from the first recognised append job. While empty, every job-name
     * comparison elsewhere is false.
     */
    String selectedJob = "";
    /**
     * Issue type of the selected job. It stays empty when the job carries no issue or cert info.
     * isCustomChallengeNeeded treats an empty value as the default case for issueCert, revokeCert
     * and updateCert.
     */
    String issueType   = "";

    /**
     * Handed to the result handler once by finish and then nulled, so a later finish will not
     * resend it.
     */
    String jsonWebToken = null;
    String sessionKey = null;

    /**
     * Filled from the ASM response data in sendResponse. finish encodes it into the result Bundle
     * and then passes it to OPByteUtils.initByteArray.
     */
    byte[] certificate = null;

    private String appId;
    private String packageName;
    /**
     * Auth token array taken from the authenticator result Bundle in handleResult. sendResponse
     * attaches it only when it is non-null and non-empty.
     */
    private String[] authTokens = null;
    /**
     * Parsed from the authenticator result Bundle in handleResult. sendResponse reads it in the
     * certificate and custom-challenge branches, so those branches depend on handleResult having
     * set it first.
     */
    private ResponseDataFromASMContext responseData;

    /**
     * Set by start before resolveJob runs. resolveJob, prepareContext and createCustomChallenge
     * all read its append job list.
     */
    InfoJob infoJob;
    CustomChallengeContext customChallenge;
    /**
     * Raw registration response JSON saved by handleResult. requestIssueCert parses its first
     * assertion later, and clearState nulls it.
     */
    String responseJson;

    private Handler resultHandler = null;


    /**
     * Each callback and handler object is built with a reference to this instance, so it can call
     * back into the session methods.
     */
    private IRaonHTTPCallback registerCallback = new RegisterCallback(this);
    OPHandler messageHandler = new RegisterMessageHandler(this);
    private IRaonHTTPCallback callback = new OPRegisterCallback(this);
    OPHandler bioCertHandler = new BioCertRegisterHandler(this);


    /**
     * Package-private. The caller supplies the Handler that finish posts every result Message to.
     */
    OPRegisterProcess(Context context, String appId, String packageName, Handler resultHandler) {
        this.context = context;
        this.appId = appId;
        this.packageName = packageName;
        this.resultHandler = resultHandler;
        authTokens = null;
    }

    //Picks the first known append job and remembers its issue type
    private void resolveJob() {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

        // A null job list leaves selectedJob and issueType unchanged, which are empty on a fresh
        // instance.
        AppendJob[] jobList = infoJob.getAppendJobList();
        if (jobList == null) {
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
            return;
        }

        // Only the first entry whose job name matches one of the five cases counts. For example,
        // with entries "other", "issueCert" (issue type X) and "p7Sign", the result is issueCert
        // with issueType X.
        for (AppendJob job : jobList) {
            OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(job.getJob()).toString());

            switch (job.getJob()) {
                case "p7Sign":
                    selectedJob = "p7Sign";
                    return;
                case "issueCert":
                    selectedJob = "issueCert";
                    // Without issue info, issueType keeps its earlier value rather than being
                    // reset.
                    if (job.getIssueInfo() != null) {
                        issueType = job.getIssueInfo().getIssueType();
                    }
                    return;
                case "revokeCert":
                    selectedJob = "revokeCert";
                    // revokeCert has no issue info of its own, so its issue type comes from the
                    // first cert info entry when that array is non-empty.
                    AdditionalCertInfoContext[] certInfo = job.getCertInfo();
                    if (certInfo != null && certInfo.length > 0) {
                        issueType = certInfo[0].getIssueType();
                    }
                    return;
                case "updateCert":
                    selectedJob = "updateCert";
                    if (job.getIssueInfo() != null) {
                        issueType = job.getIssueInfo().getIssueType();
                    }
                    return;
                case "bioTokenSelect":
                    selectedJob = "bioTokenSelect";
                    return;
            }
        }
        // Reached only when no entry matched, leaving selectedJob as it was.
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }

    //Parses the registration request and stores the AAID list of its policy
    final void parseAaidChoices(String jsonMessage) {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        try {
            String protocolMessage = UAFMessage.fromJson(jsonMessage).getUafProtocolMessage();
            RegistrationRequest reg = new RegistrationRequest();
            reg.fromJSON(protocolMessage);
            // Stores the AAID list from the registration policy in SessionState. Any parse or null
            // failure in this chain lands in the catch below.
            String[] aaids = reg.getPolicy().getAaidList();
            SessionState.setChoices(aaids);
        }
        catch (Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(e.getMessage()).toString());
            // Clearing the choices on failure keeps an earlier session's AAID list from being
            // used.
            SessionState.setChoices((String[]) null);
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }

    /**
     * Builds an AdditionalInfoContext from the first suitable append job, the custom challenge and
     * values held in SessionState, and publishes it through SessionState.setAdditionalInfo. The
     * old value is cleared first, so an exception partway leaves null rather than stale data.
     */
    final void prepareContext() {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

        AdditionalInfoContext additionalInfoContext   = new AdditionalInfoContext();

        SessionState.setAdditionalInfo((AdditionalInfoContext)null);

        String job = null;
        AdditionalCertInfoContext[] certInfo                = null;
        AdditionalIssueInfoContext issueInfo               = null;

        AppendJob[] jobList = infoJob.getAppendJobList();
        if (jobList != null) {
            // A p7Sign entry is always taken. issueCert and revokeCert entries are taken only when
            // their issue type is empty or equals a decoded constant. All other entries are
            // skipped. The loop stops at the first entry taken.
            for (AppendJob associatedAuthTokenKey : jobList) {
                String jobName = associatedAuthTokenKey.getJob();
                // This local shadows the issueType field and restarts as empty for each entry. In
                // the p7Sign branch it is still empty when tested, so that branch always sets the
                // custom challenge and service app id.
                String issueType = "";

                if ("p7Sign".equals(jobName)) {

                    if ("".equals(issueType)) {
                        if (customChallenge != null) {
                            additionalInfoContext.setCustomChallenge(customChallenge.toJSON());
                        }
                        additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
                    }
                    certInfo = associatedAuthTokenKey.getCertInfo();
                    issueInfo = associatedAuthTokenKey.getIssueInfo();
                    job = associatedAuthTokenKey.getJob();
                    break;

                } else if ("issueCert".equals(jobName)) {
                    if (associatedAuthTokenKey.getIssueInfo() != null) {
                        issueType = associatedAuthTokenKey.getIssueInfo().getIssueType();
                    }

                    // The custom challenge and service app id are added only for an empty issue
                    // type. The decoded-constant type still selects the entry but without those
                    // two values.
                    if ("".equals(issueType) || UAFProcessor.decodeXor("").equals(issueType)) {
                        if ("".equals(issueType)) {
                            if (customChallenge != null) {
                                additionalInfoContext.setCustomChallenge(customChallenge.toJSON());
                            }
                            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
                        }
                        certInfo = associatedAuthTokenKey.getCertInfo();
                        issueInfo = associatedAuthTokenKey.getIssueInfo();
                        job = associatedAuthTokenKey.getJob();
                        break;
                    }

                } else if ("revokeCert".equals(jobName)) {
                    // Like resolveJob, revokeCert takes its issue type from the first cert info
                    // element, and only when the array is non-empty.
                    if (associatedAuthTokenKey.getCertInfo() != null) {
                        AdditionalCertInfoContext[] _certInfo = associatedAuthTokenKey.getCertInfo();
                        if (_certInfo.length > 0) {
                            issueType = _certInfo[0].getIssueType();

                        }
                    }

                    if ("".equals(issueType) || StatusReport.decodeXor("").equals(issueType)) {
                        if ("".equals(issueType)) {
                            if (customChallenge != null) {
                                additionalInfoContext.setCustomChallenge(customChallenge.toJSON());
                            }
                            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
                        }
                        certInfo = associatedAuthTokenKey.getCertInfo();
                        issueInfo = associatedAuthTokenKey.getIssueInfo();
                        job = associatedAuthTokenKey.getJob();
                        break;
                    }
                }
            }
        }

        // A non-empty service app id also sets the service event id from the session header.
        // Otherwise neither is set here, though the loop may already have set the service app id.
        if (AdditionalSPassResponseContext.getAppId() != null && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            additionalInfoContext.setServiceEventId(SessionState.getHeader());
        } else {
            OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        }

        additionalInfoContext.setDeviceId(OPDeviceManager.getDeviceID(context));
        additionalInfoContext.setTrId(SessionState.getHeader());
        additionalInfoContext.setJob(infoJob.getJob());
        additionalInfoContext.setPackageNm(SessionState.getTitle());
        additionalInfoContext.setServiceURL(ServerConfig.getDeviceBizUrl());

        // issueInfo, certInfo and job stay null when no entry was taken, so the context then
        // carries no job-specific data.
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
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }


    /**
     * Issues a certificate for the current issueType from the saved registration response. It
     * looks up the authenticator by the first assertion's raw data and maps its verification type
     * to a positive auth type. The issue is then started with the decrypted pending key data, and
     * the outcome arrives at bioCertHandler with ISSUE_REQUEST_CODE.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert", UAFProcessor.decodeXor(""));

        try {
            OPCertManagerHelper manager = OPCertManagerHelper.getInstance(issueType, context);

            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(context);

            // This local shadows the authTokens field. It holds the raw assertion at index 0 and
            // the encoded signed data at index 1, as returned by extractAssertionData.
            String[] authTokens = extractAssertionData(responseJson);
            AuthenticatorVendorInfo info = SessionState.getAuthenticatorTypes().getAuthenticatorInfo(authTokens[0]);
            if (info == null) {
                finish(206087, StatusReport.decodeXor(""));
                OnePassLogger.d(TAG, "requestIssueCert", UAFProcessor.decodeXor(""));
                return;
            }

            // A mapped value of zero or less means the verification type is unsupported, and the
            // session ends with 206088. An unknown authenticator ends it earlier with 206087.
            int authType = RaonUtil.mapCodeToValue(info.verificationType);
            if (authType <= 0) {
                finish(206088, StatusReport.decodeXor(""));
                OnePassLogger.d(TAG, "requestIssueCert", UAFProcessor.decodeXor(""));
                return;
            }

            manager.setOIDInfo(authType, info.verificationNm);
            manager.issue(keyManager.decryptPendingData(), bioCertHandler, ISSUE_REQUEST_CODE);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", (new StringBuilder()).insert(0, StatusReport.decodeXor("")).append(e.getMessage()).toString());
            // Any OPException from the managers ends the session with that exception's code and
            // message.
            finish(e.getCode(), e.getMessage());
        }
        OnePassLogger.d(TAG, "requestIssueCert", UAFProcessor.decodeXor(""));
    }

    private boolean isCustomChallengeNeeded() {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

        boolean result = false;
        // && binds tighter than ||. So p7Sign always needs a custom challenge, and issueCert,
        // revokeCert and updateCert need one only with an empty issueType. For example, updateCert
        // with issueType X gives false.
        if ("p7Sign".equals(selectedJob) || "issueCert".equals(selectedJob) && "".equals(issueType) || "revokeCert".equals(selectedJob) && "".equals(issueType) || "updateCert".equals(selectedJob) && "".equals(issueType)) {
            result = true;
        }

        if (result) {
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        } else {
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        }
        return result;
    }

    //Reads the auth tokens and, if needed, the custom challenge from the stored extras
    private AdditionalSPassResponseContext readAuthTokens() {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        AdditionalSPassResponseContext additionalSPassResponseContext = null;
        // Without stored extras, null is returned and no custom challenge is loaded.
        BaseBundle extra = SessionState.getExtras();
        if (extra == null) {
            OnePassLogger.w(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
            OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
            return additionalSPassResponseContext;
        }
        additionalSPassResponseContext = new AdditionalSPassResponseContext();
        String[] authTokens = extra.getStringArray(StatusReport.decodeXor(""));
        additionalSPassResponseContext.setAuthToken(authTokens);

        // isCustomChallengeNeeded depends on selectedJob and issueType, so resolveJob must have
        // run before this method.
        if (isCustomChallengeNeeded()) {
            String customChallengeJson = extra.getString(UAFProcessor.decodeXor(""));
            if (customChallengeJson != null && !customChallengeJson.isEmpty()) {
                OnePassLogger.i(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
                customChallenge = CustomChallengeContext.fromJSON(customChallengeJson);
            }
        }
        // Extras are cleared after reading, so they are consumed once and a later call returns
        // null.
        SessionState.setExtras((Bundle) null);
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
        return additionalSPassResponseContext;
    }

    //It's creating custom challenge
    final CustomChallengeContext createCustomChallenge(String jsonMessage) throws OPException {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

        CustomChallengeContext customChallenge = null;
        String serverChallenge = "";
        if (infoJob.getAppendJobList() != null && infoJob.getAppendJobList().length > 0) {
            try {
                String protocolMessage = UAFMessage.fromJson(jsonMessage).getUafProtocolMessage();
                RegistrationRequest reg = new RegistrationRequest();
                reg.fromJSON(protocolMessage);
                serverChallenge = reg.getChallenge();
            } catch (Exception e) {
                OnePassLogger.e(TAG, UAFProcessor.decodeXor(""), (new StringBuilder()).insert(0, StatusReport.decodeXor("")).append(e.getMessage()).toString());
            }
            customChallenge = new CustomChallengeContext();
            customChallenge.setServerChallenge(serverChallenge);
            Bundle extra = new Bundle();
            extra.putString(UAFProcessor.decodeXor(""), extraData);
            String customData = CustomDataBuilder.buildCommands(infoJob, context, extra);
            customChallenge.setCustomData(customData);
            OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
        } else {
            OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        }
        return customChallenge;
    }


    /**
     * Re-parses the registration request, replaces its challenge with the given bytes and re-wraps
     * it as a UAFMessage. Any failure is logged and an empty string is returned, so callers must
     * treat empty as failure.
     */
    String buildRegistrationMessage(String jsonMessage, byte[] challenge) {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        String uafMessage = "";
        try {
            String protocolMessage = UAFMessage.fromJson(jsonMessage).getUafProtocolMessage();
            RegistrationRequest reg = new RegistrationRequest();
            reg.fromJSON(protocolMessage);
            reg.setChallenge(challenge);
            UAFMessage message = new UAFMessage();
            message.setUafProtocolMessage(reg.toJSON());
            uafMessage = message.toJson();
        } catch (Exception e) {
            OnePassLogger.e(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
        return uafMessage;
    }

    /**
     * Called by finish just before the result is posted. The certificate reference itself is kept
     * after being passed to initByteArray.
     */
    private void clearState() {
        context = null;
        responseJson = null;
        OPByteUtils.initByteArray(certificate);
    }

    //Reports the result to the result handler
    void finish(int resultCode, String resultMessage) {
        finish(resultCode, resultMessage, null);
    }

    /**
     * customObject is only used when it is a CustomChallengeContext. Unless resultCode is 101200,
     * that challenge's base64url custom data is decoded as JSON, and a non-empty result code and
     * message pair replaces the caller's values. For example, finish(206000, msg, challenge) with
     * custom data code "3000" posts resultCode 3000.
     */
    void finish(int resultCode, String resultMessage, Object customObject) {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        OnePassLogger.i(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(resultCode).toString());
        OnePassLogger.i(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(resultMessage).toString());

        CustomChallengeContext customChallenge;
        if (customObject != null && customObject instanceof CustomChallengeContext) {
            customChallenge = (CustomChallengeContext)customObject;
        } else {
            customChallenge = null;
        }

        Message message = resultHandler.obtainMessage();
        Bundle messageData = new Bundle();
        // A non-numeric result code makes Integer.valueOf throw before anything is stored. The
        // catch then keeps the caller's code and message.
        if (resultCode != 101200 && customChallenge != null) {
            try {
                String customChallengeCustomData = customChallenge.getCustomData();
                String decodedData = new String(OPBase64URLHelper.decodeUrlString(customChallengeCustomData));
                CustomDataResContext ads = CustomDataResContext.fromJSON(decodedData);
                String adsResultCode = ads.getResultCode();
                String adsResultMessage = ads.getResultMsg();

                OnePassLogger.i(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(adsResultCode).toString());
                OnePassLogger.i(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(adsResultMessage).toString());

                if (adsResultCode != null && !adsResultCode.isEmpty() && adsResultMessage != null && !adsResultMessage.isEmpty()) {
                    messageData.putInt(StatusReport.decodeXor(""), Integer.valueOf(ads.getResultCode()));
                    messageData.putString(UAFProcessor.decodeXor(""), ads.getResultMsg());
                    resultCode = Integer.valueOf(adsResultCode);
                    resultMessage = adsResultMessage;
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
            }
        }

        // The token and session key are each forwarded once, then nulled so a second finish will
        // not repeat them.
        if (jsonWebToken != null && !jsonWebToken.isEmpty()) {
            messageData.putString("JsonWebToken", jsonWebToken);
            jsonWebToken = null;
        }

        if (sessionKey != null && !sessionKey.isEmpty()) {
            messageData.putString("sessionKey", sessionKey);
            sessionKey = null;
        }

        if (certificate != null) {
            OnePassLogger.i(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
            OnePassLogger.i(TAG, StatusReport.decodeXor(""), OPBase64URLHelper.encodeUrlToString(certificate));

            // Flag 2 is Base64.NO_WRAP, so the encoded certificate has no line breaks.
            messageData.putString("", Base64.encodeToString(certificate, 2));

            messageData.putString("", RaonUtil.decodeBytes(certificate));
            OPByteUtils.initByteArray(certificate);
        }

        // The operation tag "Reg" and the final result code and message are written last, after
        // any override from the custom challenge data.
        messageData.putString(UAFProcessor.decodeXor(""), "Reg");
        messageData.putInt("resultCode", resultCode);
        messageData.putString(StatusReport.decodeXor(""), resultMessage);
        message.setData(messageData);
        // State is cleared before posting. The Message already holds its own Bundle, and delivery
        // on the handler's thread happens later.
        clearState();
        resultHandler.sendMessage(message);
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }

    //Calls a reflectively loaded static method once per item with (value, item)
    void invokeReflective(String value, String[] items) {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        // Null or empty input returns at once, without the closing log line.
        if (items == null || items.length <= 0) {
            return;
        }
        try {
            Class<?> targetClass = Class.forName(UAFProcessor.decodeXor(""));
            Method targetMethod = targetClass.getMethod(StatusReport.decodeXor(""), String.class, String.class);
            if (targetMethod != null) {
                String[] names = items;
                int count = items.length;

                for(int index = 0; index < count; ++index) {
                    String item = names[index];
                    // The method is looked up with two String parameters and called with the Class
                    // object as receiver, which is ignored for a static method. An exception on
                    // any item stops the remaining items.
                    targetMethod.invoke(targetClass, value, item);
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.decodeXor(""), (new StringBuilder()).insert(0, StatusReport.decodeXor("")).append(e.getMessage()).toString());
        }

        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }

    //Checks whether the selected job is an "issueCert" request of a given issue type
    private boolean isIssueCertRequest() {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        boolean isIssueCertReq	= false;
        // True only when selectedJob is issueCert and issueType equals one decoded constant. An
        // empty issueType gives false.
        if ("issueCert".equals(selectedJob) && StatusReport.decodeXor("").equals(issueType)) {
            isIssueCertReq = true;
        }

        if (isIssueCertReq) {
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        } else {
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        }
        return isIssueCertReq;
    }

    /**
     * Parses the registration response and uses only its first assertion. Returns the raw
     * assertion and the encoded signed data, or null after logging if any step fails, including an
     * empty assertion list.
     */
    final String[] extractAssertionData(String jsonMessage) {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        String[] assertionInfo = null;
        try {
            String protocolMessage = UAFMessage.fromJson(jsonMessage).getUafProtocolMessage();
            RegistrationResponse response = new RegistrationResponse();
            response.fromJSON(protocolMessage);
            AuthenticatorRegistrationAssertion assertion = (AuthenticatorRegistrationAssertion)response.getAssertions().get(0);
            assertion.parseAssertion();
            assertionInfo = new String[2];
            assertionInfo[0] = assertion.getRawAssertion();
            assertionInfo[1] = assertion.getEncodedSignedData();
        } catch (Exception e) {
            OnePassLogger.e(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
        }
        return assertionInfo;
    }


    /**
     * Unlike requestIssueCert, the manager here does not depend on issueType. The decrypted
     * pending key data goes to update, and the outcome arrives at bioCertHandler with
     * UPDATE_REQUEST_CODE.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert", StatusReport.decodeXor(""));

        try {
            OPBioCertManager manager = OPBioCertManager.getInstance(context);
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(context);
            manager.update(keyManager.decryptPendingData(), bioCertHandler, UPDATE_REQUEST_CODE);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestUpdateCert", (new StringBuilder()).insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
            finish(e.getCode(), e.getMessage());
        }
        OnePassLogger.d(TAG, "requestUpdateCert", StatusReport.decodeXor(""));
    }

    /**
     * Only request code 3501 is handled, and other codes just log. A result of -1
     * (Activity.RESULT_OK) is processed. Any other result ends the session with 206000 and a null
     * message.
     */
    public void handleResult(int requestCode, int resultCode, Bundle bundle) {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(requestCode).toString());
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(resultCode).toString());
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(bundle).toString());

        switch (requestCode) {
            case 3501:
                if (resultCode == -1) {
                    try {
                        String identifier = bundle.getString("UAFIntentType");
                        // Only a UAF_OPERATION_RESULT intent, matched without regard to case,
                        // continues. A non-zero errorCode ends the session with that code.
                        if ("UAF_OPERATION_RESULT".equalsIgnoreCase(identifier)) {

                            int errorCode = bundle.getInt("errorCode");
                            if (errorCode != 0) {
                                finish(errorCode, UAFProcessor.decodeXor(""));
                                OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
                                return;
                            }

                            String Json = bundle.getString("message");
                            // A missing message skips all further work without calling finish.
                            // Exceptions here, including a null bundle, are only logged.
                            if (Json != null) {

                                String[] authTokenKey = bundle.getStringArray(StatusReport.decodeXor(""));
                                authTokens = authTokenKey;


                                String newCustomChallenge = bundle.getString(UAFProcessor.decodeXor(""));
                                if (newCustomChallenge != null) {
                                    responseData = ResponseDataFromASMContext.fromJSON(newCustomChallenge);
                                }

                                responseJson = Json;

                                // issueCert and updateCert jobs whose issue type matches either
                                // decoded constant get a certificate request first. Every other
                                // job sends the registration response straight away with no bio
                                // cert data.
                                if ("issueCert".equals(selectedJob) && (StatusReport.decodeXor("").equals(issueType) || UAFProcessor.decodeXor("").equals(issueType))) {
                                    requestIssueCert();
                                } else if ("updateCert".equals(selectedJob) && (StatusReport.decodeXor("").equals(issueType) || UAFProcessor.decodeXor("").equals(issueType))) {
                                    requestUpdateCert();
                                } else {
                                    sendResponse(Json, (AdditionalBioCertResponseContext)null);
                                }
                            }
                        }
                    } catch (Exception e) {
                        OnePassLogger.e(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
                    }
                } else {
                    if (bundle != null) {
                        bundle.getInt("errorCode");
                    }

                    finish(206000, null);
                }
                break;
        }
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
    }

    /**
     * The UAFContext local shadows the inherited context field, so the facet id is computed from
     * super.context, the Android Context.
     */
    public void start(InfoJob info) {
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

        String requestParams = "";
        try {
            GetUAFRequest getRequest = new GetUAFRequest();
            getRequest.setOp("Reg");
            UAFContext context = new UAFContext();
            context.getRpc().setAppId(appId);
            context.getRpc().setPackageName(packageName);
            context.getRpc().setFacetId(UAFFacetID.computeFacetId(super.context));
            getRequest.setContext(context.toJson());
            requestParams = getRequest.toJSON();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, UAFProcessor.decodeXor(""), (new StringBuilder()).insert(0, StatusReport.decodeXor("")).append(e.getMessage()).toString());
            // A facet id lookup failure ends the session with 206024 before infoJob is stored or
            // the request is sent.
            finish(206024, e.getMessage());
            OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
            return;
        }

        this.infoJob = info;
        // The job must be resolved before the request goes out, because handleResult and
        // sendResponse branch on selectedJob and issueType.
        resolveJob();
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(selectedJob).toString());
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(issueType).toString());
        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), new StringBuilder().insert(0, StatusReport.decodeXor("")).append(requestParams).toString());
        RaonHttpRequest.response(ServerConfig.getUafRequestUrl(), 1, requestParams, registerCallback);
    }

    /**
     * send response to the server
     */
    public void sendResponse(String message, AdditionalBioCertResponseContext responseData) {
        OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
        OnePassLogger.i(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));

        UAFMessage uafMessage = null;
        try {
            uafMessage = UAFMessage.fromJson(message);
        } catch (Exception e) {
            // A message that is not valid UAFMessage JSON ends the session with 206020 and nothing
            // is posted.
            finish(206020, e.getMessage());
            OnePassLogger.e(TAG, StatusReport.decodeXor(""), new StringBuilder().insert(0, UAFProcessor.decodeXor("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
            return;
        }

        SendUAFResponse sendUAFResponse = new SendUAFResponse();
        sendUAFResponse.setUafResponse(uafMessage.getUafProtocolMessage());
        if (authTokens != null && authTokens.length > 0) {
            AdditionalSPassResponseContext additionalSPassResponseContext = new AdditionalSPassResponseContext();
            additionalSPassResponseContext.setAuthToken(authTokens);
            sendUAFResponse.setSpass(additionalSPassResponseContext);
        }

        // For issueCert and updateCert, the bio cert block comes either from the ASM response data
        // stored by handleResult or from the responseData parameter, depending on issueType.
        if ("issueCert".equals(selectedJob)|| "updateCert".equals(selectedJob)) {
            if (!StatusReport.decodeXor("").equals(issueType) && !UAFProcessor.decodeXor("").equals(issueType)) {
                if (StatusReport.decodeXor("").equals(issueType)) {
                    // The bio cert block is set only when both the private certificate and its
                    // public key info are present. It holds the SHA-256 hash of the key info and
                    // the certificate, both base64url-encoded.
                    certificate = this.responseData.getPrivateCertificate();
                    byte[] pukInfo = this.responseData.getPrivateSequencePubkeyInfo();
                    if (certificate != null && pukInfo != null) {
                        OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));

                        try {

                            AdditionalBioCertResponseContext additionalBioCertResponseContext = new AdditionalBioCertResponseContext();
                            additionalBioCertResponseContext.setPukHash(OPBase64URLHelper.encodeToString(OPCryptoHelper.hashWithSHA256(pukInfo)));
                            additionalBioCertResponseContext.setCertificate(OPBase64URLHelper.encodeToString(certificate));
                            sendUAFResponse.setBioCert(additionalBioCertResponseContext);
                        } catch (Exception e) {
                            OnePassLogger.e(TAG, UAFProcessor.decodeXor(""), (new StringBuilder()).insert(0, StatusReport.decodeXor("")).append(e.toString()).toString());
                        }
                    }
                }
            } else {
                OnePassLogger.i(TAG, StatusReport.decodeXor(""), UAFProcessor.decodeXor(""));
                // Here the responseData parameter, not the field of the same name, supplies the
                // bio cert block. handleResult passes null for it.
                sendUAFResponse.setBioCert(responseData);
            }
        }

        // When a custom challenge is needed, a non-empty new challenge from the ASM response data
        // replaces any one loaded earlier.
        if (isCustomChallengeNeeded()) {
            String newCustomChallenge = this.responseData.getNewcustomchallenge();
            if (newCustomChallenge != null && !newCustomChallenge.isEmpty()) {
                OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
                customChallenge = CustomChallengeContext.fromJSON(newCustomChallenge);
            }
        }

        if (customChallenge != null) {
            sendUAFResponse.setCustomChallenge(customChallenge);
        } else {
            OnePassLogger.i(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
        }

        String response = sendUAFResponse.toJSON();
        // Posts the assembled response with method code 2 to the UAF response URL. The server's
        // reply is handled by callback.
        RaonHttpRequest.response(ServerConfig.getUafResponseUrl(), 2, response, callback);
        OnePassLogger.d(TAG, UAFProcessor.decodeXor(""), StatusReport.decodeXor(""));
    }
}
