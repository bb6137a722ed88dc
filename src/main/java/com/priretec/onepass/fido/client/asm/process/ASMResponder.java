/*
 * Gathers the replies that authenticator-specific modules send back and turns them into UAF
 * operation results. Registration, authentication and deregistration replies each raise a static
 * receive counter and buffer assertions and auth tokens. When that counter equals the matching
 * send count from ASMRequester, the buffered data is combined with the request header and final
 * challenge held by UAFProcessor into a bundle for UAFClient.sendResult. GetInfo and
 * GetRegistration replies store authenticator and registration data on entries of ASMManager's
 * list and advance its counters instead. Nonzero status codes go through throwUafError, and all
 * state here is static and shared across calls until reset clears it.
 */
package com.priretec.onepass.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateOut;
import com.priretec.onepass.fido.client.asm.protocol.GetInfoOut;
import com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.onepass.fido.client.asm.protocol.RegisterOut;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.onepass.fido.uaf.protocol.RegistrationResponse;

import java.util.ArrayList;

/**
 * Processes the responses to be received from ASMs.
 */
public class ASMResponder {

    /** Class name for logging. */
    private static final String CLASS_NAME = "ASMResponder";

    /**
     * Replies received so far for each operation; each is compared with the send count that
     * ASMRequester keeps for the same operation.
     */
    private static int regRecvCount = 0;
    private static int deregRecvCount = 0;
    private static int authRecvCount = 0;
    /**
     * Assertions buffered one per successful reply, in arrival order, until the last expected
     * reply arrives.
     */
    private static ArrayList<AuthenticatorRegistrationAssertion> regAssertion = new ArrayList<AuthenticatorRegistrationAssertion>();
    private static ArrayList<AuthenticatorSignAssertion> authAssertion = new ArrayList<AuthenticatorSignAssertion>();

    /**
     * Stays null until storeAuthToken sees token data in an incoming intent; while null, the
     * result carries a null token array.
     */
    private static ArrayList<String> AUTH_TOKENS = null;

    /**
     * Buffers the sign assertion from one authenticate reply, and only on the last expected reply
     * builds and sends the AuthenticationResponse.
     */
    public static void handleAuthenticateResponse(Context context, String asmResponse, Intent intentIn) {
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+asmResponse);
        ASMResponse asmRes = new ASMResponse(RaonResultCode.decode(""));
        asmRes.setMessage(asmResponse);

        int statusCode = asmRes.getStatusCode();
        // throwUafError throws for the codes it maps; a nonzero code matching none of its branches
        // returns normally and processing continues below.
        if(statusCode != 0) {
            OnePassLogger.e(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            // The incoming extras are passed on so that error reason and error data can be copied
            // into the exception.
            ASMResponder.throwUafError(statusCode, intentIn.getExtras());
        }

        AuthenticateOut res = (AuthenticateOut)asmRes.getResponseData();

        AuthenticatorSignAssertion sigAssertion = new AuthenticatorSignAssertion();

        sigAssertion.setAssertionScheme(res.getAssertionScheme());
        sigAssertion.setAssertion(res.getAssertion());
        authAssertion.add(sigAssertion);
        authRecvCount++;

        // The token is taken from every reply before the completion check, so the final reply's
        // token is included in the result.
        storeAuthToken(intentIn);

        // Example: with 2 requests sent, the first reply leaves authRecvCount at 1 and nothing is
        // sent; the second makes it 2 and the result is built.
        if((ASMRequester.getAuthSendCount() == authRecvCount)) {
            // Must run before getFinalChallenge so that a non-empty final challenge carried by the
            // reply replaces the one UAFProcessor holds.
            applyFinalChallenge(intentIn);
            AuthenticationResponse uafRes = new AuthenticationResponse();
            uafRes.setHeader(UAFProcessor.getAuthReq().getHeader());
            uafRes.setFcParams(UAFProcessor.getFinalChallenge());

            for(int i = 0; i < authAssertion.size(); i++) {
                uafRes.addAssertion(authAssertion.get(i));
            }

            //CHECKSTYLE:OFF Restrict literals
            UAFMessage outMessage = new UAFMessage();
            // The protocol JSON is wrapped in a UAFMessage; the result bundle carries it under
            // "message" with errorCode 0.
            outMessage.setUafProtocolMessage(uafRes.toJSON());

            Intent intentOut = new Intent();
            intentOut.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intentOut.putExtra("message", outMessage.toJson());
            intentOut.putExtra("errorCode", 0);
            // Copies a string extra from the incoming intent into the result under a key obtained
            // from decode.
            intentOut.putExtra(MetadataTOCJwt.decode(""), intentIn.getStringExtra(RaonResultCode.decode("")));

            String[] authTokens = null;
            // toArray copies the tokens into a new array, so the reset below can drop the list
            // without emptying the result.
            authTokens = AUTH_TOKENS == null ? null : AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            intentOut.putExtra(MetadataTOCJwt.decode(""), authTokens);
            //CHECKSTYLE:ON Restrict literals

            ASMRequester.resetAllCounts();
            // Clears this class's buffers and counters after the result has been assembled, so the
            // next operation starts counting from zero.
            reset();

            // Only the extras bundle is handed over, together with RESULT_OK.
            UAFClient.getInstance().sendResult(intentOut.getExtras(), Activity.RESULT_OK);
        }

        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
    }

