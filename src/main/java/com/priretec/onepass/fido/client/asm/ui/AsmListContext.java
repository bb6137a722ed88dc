/*
 * Chooses which authenticators a FIDO UAF registration or authentication request goes to, and
 * hands each chosen one to the ASM requester. startRequest stores the request type, app ID and
 * context, resets the selection state, and loads the candidate groups from UAFProcessor. It then
 * passes every candidate to a registered list-UI listener, or starts the supplied selection
 * activity with a copied ResultReceiver when there is more than one group, or dispatches directly
 * when there is exactly one group. Chosen authenticators are appended to arrSendAAID, which is
 * sized to the total candidate count and pushed to UAFClient after each selection. Failures reset
 * ASMManager and UAFProcessor state and send an error bundle through UAFClient.
 */
package com.priretec.onepass.fido.client.asm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.callback.OPAsmListUICallback;
import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.client.asm.process.ASMRequester;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.MatchCriteria;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.util.ArrayList;

public class AsmListContext {
    private static final String CLASS_NAME = "AsmListContext";

    /**
     * Candidate authenticators grouped in rows, as returned by UAFProcessor.getSelected(); null
     * after clearState until prepareAuthenticatorInfos fills it.
     */
    private AuthenticatorInfo[][] arrAuthenticatorInfo;
    /**
     * Request type, compared against "Reg", "Auth" and "Dereg" by every dispatch path.
     */
    private String uafType;
    private String appId;
    /**
     * Next free slot in arrSendAAID; clearState resets it to 0 so each request fills the array
     * from the start.
     */
    private int indexSendAAID = 0;
    /**
     * Authenticators already sent to the ASM, in send order; its length equals the total number of
     * entries across all groups, which caps how many can be added.
     */
    public AuthenticatorInfo[] arrSendAAID;
    /**
     * Kept so the asynchronous result receiver can dispatch requests and report errors; set to
     * null after one result.
     */
    private Context context;
    /**
     * Number of groups (the outer array length), not the number of authenticators.
     */
    private int authInfoCount;

