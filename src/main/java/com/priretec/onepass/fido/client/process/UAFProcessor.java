package com.priretec.onepass.fido.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.process.ASMManager;
import com.priretec.onepass.fido.client.asm.process.ASMRequester;
import com.priretec.onepass.fido.client.asm.process.ASMResponder;
import com.priretec.onepass.fido.client.asm.ui.AsmListActivity;
import com.priretec.onepass.fido.client.asm.ui.AsmListContext;
import com.priretec.onepass.fido.client.https.HTTPRequest;
import com.priretec.onepass.fido.uaf.application.Authenticator;
import com.priretec.onepass.fido.uaf.application.DiscoveryData;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.processor.AuthReq;
import com.priretec.onepass.fido.uaf.processor.DeregReq;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.Version;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class processes various operations based on the given operation.
 *
 */
public class UAFProcessor {

    private static final String CLASS_NAME = "UAFProcessor";

    private static RegistrationRequest regReq;
    private static AuthenticationRequest authReq;
    private static String finalChallenge;
    private static AuthenticatorInfo[][] selected;

    /**
     * Private constructor for class.
     */
    private UAFProcessor() {

    }

    /**
     * This method processes the given operation.
     *
     * @param context The application's environment.
     *
     * @param message The operation message.
     *
     * @param FinalChallengeParams The channel bindings used for the final challenge.
     * @param facetId The facet id used for the operation.
     * @param channelBindings The trusted facets; when null or empty and the facet id is an https URL, they are downloaded.
     *
     * @throws PackageManager.NameNotFoundException If the required application does not exist.
     * @throws InvalidException Thrown when the operation has an invalid format.
     * @throws UAFException Thrown when the operation cannot be processed.
     */
    public static void handleOperation(Context context, String message, String FinalChallengeParams, String facetId,
            String channelBindings) throws PackageManager.NameNotFoundException, InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + channelBindings);

        UAFMessage uafMes = UAFMessage.fromJson(message);

        String operationHeader = PatternParser.parseOperation(uafMes.getUafProtocolMessage());
        if (operationHeader == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        String finalFacetId = UAFFacetID.validateFacetId(context,
                PatternParser.parseAppId(uafMes.getUafProtocolMessage()), facetId);

        if (!finalFacetId.contains("https")) {
            routeOperation(context, operationHeader, uafMes.getUafProtocolMessage(), FinalChallengeParams, finalFacetId,
                    null);
        } else {
            if (channelBindings != null && !channelBindings.isEmpty()) {
                OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                routeOperation(context, operationHeader, uafMes.getUafProtocolMessage(), FinalChallengeParams,
                        UAFFacetID.computeFacetId(context), channelBindings);
            } else {
                HTTPRequest.sendRequest(finalFacetId, new OPHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        BaseBundle res = msg.getData();
                        boolean result = res.getBoolean("RESULT");

                        if (result) {
                            String msgResult;
                            try {
                                msgResult = res.getString("DATA");
                                if (msgResult == null) {
                                    OnePassLogger.e(CLASS_NAME, RegReq.decode(""),
                                            PatternAccuracyDescriptor.decode(""));
                                    OnePassLogger.d(CLASS_NAME, RegReq.decode(""),
                                            PatternAccuracyDescriptor.decode(""));
                                    throw new UAFException(209013, RegReq.decode(""));
                                }
                                OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decode(""),
                                        RegReq.decode("") + msgResult);
                                routeOperation(context, operationHeader, uafMes.getUafProtocolMessage(),
                                        FinalChallengeParams, UAFFacetID.computeFacetId(context), msgResult);
                            } catch (UAFException e) {
                                OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decode(""),
                                        RegReq.decode("") + e.getMessage());
                                ASMManager.resetState();
                                clearState();
                                Intent intent = new Intent();
                                intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                                intent.putExtra("errorCode", e.getExceptionCode());
                                UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
                            } catch (Exception e) {
                                OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decode(""),
                                        RegReq.decode("") + e.getMessage());
                                ASMManager.resetState();
                                clearState();
                                Intent intent = new Intent();
                                intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                                intent.putExtra("errorCode", 209255);
                                intent.putExtra("message", e.getMessage());
                                UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
                            }

                        } else {
                            int errorCode = res.getInt("ERRORCODE");
                            String errorMessage = res.getString("ERRORMSG");

                            ASMManager.resetState();
                            clearState();
                            Intent intent = new Intent();
                            intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
                            intent.putExtra("errorCode", errorCode);
                            intent.putExtra("message", errorMessage);
                            UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_CANCELED);
                            OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decode(""),
                                    RegReq.decode("") + errorMessage);
                        }
                    }
                });
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method starts authentication process.
     *
     * @param context The application's environment.
     *
     * @param message The authentication request message.
     *
     * @param FinalChallengeParams The channel bindings used for the final challenge.
     * @param facetId The facet id used for the authentication.
     * @param channelBindings The trusted facets, or null.
     *
     * @throws InvalidException Thrown when the authentication request has an invalid format.
     * @throws UAFException Thrown when no suitable authenticator is found or the request cannot be processed.
     */
    private static void startAuthentication(Context context, String message, String FinalChallengeParams,
            String facetId, String channelBindings) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + channelBindings);

        AuthReq authReq = new AuthReq();
        authReq.parseRequest(message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""),
                AuthException.decode("") + authReq.getRequestAppId());

        AuthenticatorInfo[] allAuthInfo = ASMManager.collectAppAuthenticatorInfos(authReq.getRequestAppId());

        if (allAuthInfo == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209005);
        } else {
            authReq.setAuthInfos(allAuthInfo);
            if (channelBindings != null) {
                authReq.setTrustedFacets(channelBindings);
            }
            OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);
            AuthenticatorInfo[][] tempSelected = authReq.prepareAuthentication(facetId, FinalChallengeParams);
            selected = filterByAaid(tempSelected);
            finalChallenge = authReq.getFcp();
            UAFProcessor.authReq = authReq.getAuthenticationRequest();
        }

        if (selected == null) {
            OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        }

        Intent intent = new Intent(context.getApplicationContext(), AsmListActivity.class);
        intent.putExtra("", authReq.getHeaderAppId());

        intent.putExtra("", authReq.getRequestAppId());

        AsmListContext asmListContext = new AsmListContext();
        asmListContext.startRequest(authReq.getHeaderAppId(), authReq.getRequestAppId(), intent, context);
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method validates authentication request against authenticator's policy.
     *
     * @param context The application's environment.
     * @param operationHeader The operation header.
     * @param message The authentication request message.
     *
     * @param FinalChallengeParams The validated facet id used to collect the application's authenticators.
     * @param facetId The facet id used for the authentication.
     *
     * @throws InvalidException Thrown when the authentication request has an invalid format.
     * @throws UAFException Thrown when no suitable authenticator is found.
     */
    private static void validateAuthPolicy(Context context, String operationHeader, String message,
            String FinalChallengeParams, String facetId) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);

        AuthReq authReq = new AuthReq();
        authReq.parseRequest(message);

        AuthenticatorInfo[] allAuthenticatorInfo = ASMManager.getAppAuthenticatorInfos(FinalChallengeParams);
        authReq.setAuthInfos(allAuthenticatorInfo);

        AuthenticatorInfo[][] tempSelected = authReq.prepareAuthentication(facetId, null);

        if (tempSelected != null && tempSelected.length != 0) {
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        } else {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209005);
        }
    }

    /**
     * This method checks registration and authentication requests against authenticators' policy.
     *
     * @param context The application's environment.
     *
     * @param operationHeader The operation header.
     * @param message The authentication/registration request message.
     *
     * @param FinalChallengeParams The validated facet id.
     * @param facetId The facet id used for the authentication/registration.
     *
     * @throws InvalidException Thrown when the request has an invalid format.
     * @throws UAFException Otherwise.
     */
    private static void checkPolicy(Context context, String operationHeader, String message, String FinalChallengeParams,
            String facetId) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + operationHeader);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);

        if (operationHeader.indexOf("Reg") != -1) {
            validateRegPolicy(context, operationHeader, message, FinalChallengeParams, facetId);
        } else if (operationHeader.indexOf("Auth") != -1) {
            validateAuthPolicy(context, operationHeader, message, FinalChallengeParams, facetId);
        } else {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        ASMManager.resetState();
        clearState();
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
        intent.putExtra("errorCode", 0);
        UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_OK);

        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method routes the given operation to a corresponding sub-process.
     *
     * @param context The application's environment.
     *
     * @param operationHeader The operation header.
     * @param message The authentication/registration request message.
     *
     * @param FinalChallengeParams The channel bindings used for the final challenge.
     * @param facetId The facet id used for the operation.
     * @param channelBindings The trusted facets, or null.
     *
     * @throws UAFException If the request is invalid.
     * @throws InvalidException Thrown when the JSON request has an invalid format.
     */
    private static void routeOperation(Context context, String operationHeader, String message,
            String FinalChallengeParams, String facetId, String channelBindings) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + operationHeader);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + channelBindings);

        if (operationHeader.indexOf("Reg") != -1) {
            startRegistration(context, message, FinalChallengeParams, facetId, channelBindings);
        } else if (operationHeader.indexOf("Auth") != -1) {
            startAuthentication(context, message, FinalChallengeParams, facetId, channelBindings);
        } else if (operationHeader.indexOf("Dereg") != -1) {
            deregisterAuthenticators(context, message);
        } else {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This accessor method returns the dispatched authentication request.
     * @return The dispatched authentication request.
     */
    public static AuthenticationRequest getAuthReq() {
        return authReq;
    }

    /**
     * This accessor method returns the dispatched registration request.
     * @return The dispatched registration request.
     */
    public static RegistrationRequest getRegReq() {
        return regReq;
    }

    /**
     * This accessor method returns the final challenge.
     * @return The final challenge of the operation.
     */
    public static String getFinalChallenge() {
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + finalChallenge);
        return finalChallenge;
    }

    /**
     * This method decodes the given string with XOR operation.
     *
     * @param input The string to be decoded.
     * @return The decoded string.
     */
    public static String decodeXor(final String input) {
        char[] inarr = new char[input.length()];

        for (int i = inarr.length - 1; i >= 0; i -= 2) {
            inarr[i] = (char) (input.charAt(i) ^ 13);
            if (i - 1 < 0) {
                break;
            }
            inarr[i - 1] = (char) (input.charAt(i - 1) ^ 20);
        }
        return new String(inarr);
    }

    /**
     * This method clears authentication and registration requests and other attributes.
     */
    public static void clearState() {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        regReq = null;
        authReq = null;
        finalChallenge = null;
        selected = null;
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * Sends discovery data to UAF Client.
     *
     * @param context The application's environment.
     */
    public static void sendDiscovery(Context context) {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));

        Version[] supportUAFVersion = new Version[1];
        supportUAFVersion[0] = new Version();

        Version version = new Version();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionString = packageInfo.versionName;

            if (versionString.indexOf('.') > 0) {
                StringTokenizer stTemp = new StringTokenizer(versionString, MetadataStatement.decode(""));

                if (stTemp.hasMoreTokens()) {
                    version.setMajor(Short.parseShort(stTemp.nextToken()));
                }
                if (stTemp.hasMoreTokens()) {
                    version.setMinor(Short.parseShort(stTemp.nextToken()));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(CLASS_NAME, AuthException.decode(""), MetadataStatement.decode("")
                    + e.getMessage());
        }

        DiscoveryData discoveryData = new DiscoveryData();
        discoveryData.setClientVendor(AuthException.decode(""));
        discoveryData.setClientVersion(version);
        discoveryData.setSupportedUAFVersions(supportUAFVersion);

        AuthenticatorInfo[] discoveredAuth = ASMManager.getAllAuthenticatorInfos();

        Authenticator[] discoverAuths = toAuthenticators(discoveredAuth);
        discoveryData.setAvailableAuthenticators(discoverAuths);

        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", "DISCOVER_RESULT");
        intent.putExtra("discoveryData", discoveryData.toJSON());
        intent.putExtra("errorCode", 0);
        UAFClient.getInstance().sendResult(intent.getExtras(), Activity.RESULT_OK);
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * Handle response from authenticators.
     *
     * @param application
     *            the application's environment.
     * @param requestCode
     *            an integer whose bits give the response type, such as
     *            get info, register, authenticate, etc.
     * @param resultCode
     *            the result code of the response; not used.
     * @param data
     *            an intent which carries to related data.
     * @exception UAFException
     *             UAFException
     */
    public static void handleResponse(Context application, int requestCode, int resultCode, Intent data) throws UAFException {
        handleResponse(application, requestCode, resultCode, data, false);
    }

    /**
     * handleResponse internal
     *
     * @param application
     *            the application's environment.
     * @param requestCode
     *            an integer whose bits give the response type, such as
     *            get info, register, authenticate, etc.
     * @param resultCode
     *            the result code of the response; not used.
     * @param data
     *            an intent which carries to related data.
     * @param accExtensionRet
     *            whether the response is accessory extension or not.
     * @exception UAFException
     *             UAFException
     */
    public static void handleResponse(Context application, int requestCode, int resultCode, Intent data,
            boolean accExtensionRet) throws UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""),
                AuthException.decode("") + requestCode);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""),
                AuthException.decode("") + accExtensionRet);
        String msg = data.getExtras()
                .getString("message");
        if (msg == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209016);
        }
        if ((requestCode & 0x8000000) == 0x8000000) {
            ASMResponder.handleGetInfoResponse(application, requestCode, msg);
        } else if ((requestCode & 0x8000) == 0x8000) {
            ASMResponder.handleGetRegistrationResponse(requestCode, msg);
        } else if ((requestCode & 0x4000) == 0x4000) {
            ASMResponder.handleRegisterResponse(application, msg, data);
        } else if ((requestCode & 0x2000) == 0x2000) {
            ASMResponder.handleAuthenticateResponse(application, msg, data);
        } else if ((requestCode & 0x1000) == 0x1000) {
            ASMResponder.handleDeregisterResponse(application, msg, data);
        } else {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209021);
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * Handles the given intent.
     *
     * @param context The application's environment.
     * @param intent The received intent.
     * @throws PackageManager.NameNotFoundException If the required application does not exist.
     * @throws UAFException If the received intent has an invalid format.
     * @throws InvalidException If the JSON request has an invalid format.
     */
    public static void dispatchIntent(Context context, Intent intent) throws PackageManager.NameNotFoundException,
            InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, AuthException.decode(""), MetadataStatement.decode(""));
        String type = intent.getExtras().getString("UAFIntentType");
        OnePassLogger.i(CLASS_NAME, AuthException.decode(""), MetadataStatement.decode("") + type);

        if (type.indexOf("DISCOVER") != -1) {
            sendDiscovery(context);
        } else if (type.indexOf("CHECK_POLICY") != -1) {
            handleCheckPolicy(context, intent.getExtras().getString("message"), intent.getExtras().getString("origin"));
        } else if (type.indexOf("UAF_OPERATION_COMPLETION_STATUS") != -1) {
            handleCompletionStatus(context, intent.getExtras().getString("message"),
                    (int) intent.getExtras().getInt("responseCode"));
        } else if (type.indexOf("UAF_OPERATION") != -1) {
            String operation = intent.getExtras().getString("message");
            String channelBindings = intent.getExtras().getString("channelBindings");
            OnePassLogger.i(CLASS_NAME, AuthException.decode(""), MetadataStatement.decode("") + channelBindings);
            handleOperation(context, operation, channelBindings, intent.getExtras().getString("origin"),
                    intent.getExtras().getString(AuthException.decode("")));
        } else {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method deregister authenticators based on the given deregister request.
     *
     * @param context The application's environment.
     * @param deRegReqMsg The deregister request.
     *
     * @throws InvalidException Thrown when the JSON request has an invalid format.
     * @throws UAFException Otherwise.
     */
    private static void deregisterAuthenticators(Context context, String deRegReqMsg) throws InvalidException,
            UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + deRegReqMsg);

        DeregReq deReq = new DeregReq();
        deReq.parseRequest(deRegReqMsg);

        DeregisterAuthenticator[] validDeregs = deReq.getValidatedAuthenticators();

        if (validDeregs == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        for (DeregisterAuthenticator reg : validDeregs) {
            ASMRequester.sendDeregisterRequest(context, deReq.getDeregAppId(), reg.getAaid(), reg.getKeyID());
        }

        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method handles the completion status of an operation.
     *
     * @param context The application's environment.
     * @param message The operation.
     * @param response The response code.
     * @throws InvalidException Thrown when the message have an invalid format.
     * @throws UAFException If the operation header cannot be parsed.
     */
    public static void handleCompletionStatus(Context context, String message, int response) throws InvalidException,
            UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + response);

        if (response != 101200 && message != null) {
            UAFMessage origMessage = UAFMessage.fromJson(message);
            String msg = origMessage.getUafProtocolMessage();
            if (msg == null) {
                OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                throw new UAFException(209006);
            }
            String operationHeader = PatternParser.parseOperation(msg);
            if (operationHeader == null) {
                OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                throw new UAFException(209006);
            }
            if (operationHeader.indexOf("Dereg") != -1) {
                deregisterAuthenticators(context, msg);
            } else {
                OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method checks an intent which requests for checking policy.
     *
     * @param context The application's environment.
     * @param policyMessage The policy message to be checked.
     * @param appId The application id.
     *
     * @throws PackageManager.NameNotFoundException If the required application does not exist.
     * @throws InvalidException Thrown when the message have an invalid format.
     * @throws UAFException Otherwise.
     */
    public static void handleCheckPolicy(Context context, String policyMessage, String appId)
            throws PackageManager.NameNotFoundException, InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + policyMessage);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + appId);

        UAFMessage origMessage = UAFMessage.fromJson(policyMessage);

        String mainMessage = origMessage.getUafProtocolMessage();
        if (mainMessage == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        String operationHeader = PatternParser.parseOperation(mainMessage);

        if (operationHeader == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209006);
        }

        String fcp = UAFFacetID.validateFacetId(context, PatternParser.parseAppId(mainMessage), appId);
        checkPolicy(context, operationHeader, mainMessage, fcp, UAFFacetID.computeFacetId(context));

        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method validates registration request against authenticator's policy.
     *
     * @param context The application's environment.
     * @param operationHeader The operation header.
     * @param message The registration request message.
     *
     * @param FinalChallengeParams The validated facet id.
     * @param facetId The facet id used for the registration.
     *
     * @throws InvalidException Thrown when the registration request has an invalid format.
     * @throws UAFException Thrown when no suitable authenticator is found.
     */
    private static void validateRegPolicy(Context context, String operationHeader, String message,
            String FinalChallengeParams, String facetId) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);
        AuthenticatorInfo[] allAuthInfo = ASMManager.getAllAuthenticatorInfos();

        if (allAuthInfo == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209005);
        } else {
            RegReq regReq = new RegReq();
            regReq.parseRequest(message);
            regReq.setAuthInfos(ASMManager.getAllAuthenticatorInfos());

            AuthenticatorInfo[][] tempSelected = regReq.prepareRegistration(facetId, null);
            if (tempSelected == null || tempSelected.length == 0) {
                OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
                throw new UAFException(209005);
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This accessor method sets the dispatched authentication request.
     * @param authReq The dispatched authentication request.
     */
    public static void setAuthReq(AuthenticationRequest authReq) {
        UAFProcessor.authReq = authReq;
    }

    /**
     * This accessor method sets the dispatched registration request.
     * @param regReq The dispatched registration request.
     */
    public static void setRegReq(RegistrationRequest regReq) {
        UAFProcessor.regReq = regReq;
    }

    /**
     * This accessor method sets the final challenge.
     * @param finalChallenge The final challenge of the operation.
     */
    public static void setFinalChallenge(String finalChallenge) {
        UAFProcessor.finalChallenge = finalChallenge;
    }

    /**
     * This accessor method sets the authenticators, previously selected for an operation.
     * @param selected The authenticators.
     */
    public static void setSelected(AuthenticatorInfo[][] selected) {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        UAFProcessor.selected = selected;
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }

    /**
     * This method converts an array of AuthenticatorInfo objects to Authenticator objects.
     *
     * @param authInfos An array of AuthenticatorInfo.
     * @return An array of Authenticator objects, or null if authInfos is null.
     */
    private static Authenticator[] toAuthenticators(AuthenticatorInfo[] authInfos) {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        Authenticator[] result = null;

        if (authInfos != null) {
            result = new Authenticator[authInfos.length];
            int cntr = 0;
            for (AuthenticatorInfo authInfo : authInfos) {
                result[cntr] = new Authenticator();
                result[cntr].setTitle(authInfo.getTitle());
                result[cntr].setAaid(authInfo.getAAID());
                result[cntr].setDescription(authInfo.getDescription());
                result[cntr].setSupportedUAFVersions(authInfo.getAsmVersions());
                result[cntr].setAssertionScheme(authInfo.getAssertionScheme());
                result[cntr].setAuthenticationAlgorithm(authInfo.getAuthenticationAlgorithm());
                result[cntr].setAttestationTypes(authInfo.getAttestationTypes());
                result[cntr].setUserVerification(authInfo.getUserVerification());
                result[cntr].setKeyProtection(authInfo.getKeyProtection());
                result[cntr].setMatcherProtection(authInfo.getMatcherProtection());
                result[cntr].setAttachmentHint(authInfo.getAttachmentHint());
                result[cntr].setIsSecondFactorOnly(authInfo.isSecondFactorOnly());
                result[cntr].setTcDisplay(authInfo.getTcDisplay());
                result[cntr].setTcDisplayContentType(authInfo.getTcDisplayContentType());
                result[cntr].setTcDisplayPNGCharacteristics(authInfo.getTcDisplayPNGCharacteristics());
                result[cntr].setIcon(authInfo.getIcon());
                result[cntr++].setSupportedExtensionIDs(authInfo.getSupportedExtensionIDs());
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        return result;
    }

    /**
     * This accessor method returns authenticators, previously selected for an operation.
     * @return The authenticators.
     */
    public static AuthenticatorInfo[][] getSelected() {
        return selected;
    }

    /**
     * This method keeps only the authenticators whose AAID is in the session's item list.
     *
     * @param allAuthInfo The authenticators to be filtered.
     * @return The filtered authenticators, or the given ones when there is nothing to filter by.
     */
    private static AuthenticatorInfo[][] filterByAaid(AuthenticatorInfo[][] allAuthInfo) {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));

        String[] items = SessionState.getItems();
        AuthenticatorInfo[][] retVal = allAuthInfo;

        if (items != null && items.length > 0 && allAuthInfo != null) {
            if (OPLoggerManager.GetIsWritableLog()) {
                for (String item : items) {
                    OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + item);
                }
            }
            int limit = allAuthInfo.length;
            ArrayList<ArrayList<AuthenticatorInfo>> authFilteredMAInfoList = new ArrayList<ArrayList<AuthenticatorInfo>>();
            ArrayList<AuthenticatorInfo> itemAuthInfoList = null;
            for (int i = 0; i < limit; i++) {
                for (AuthenticatorInfo authInfo : allAuthInfo[i]) {
                    itemAuthInfoList = new ArrayList<AuthenticatorInfo>();
                    for (String item : items) {
                        if (authInfo.getAAID().equals(item)) {
                            itemAuthInfoList.add(authInfo);
                        }
                    }
                    if (itemAuthInfoList.size() > 0) {
                        authFilteredMAInfoList.add(itemAuthInfoList);
                    }
                }
            }
            retVal = new AuthenticatorInfo[authFilteredMAInfoList.size()][];
            for (int i = 0; i < authFilteredMAInfoList.size(); i++) {
                retVal[i] = authFilteredMAInfoList.get(i).toArray(
                        new AuthenticatorInfo[authFilteredMAInfoList.get(i).size()]);
            }
        } else {
            OnePassLogger.w(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));

        return retVal;
    }

    /**
     * This method starts registration process.
     *
     * @param context The application's environment.
     *
     * @param message The registration request message.
     *
     * @param FinalChallengeParams The channel bindings used for the final challenge.
     * @param facetId The facet id used for the registration.
     * @param channelBindings The trusted facets, or null.
     *
     * @throws InvalidException Thrown when the registration request has an invalid format.
     * @throws UAFException Thrown when no authenticator is available or the request cannot be processed.
     */
    private static void startRegistration(Context context, String message, String FinalChallengeParams,
            String facetId, String channelBindings) throws InvalidException, UAFException {
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + message);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + FinalChallengeParams);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + facetId);
        OnePassLogger.i(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode("") + channelBindings);
        AuthenticatorInfo[] allAuthInfo = ASMManager.getAllAuthenticatorInfos();

        if (allAuthInfo == null) {
            OnePassLogger.e(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
            throw new UAFException(209005);
        }
        RegReq regReq = new RegReq();
        regReq.parseRequest(message);
        regReq.setAuthInfos(ASMManager.getAllAuthenticatorInfos());
        if (channelBindings != null) {
            regReq.setTrustedFacets(channelBindings);
        }
        AuthenticatorInfo[][] tempSelected = regReq.prepareRegistration(facetId, FinalChallengeParams);

        selected = filterByAaid(tempSelected);
        finalChallenge = regReq.getFcp();
        UAFProcessor.regReq = regReq.getRegistrationRequest();

        Intent intent = new Intent(context.getApplicationContext(), AsmListActivity.class);
        intent.putExtra("", regReq.getRegHeaderUsername());

        intent.putExtra("", regReq.getRegHeaderAppId());

        AsmListContext asmListContext = new AsmListContext();
        asmListContext.startRequest(regReq.getRegHeaderUsername(), regReq.getRegHeaderAppId(), intent, context);
        OnePassLogger.d(CLASS_NAME, MetadataStatement.decode(""), AuthException.decode(""));
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeMessage(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String h(final String s) {
        return s;
    }
}