    /**
     * Same flow as handleAuthenticateResponse, but for registration assertions and the
     * registration send count.
     */
    public static void handleRegisterResponse(Context context, String asmResponse, Intent intentIn) {
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+asmResponse);
        ASMResponse asmRes = new ASMResponse(RaonResultCode.decode(""));
        asmRes.setMessage(asmResponse);

        int statusCode = asmRes.getStatusCode();
        if(statusCode != 0) {
            OnePassLogger.e(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            ASMResponder.throwUafError(statusCode, intentIn.getExtras());
        }

        RegisterOut res = (RegisterOut)asmRes.getResponseData();
        
        AuthenticatorRegistrationAssertion clAssertion = new AuthenticatorRegistrationAssertion();
        clAssertion.setAssertionScheme(res.getAssertionScheme());
        clAssertion.setAssertion(res.getAssertion());
        regAssertion.add(clAssertion);

        regRecvCount++;

        storeAuthToken(intentIn);

        // Completes only when the registration reply count reaches ASMRequester's registration
        // send count.
        if((ASMRequester.getRegSendCount() == regRecvCount)) {
            applyFinalChallenge(intentIn);

            RegistrationResponse regAssertionMsg = new RegistrationResponse();

            // The header comes from the registration request stored in UAFProcessor, so that
            // request must be set before the last reply arrives.
            regAssertionMsg.setHeader(UAFProcessor.getRegReq().getHeader());
            regAssertionMsg.setFcParams(UAFProcessor.getFinalChallenge());

            for(int i = 0; i < regAssertion.size(); i++) {
                regAssertionMsg.addAssertion(regAssertion.get(i));
            }

            //CHECKSTYLE:OFF Restrict literals
            UAFMessage outMessage = new UAFMessage();
            outMessage.setUafProtocolMessage(regAssertionMsg.toJSON());

            Intent intentOut = new Intent();
            intentOut.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            intentOut.putExtra("message", outMessage.toJson());
            intentOut.putExtra("errorCode", 0);
            intentOut.putExtra(MetadataTOCJwt.decode(""), intentIn.getStringExtra(RaonResultCode.decode("")));

            String[] authTokens = null;
            authTokens = AUTH_TOKENS == null ? null : AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            intentOut.putExtra(MetadataTOCJwt.decode(""), authTokens);
            //CHECKSTYLE:ON Restrict literals

            ASMRequester.resetAllCounts();
            reset();

            UAFClient.getInstance().sendResult(intentOut.getExtras(), Activity.RESULT_OK);
        }

        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
    }