    // Receives the AAIDs chosen in the selection activity
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // On RESULT_OK each returned AAID is matched against the candidates and sent; the
            // first UAFException stops the loop and reports an error, yet the send array is still
            // pushed to UAFClient afterwards.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectedAAIDs = resultData.getStringArrayList(RegReq.xorDecode(""));
                try {
                    for (int i = 0; i < selectedAAIDs.size(); i++) {
                        selectByAaid(selectedAAIDs.get(i), appId, context);
                    }
                } catch (UAFException e) {
                    e.printStackTrace();
                    failWithError(e.getExceptionCode(), context);
                }
                UAFClient.getInstance().setAuthenticatorInfos(arrSendAAID);
            } else {
                // Any other result code carries its error under "errorCode"; it is forwarded
                // without resetting ASM or processor state, unlike failWithError.
                int errorCode = resultData.getInt("errorCode");
                sendErrorResult(errorCode, context);
            }
            // Releases the context after one result; a later startRequest sets it again.
            resultReceiver = null;
            context = null;
        };
    };

    /**
     * Does nothing.
     */
    public void onInit(Context context) {

    }

    /**
     * Order matters: prepareAuthenticatorInfos reads uafType, and clearState must run before it so
     * arrSendAAID and its index start fresh. When there are no candidates,
     * prepareAuthenticatorInfos has already sent the error and nothing else happens here.
     */
    public void startRequest(String uafType, final String appId, Intent intent, final Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + uafType);
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + appId);
        RaonUtil.endTiming(ErrorCode.xorDecode(""));

        this.uafType = uafType;
        this.context = context;
        this.appId = appId;
        clearState();

        int insertedCount = prepareAuthenticatorInfos(context);
        // Worked example: groups of sizes 2 and 1 give insertedCount 2, so without a listener the
        // selection activity starts; a single group of 3 gives insertedCount 1, so all three are
        // sent directly.
        if (insertedCount > 0) {
            // A registered listener takes priority over the intent for any positive count, even a
            // single group.
            if (SessionState.getAsmListUiListener() != null) {
                OnePassLogger.i(CLASS_NAME, ReturnUAFRequest.decodeString(""),
                        ErrorCode.xorDecode(""));

                final OPAsmListUIListener opAsmListUiListener = SessionState.getAsmListUiListener();
                Bundle bundle = new Bundle();

                ArrayList<String> arrDspAAIDs = new ArrayList<String>();
                ArrayList<AuthenticatorInfo> arrAuthenticatorInfos = new ArrayList<AuthenticatorInfo>();
                // Flattens all groups into one list, so the listener sees individual
                // authenticators rather than groups.
                for (AuthenticatorInfo[] arrInfo : arrAuthenticatorInfo) {
                    for (AuthenticatorInfo authenticatorInfo : arrInfo) {
                        OnePassLogger.i(CLASS_NAME, ReturnUAFRequest.decodeString(""),
                                ErrorCode.xorDecode("") + authenticatorInfo.getAAID());
                        arrDspAAIDs.add(authenticatorInfo.getAAID());
                        arrAuthenticatorInfos.add(authenticatorInfo);
                    }
                }
                String[] arrDisplayAAIDs = arrDspAAIDs.toArray(new String[arrDspAAIDs.size()]);
                // At most one type key is added; any other type adds none.
                if (uafType.equals("Reg")) {
                    bundle.putString(ReturnUAFRequest.decodeString(""), "");
                } else if (uafType.equals("Auth")) {
                    bundle.putString(ErrorCode.xorDecode(""), "");
                } else if (uafType.equals("Dereg")) {
                    bundle.putString(ReturnUAFRequest.decodeString(""), "");
                }
                bundle.putString(ErrorCode.xorDecode(""), SessionState.getMessage());
                bundle.putString(ReturnUAFRequest.decodeString(""), SessionState.getDescription());
                bundle.putString(ErrorCode.xorDecode(""), SessionState.getCaption());
                bundle.putParcelableArrayList(ReturnUAFRequest.decodeString(""), arrAuthenticatorInfos);

                // The callback can be called once per chosen AAID; each call appends to
                // arrSendAAID, and a UAFException is reported through failWithError and then
                // logged.
                opAsmListUiListener.onUIHelper(arrDisplayAAIDs, bundle, new OPAsmListUICallback() {
                    @Override
                    public void onResult(String aaid, Bundle bundle) {
                        try {
                            selectByAaid(aaid, appId, context);
                        } catch (UAFException e) {
                            failWithError(e.getExceptionCode(), context);
                            OnePassLogger.e(CLASS_NAME, OPBioAuthKeyManager.decodeString(""), VerificationMethodDescriptor.decodeXor("") + e.getMessage());
                        }
                    }
                });
            } else {
                if (insertedCount > 1) {
                    // The receiver is copied before it is put in the intent, and the activity's
                    // result comes back to onReceiveResult above.
                    intent.putExtra(ErrorCode.xorDecode(""), RaonUtil.copyResultReceiver(resultReceiver));
                    context.startActivity(intent);
                    // Turning off the transition animation is only possible when the context is an
                    // Activity.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(0, 0);
                    }

                } else if (insertedCount == 1) {
                    // With one group, every authenticator in it is sent without asking the user.
                    dispatchAuthenticators(uafType, appId, context);
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, ReturnUAFRequest.decodeString(""), ErrorCode.xorDecode(""));
    }

    /**
     * Returns the number of groups, or -1 after an error result has already been sent; on success
     * it also allocates arrSendAAID. Example: groups [[a,b],[c]] give authInfoCount 2 and an
     * arrSendAAID of length 3.
     */
    private int prepareAuthenticatorInfos(Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        authInfoCount = 0;

        if (UAFProcessor.getSelected() != null && UAFProcessor.getSelected().length != 0) {
            arrAuthenticatorInfo = UAFProcessor.getSelected();
            authInfoCount = arrAuthenticatorInfo.length;
            int count = 0;
            // Counts every entry, null ones included, so arrSendAAID can hold any possible
            // selection.
            for (AuthenticatorInfo[] aArrAuthenticatorInfo : arrAuthenticatorInfo) {
                for (AuthenticatorInfo authenticatorInfo : aArrAuthenticatorInfo) {
                    count++;
                }
            }
            arrSendAAID = new AuthenticatorInfo[count];
            OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                    ReturnUAFRequest.decodeString("") + authInfoCount);
            OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
            return authInfoCount;
        } else {
            RegistrationRequest regReq;
            Policy policy;
            ArrayList<MatchCriteria> matchCriteria;
            // With no candidates, a registration whose policy has at least one match criterion
            // fails with 209008; every other case fails with 209005.
            if (uafType.equals("Reg") &&
                    (regReq = UAFProcessor.getRegReq()) != null &&
                    (policy = regReq.getPolicy()) != null &&
                    (matchCriteria = policy.getMatchCriteriaList()) != null &&
                    matchCriteria.size() > 0) {
                OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""),
                        ReturnUAFRequest.decodeString(""));

                failWithError(209008, context);
            } else {
                OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""),
                        ReturnUAFRequest.decodeString(""));
                failWithError(209005, context);
            }
        }
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        return -1;
    }

    /**
     * Called only when insertedCount is 1. It rereads UAFProcessor.getSelected() instead of the
     * field and does nothing unless that holds exactly one group.
     */
    private void dispatchAuthenticators(String uafType, String appId, Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + uafType);
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + appId);
        AuthenticatorInfo[][] selected = UAFProcessor.getSelected();
        if (selected.length == 1) {
            new String(ErrorCode.xorDecode(""));
            try {
                AuthenticatorInfo[] uaifAuthenticatorInfo = selected[0];
                RaonUtil.startTiming(ReturnUAFRequest.decodeString(""));

                // Each authenticator is recorded before its request is sent, so arrSendAAID
                // follows send order.
                for (AuthenticatorInfo authenticatorInfo : uaifAuthenticatorInfo) {
                    if (uafType.equals("Reg")) {
                        addSendAAID(authenticatorInfo);
                        ASMRequester.sendRegisterRequest(context, appId, authenticatorInfo);
                    } else if (uafType.equals("Auth")) {
                        addSendAAID(authenticatorInfo);
                        ASMRequester.sendAuthenticateRequest(context, appId, authenticatorInfo);
                    } else {
                        OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
                        // Any other type, "Dereg" included, throws here; the catch below only logs
                        // it, so no error result is sent and UAFClient is not updated.
                        throw new UAFException(209020);
                    }
                }

                UAFClient.getInstance().setAuthenticatorInfos(arrSendAAID);
            } catch (UAFException uafException) {
                OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString("") + uafException.getMessage());
            }
        }
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    /**
     * Sends every candidate whose AAID matches ignoring case, so matching entries in several
     * groups are all sent. A null or empty AAID fails with 209003 and returns normally; for types
     * other than Reg and Auth the first match throws 209020.
     */
    private void selectByAaid(String selectedAAID, String appId, Context context) throws UAFException {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + selectedAAID);
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + appId);
        RaonUtil.endTiming(ErrorCode.xorDecode(""));
        RaonUtil.startTiming(ReturnUAFRequest.decodeString(""));
        if (selectedAAID == null || selectedAAID.isEmpty()) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
            failWithError(209003, context);
        } else {
            for (AuthenticatorInfo[] aaArrAuthenticatorInfo : arrAuthenticatorInfo) {
                for (AuthenticatorInfo authenticatorInfo : aaArrAuthenticatorInfo) {
                    // Null entries are skipped before the AAID comparison.
                    if (authenticatorInfo != null && authenticatorInfo.getAAID().equalsIgnoreCase(selectedAAID)) {
                        if (uafType.equals("Reg")) {
                            addSendAAID(authenticatorInfo);
                            ASMRequester.sendRegisterRequest(context, appId, authenticatorInfo);
                        } else if (uafType.equals("Auth")) {
                            addSendAAID(authenticatorInfo);
                            ASMRequester.sendAuthenticateRequest(context, appId, authenticatorInfo);
                        } else {
                            OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
                            OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
                            throw new UAFException(209020);
                        }
                    }
                }
            }

            // Pushes the whole array, including slots not yet filled.
            UAFClient.getInstance().setAuthenticatorInfos(arrSendAAID);
        }
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    /**
     * Builds the error bundle from the request type and code and passes 0 as the second argument
     * to sendResult. It does not reset any state; callers that need a reset use failWithError.
     */
    private void sendErrorResult(int errorCode, Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""),
                ReturnUAFRequest.decodeString("") + errorCode);
        Intent resultData = new Intent();

        resultData.putExtra("UAFIntentType", uafType);
        resultData.putExtra("errorCode", errorCode);

        UAFClient.getInstance().sendResult(resultData.getExtras(), 0);
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    private void failWithError(int errorCode, Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString("") + errorCode);
        // ASM and processor state are reset before the error is reported, so the next request
        // starts clean.
        ASMManager.resetState();

        UAFProcessor.clearState();
        sendErrorResult(errorCode, context);

        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    /**
     * Callers must add no more than arrSendAAID.length entries per request; the index is only
     * reset by clearState.
     */
    private void addSendAAID(AuthenticatorInfo aaid) {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        arrSendAAID[indexSendAAID++] = aaid;
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    /**
     * Resets only the selection state; context, uafType, appId and resultReceiver are left
     * unchanged.
     */
    public void clearState() {
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
        arrSendAAID = null;
        indexSendAAID = 0;
        arrAuthenticatorInfo = null;
        OnePassLogger.d(CLASS_NAME, ErrorCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
    }

    /**
     * Only clears the selection state.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", ErrorCode.xorDecode(""));
        clearState();
        OnePassLogger.d(CLASS_NAME, "release", ReturnUAFRequest.decodeString(""));
    }

}