    /**
     * Clears SessionState extras first, even when the intent is null, then overrides
     * UAFProcessor's final challenge from JSON found in the intent's extras.
     */
    private static void applyFinalChallenge(Intent intent) {
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
        SessionState.setExtras(null);
        if(intent == null) {
            OnePassLogger.w(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            return;
        }

        // Expects a non-null intent to carry extras, since the result of getExtras is used without
        // a check.
        String stringData = intent.getExtras().getString(MetadataTOCJwt.decode(""));
        if(stringData == null) {
            OnePassLogger.w(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            return;
        }

        ResponseDataFromASMContext response = ResponseDataFromASMContext.fromJSON(stringData);
        String finalChallenge = response.getFinalchallenge();

        // A null or empty final challenge leaves the one already held by UAFProcessor in place.
        if( finalChallenge != null  && !finalChallenge.isEmpty()) {
            OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            
            UAFProcessor.setFinalChallenge(finalChallenge);
        }
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
    }

    /**
     * Empties both assertion lists, zeroes all three counters and drops the token list;
     * ASMRequester's send counts are reset separately by its own resetAllCounts.
     */
    public static void reset() {
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
        regAssertion.clear();
        authAssertion.clear();
        deregRecvCount = 0;
        authRecvCount = 0;
        regRecvCount = 0;

        AUTH_TOKENS = null;
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
    }

    /**
     * Without a bundle, Android-class errors get no reason and other-class errors carry only the
     * negated code.
     */
    public static void checkErrorCode(int errorCode) {
        throwUafError(errorCode, null);
    }

    /**
     * Codes 1, 5 and 3 become fixed UAF codes, Spass- and Android-class codes pass through
     * unchanged, and other-class codes are negated; for example 42 in that class becomes
     * UAFException(-42).
     */
    private static void throwUafError(int errorCode, Bundle bundle) {
        try {
            OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+errorCode);
            OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+bundle);
            if(errorCode == 1) {
                throw new UAFException(209255);

            } else if(errorCode == 5) {
                throw new UAFException(209005);

            } else if(errorCode == 3) {
                throw new UAFException(209003);

            } else if(OPResultCode.isSpass(errorCode)) {
                throw new UAFException(errorCode);

            } else if(OPResultCode.isAndroid(errorCode)) {
                UAFException exception = new UAFException(errorCode);
                if(bundle != null) {
                    exception.setErrorReason(bundle.getString(RaonResultCode.decode("")));
                    // Only code 200241 also gets error data copied from the bundle.
                    if(errorCode == 200241) {
                        exception.setErrorData(bundle.getString(MetadataTOCJwt.decode("")));
                    }
                }
                throw exception;

            } else if(OPResultCode.isOther(errorCode)){
                if(bundle != null) {
                    // The second argument is the default returned when the key is absent.
                    String errorData = bundle.getString(RaonResultCode.decode(""), MetadataTOCJwt.decode(""));
                    throw new UAFException(errorCode * -1, errorData);

                } else {
                    throw new UAFException(errorCode * -1);
                }
            }
        } catch (Throwable thrown) {
            // Every throwable caught here, the UAFException included, is rethrown unwrapped; the
            // throw keyword lets the compiler treat the call as ending the method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * asmInfo packs two indexes: bits 16 to 23 select the ASM and the low 16 bits minus 0x8000
     * give the registration slot.
     */
    public static void handleGetRegistrationResponse(int asmInfo, String response) {
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
        OnePassLogger.i(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode("")+asmInfo);
        OnePassLogger.i(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode("")+response);

        // Example: asmInfo 0x00028003 gives asmIdx 2 and appRegistrationIndex 0x8003 - 0x8000 = 3.
        int asmIdx = ((asmInfo >>> 16) & 0xFF);
        int appRegistrationIndex = (asmInfo & 0xFFFF) - 0x8000;

        ASMResponse asmRes = new ASMResponse(MetadataTOCJwt.decode(""));
        asmRes.setMessage(response);
        int statusCode = asmRes.getStatusCode();
        if(statusCode != 0) {
            OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            checkErrorCode(statusCode);
        }

        GetRegistrationOut res = (GetRegistrationOut)asmRes.getResponseData();
        // A reply with no response data or no app registrations stores nothing, but it is still
        // counted below.
        if(res != null && res.getAppRegs() != null) {
            ASM asm = (ASM) ASMManager.getAsmList().get(asmIdx);
            asm.setRegInfo(appRegistrationIndex, res.getAppRegs());
        }

        // Incremented for every reply that gets past the status check, whether or not registration
        // data was stored.
        ASMManager.currentAppRegisterCount++;
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
    }

    /**
     * Adds the authenticators from one GetInfo reply to the ASM it belongs to, keeping only those
     * whose AAID appears in SessionState's choices when any are given.
     */
    public static void handleGetInfoResponse(Context context, int asmIndex, String response) throws UAFException {
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+asmIndex);
        OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+response);

        // asmIndex is offset by 0x8000000; for example 0x8000001 selects element 1 of the ASM
        // list.
        ASM asm = (ASM) ASMManager.getAsmList().elementAt(asmIndex - 0x8000000);

        ASMResponse asmResponse = new ASMResponse(RaonResultCode.decode(""));
        asmResponse.setMessage(response);
        int statusCode = asmResponse.getStatusCode();
        if(statusCode != 0) {
            OnePassLogger.e(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            checkErrorCode(statusCode);
        }

        GetInfoOut outMessage = (GetInfoOut)asmResponse.getResponseData();
        AuthenticatorInfo[] authInfos = outMessage.getAuthenticators();
        // A reply that lists no authenticators throws error 209005, and the ASM counter is not
        // advanced.
        if(authInfos != null && authInfos.length != 0) {
            if(SessionState.getChoices() != null && SessionState.getChoices().length > 0) {
                // The array is sized to the number of choices; each authenticator is taken at most
                // once, at its first matching choice, and unfilled slots stay null. Example: 3
                // choices with 1 match pass [match, null, null] on to addAuthInfos.
                AuthenticatorInfo[] selectedAuthInfos = new AuthenticatorInfo[SessionState.getChoices().length];
                int num = 0;

                for(AuthenticatorInfo authInfo : authInfos) {
                    for(String choice : SessionState.getChoices()) {
                        if(authInfo.getAAID().equals(choice)) {
                            selectedAuthInfos[num] = authInfo;
                            num++;
                            break;
                        }
                    }
                }

                OnePassLogger.i(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode("")+num);

                // When no AAID matches any choice, every reported authenticator is kept instead.
                if(num > 0) {
                    asm.addAuthInfos(selectedAuthInfos);
                } else {
                    asm.addAuthInfos(authInfos);
                }

            } else {
                asm.addAuthInfos(authInfos);
            }

        } else {
            OnePassLogger.e(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            throw new UAFException(209005);
        }

        // Counted only after the authenticators have been added.
        ASMManager.currentASMCount++;
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
    }

    /**
     * Counts deregister replies and, once all expected replies have arrived, sends a result
     * containing only type, error code and token data, with no protocol message.
     */
    public static void handleDeregisterResponse(Context context, String response, Intent intentIn) {
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
        OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+response);
        ASMResponse asmRes = new ASMResponse(null);
        asmRes.setMessage(response);
        int statusCode = asmRes.getStatusCode();
        //CHECKSTYLE:OFF Restrict literals
        OnePassLogger.e(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode("")+statusCode);
        // Status 1 is accepted here as well as 0, so such a reply still counts toward completion.
        if(statusCode != 0 && statusCode != 1) {
            OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            checkErrorCode(statusCode);
        }
        //CHECKSTYLE:ON Restrict literals

        deregRecvCount++;

        storeAuthToken(intentIn);

        // Completes when the deregister reply count reaches ASMRequester's deregister send count;
        // otherwise both counts are only logged.
        if((ASMRequester.getDeRegSendCount() == deregRecvCount)) {
            OnePassLogger.i(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));

            applyFinalChallenge(intentIn);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
            returnIntent.putExtra("errorCode", 0);
            returnIntent.putExtra(RaonResultCode.decode(""), intentIn.getStringExtra(MetadataTOCJwt.decode("")));

            String[] authTokens = null;
            authTokens = AUTH_TOKENS == null ? null : AUTH_TOKENS.toArray(new String[AUTH_TOKENS.size()]);
            returnIntent.putExtra(RaonResultCode.decode(""), authTokens);

            UAFClient.getInstance().sendResult(returnIntent.getExtras(), Activity.RESULT_OK);

        } else {
            OnePassLogger.i(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode("")+ASMRequester.getDeRegSendCount());
            OnePassLogger.i(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode("")+deregRecvCount);
        }
        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
    }

    /**
     * Appends the auth token from one reply's extras to AUTH_TOKENS; a null intent returns before
     * SessionState extras are cleared.
     */
    private static void storeAuthToken(Intent intent) {
        OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
        if(intent == null) {
            OnePassLogger.w(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            OnePassLogger.d(CLASS_NAME,RaonResultCode.decode(""),MetadataTOCJwt.decode(""));
            return;
        }

        SessionState.setExtras(null);

        String stringData = intent.getExtras().getString(RaonResultCode.decode(""));
        if(stringData == null) {
            OnePassLogger.w(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
            return;
        }

        // The list is created as soon as token data is present, even if it holds no token, so the
        // result can carry an empty array rather than null.
        if(AUTH_TOKENS == null) {
            AUTH_TOKENS = new ArrayList<String>();
        }

        ResponseDataFromASMContext response = ResponseDataFromASMContext.fromJSON(stringData);
        String authToken = response.getAuthToken();

        if(authToken != null) {
            AUTH_TOKENS.add(authToken );
        }

        OnePassLogger.d(CLASS_NAME,MetadataTOCJwt.decode(""),RaonResultCode.decode(""));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it cannot fail and the original throwable
        // propagates unchanged.
        throw (T) thrown;
    }
}
