package com.priretec.onepass.fido.client.asm.process;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.asm.protocol.ASMRequest;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.fido.client.asm.protocol.DeregisterIn;
import com.priretec.onepass.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.onepass.fido.client.asm.protocol.RegisterIn;
import com.priretec.onepass.fido.client.asm.protocol.Request;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.uaf.protocol.Transaction;
import com.priretec.onepass.fido.uaf.protocol.Version;

import java.util.List;
import java.util.Vector;

public class ASMRequester {
    private static final String CLASS_NAME = "ASMRequester";

    // Attestation type used when an authenticator offers more than one
    private static final int TAG_ATTESTATION_BASIC_FULL = 15879;
    private static final String FIDOCLIENTTYPE = "fidoClientType";

    /**
     * Number of times a Register request is sent to ASMs
     */
    private static int regSendCount = 0;

    /**
     * Send a discover request intent to available Authentication Modules (i.e. ASMs).
     *
     * @param activity {@link Activity} object - to start an ASM with {@link Activity#startActivityForResult(Intent, int)} .
     */
    public static void discoverAuthenticators(Activity activity){
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        //Create intent. And set Action and Type values according to the ASM specification.
        String action = AuthException.decryptString("");
        Intent discoveryIntent = new Intent(action);
        discoveryIntent.setType(DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        //Query available ASM application's activity list.
        List<ResolveInfo> asmList = activity.getPackageManager().queryIntentActivities(discoveryIntent, 128);

        //Get app's current package name
        String packageName = activity.getPackageName();

        //Set the dedicated ASM app's protocol version.
        Version asmVer = new Version();
        asmVer.setMajor((short) 1);
        asmVer.setMinor((short)0);
        //Set message data for ASM data constructing Intent extra properties.
        ASMRequest asmRequest = new ASMRequest(null);
        asmRequest.setRequestType(Request.GetInfo);
        asmRequest.setAsmVersion(asmVer);
        String asmMessage = asmRequest.getMessage();

        String permission;

        ASMManager.availableASMCount = 0;
        ASMManager.currentASMCount = 0;

        for(ResolveInfo asm : asmList){

            permission = asm.activityInfo.permission;

            /*
             * Only include ASMs that are not protected by Android permissions and belong to the calling app.
             */
            if((permission == null || permission.isEmpty()) && asm.activityInfo.packageName.equals(packageName)) {
                //Build the request intent for this ASM activity.
                Intent asmIntent = new Intent(action);
                asmIntent.addCategory(AuthException.decryptString(""));
                asmIntent.setType(DisplayPNGCharacteristicsDescriptors.xorDecode(""));

                //Using ASM's message property parameter.
                asmIntent.putExtra("message", asmMessage);

                //Set the ASM selected activity name into asmIntent object.
                asmIntent.setComponent(new ComponentName(asm.activityInfo.packageName, asm.activityInfo.name));

                Bundle asmBundle = asmIntent.getExtras();
                asmIntent.putExtras(addAdditionalInfo(asmBundle));
                //Discovery request codes start at 134217728, one per ASM.
                activity.startActivityForResult(asmIntent, ASMManager.availableASMCount + 134217728);
                ASMManager.addAsm(ASMManager.availableASMCount + 134217728, asmIntent);

                ASMManager.availableASMCount++;
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
    }

    public static void getRegistrations(Context context) throws UAFException{

        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthException.decryptString(""));
        //Start timing of getRegistrations.
        RaonUtil.startTiming(DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        //Create an Intent to send to ASM.
        String action = AuthException.decryptString("");
        Intent requestIntent = new Intent(action);
        requestIntent.addCategory(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        requestIntent.setType(AuthException.decryptString(""));

        //Initialize version number
        Version version = new Version();
        version.setMajor((short)1);
        version.setMinor((short)0);

        //Set RequestType in ASMRequest to GetInfo.
        ASMRequest asmRequest = new ASMRequest(null);
        asmRequest.setRequestType(Request.GetInfo);
        asmRequest.setAsmVersion(version);

        //Convert ASMRequest to Json string and put it to the request intent.
        String  msgData = asmRequest.getMessage();
        requestIntent.putExtra("message", msgData);
        //Set component within intent
        requestIntent.setComponent(new ComponentName(context.getPackageName(), DisplayPNGCharacteristicsDescriptors.xorDecode("")));

        Bundle asmBundle = requestIntent.getExtras();
        requestIntent.putExtras(addAdditionalInfo(asmBundle));
        //Save the Intent used to send the GetInfo request
        ASMManager.addAsm(ASMManager.availableASMCount + 134217728, requestIntent);

        //Run ASMProcessorActivity "getInfo" method to send the intent to ASM and get an intent response back.
        ASMProcessorActivity processor = new ASMProcessorActivity();
        Intent responseIntent = processor.getInfo(context, requestIntent);
        //Get the extra data saved in the return intent with "message" key.
        msgData = responseIntent.getExtras().getString("message");

        //If msgData is null respond back to App with an error code
        if(msgData == null){
            //Log Error Code
            OnePassLogger.e(CLASS_NAME, "GetRegistrations", AuthException.decryptString(""));
            OnePassLogger.d(CLASS_NAME, "GetRegistrations", DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            throw new UAFException(209016);
        }

        //Parse the JSON data to get UAF protocol message.
        ASMResponder.handleGetInfoResponse(context, 134217728, msgData);

        Vector<AuthenticatorInfo> authenticatorInfoList;

        //Request the AppRegistrations for each authenticator
        int authenticatorIndex = 0;

        for (ASM asm : ASMManager.getAsmList())
        {
            //Initialize the empty registration list of the ASM.
            asm.initRegInfoList();
            authenticatorIndex = 0;
            //Get the ASM's authenticator info list
            authenticatorInfoList = asm.getAuthInfoList();

            if (authenticatorInfoList != null){
                //Send a GetRegistrations ASMRequest for each authenticator of the ASM.
                for (AuthenticatorInfo asmEntity : authenticatorInfoList)
                {
                    //Create the GetRegistrations ASMRequest message.
                    asmRequest = new ASMRequest(null);

                    //Set message type to request GetRegistrations
                    asmRequest.setRequestType(Request.GetRegistrations);
                    //Set the ASM version.
                    asmRequest.setAsmVersion(version);
                    //Save authenticatorIndex for the ASM to find out the which authenticator it should handle.
                    asmRequest.setAuthenticatorIndex(asmEntity.getAuthenticatorIndex());

                    //Put the GetRegistrations ASMRequest message into target ASM request intent's message extra property.
                    asm.getAsmIntent().putExtra("message", asmRequest.getMessage());

                    //Add additional information to intent of ASM operation
                    Bundle asmBundle2 = asm.getAsmIntent().getExtras();
                    asm.getAsmIntent().putExtras(addAdditionalInfo(asmBundle2));

                    //Run ASMProcessorActivity "getRegistrations" method to send the intent to ASM and get an intent response back.
                    responseIntent = processor.getRegistrations(context, asm.getAsmIntent());
                    //Get the extra data saved in the response intent.
                    msgData = responseIntent.getExtras().getString("message");

                    //Construct ASMResponse object to check status and binding data out of the response intent.
                    ASMResponse asmResponse = new ASMResponse(AuthException.decryptString(""));

                    //Parse ASM's msgData value to the asmResponse object
                    asmResponse.setMessage(msgData);

                    //Do not continue if the ASM reports an error.
                    if(asmResponse.getStatusCode() != 0) {
                        OnePassLogger.w(CLASS_NAME, "GetRegistrations", DisplayPNGCharacteristicsDescriptors.xorDecode(""));
                        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthException.decryptString(""));
                        return;
                    }
                    GetRegistrationOut regOut = (GetRegistrationOut) asmResponse.getResponseData();
                    if(regOut != null && regOut.getAppRegs() != null){
                        asm.setRegInfo(authenticatorIndex, regOut.getAppRegs());
                    }
                    authenticatorIndex++;
                }
            }
        }

        //Set end timing of getRegistrations
        RaonUtil.endTiming(DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        OnePassLogger.d(CLASS_NAME, "GetRegistrations", AuthException.decryptString(""));
    }

    /**
     * Send a register request message to selected {@link ASM}.
     *
     * @param context {@link Context} object
     * @param appID - app ID
     * @param asmEntity - {@link AuthenticatorInfo} object
     * @throws UAFException
     */
    public static void sendRegisterRequest(Context context, String appID, AuthenticatorInfo asmEntity)
            throws UAFException
    {
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode("") + appID);
        //Get userName and finalChallenge values to set in RegisterIn. When any of these values are absent, throw UAFException.
        String userName = UAFProcessor.getRegReq().getUsername();
        String finalChallenge = UAFProcessor.getFinalChallenge();

        if(userName == null || finalChallenge == null){ //Check if both values were actually received from the UAFProcessor.
            OnePassLogger.e(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
            throw new UAFException(209019);
        }
        //Get selected ASM entity.
        ASM selectedAsm = ASMManager.getAsmByInfo(asmEntity);

        //Call ASM's addSelectedInfo method to bind AuthenticatorInfo value and bundle data appropriately in ASM object.
        selectedAsm.addSelectedInfo(asmEntity);

        /*
         * When there is only one attestation method, use it; otherwise use basic full attestation.
         */
        Short attestationType;
        if(asmEntity.getAttestationTypes().length == 1){
            attestationType = asmEntity.getAttestationTypes()[0];
        } else {
            attestationType = TAG_ATTESTATION_BASIC_FULL;
        }

        //Set values to RegisterIn.
        RegisterIn registerIn = new RegisterIn();
        registerIn.setAppID(appID);
        registerIn.setUsername(userName);
        registerIn.setFinalChallenge(finalChallenge);
        registerIn.setAttestationType(attestationType);

        ASMRequest request = new ASMRequest(AuthException.decryptString(""));
        //Set RequestType in ASMRequest to Register.
        request.setRequestType(Request.Register);
        request.setAsmVersion(new Version());
        //Set AuthenticatorIndex from the selected AuthenticatorInfo.
        request.setAuthenticatorIndex(asmEntity.getAuthenticatorIndex());
        //Set registerIn as ASMRequest object's args value.
        request.setArgs(registerIn);

        String requestAsJson = request.getMessage();

        /*
         * Now send the ASM extra value intent to the request authenticator.
         */
        //Put message value in the "message" key.
        selectedAsm.getAsmIntent().putExtra("message", requestAsJson);
        //Change the Request with current bundle.
        Bundle localBundle = selectedAsm.getAsmIntent().getExtras();
        selectedAsm.getAsmIntent().putExtras(addAdditionalInfo(localBundle));

        //Add aaidList to ASM intent extras.
        selectedAsm.getAsmIntent().putExtra(DisplayPNGCharacteristicsDescriptors.xorDecode(""), SessionState.getAaidList());

        OnePassLogger.i(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));

        //Run ASMProcessorActivity's process method to send the intent to ASM.
        ASMProcessorActivity processor = new ASMProcessorActivity();
        processor.setFidoClientResponseHandler(UAFClient.getInstance().getMainResponseHandler());
        processor.process(selectedAsm.getAsmIntent().getExtras(), regSendCount + 16384, context);
        //Increase regSendCount to keep up with how many registration flow it is.
        regSendCount++;

        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
    }

    /**
     * Send a Authenticate request message to selected {@link ASM}.
     *
     * @param context {@link Context} object
     * @param appID - app ID
     * @param asmEntity - {@link AuthenticatorInfo} object
     * @throws UAFException
     */
    public static void sendAuthenticateRequest(Context context, String appID, AuthenticatorInfo asmEntity)
            throws UAFException {

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + appID);

        //Get finalChallenge and Transaction values to set in the AuthenticateIn. If finalChallenge is absent, throw UAFException.
        String finalChallenge = UAFProcessor.getFinalChallenge();
        if(finalChallenge == null){ //Check if the value was actually received from the UAFProcessor.
            OnePassLogger.e(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
            OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
            throw new UAFException(209017);
        }

        Transaction[] transactionList = UAFProcessor.getAuthReq().getTransaction();

        //Get selected ASM entity.
        ASM selectedAsm = ASMManager.getAsmByInfo(asmEntity);

        //Bind AuthenticatorInfo value and bundle data appropriately in ASM object.
        selectedAsm.addSelectedInfo(asmEntity);

        /*
         * Set values to AuthenticateIn.
         */
        AuthenticateIn authenticateIn = new AuthenticateIn();
        authenticateIn.setAppID(appID);
        authenticateIn.setTransaction(transactionList);
        authenticateIn.setFinalChallenge(finalChallenge);
        authenticateIn.setKeyIDs(asmEntity.getKeyID());

        //Set ASMRequest's RequestType to Authenticate.
        ASMRequest request = new ASMRequest(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        request.setRequestType(Request.Authenticate);
        //Set the ASM version.
        request.setAsmVersion(new Version());
        //Set AuthenticatorIndex from the selected AuthenticatorInfo.
        request.setAuthenticatorIndex(asmEntity.getAuthenticatorIndex());
        //Set authenticateIn as ASMRequest object's args value.
        request.setArgs(authenticateIn);

        String requestAsJson = request.getMessage();

        /*
         * Now send the ASM extra value intent to the request authenticator.
         */
        //Put message value in the "message" key.
        selectedAsm.getAsmIntent().putExtra("message", requestAsJson);
        //Change the Request with current bundle.
        Bundle localBundle = selectedAsm.getAsmIntent().getExtras();
        selectedAsm.getAsmIntent().putExtras(addAdditionalInfo(localBundle));

        //Add aaidList to ASM intent extras.
        selectedAsm.getAsmIntent().putExtra(AuthException.decryptString(""), SessionState.getAaidList());

        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));

        //Run ASMProcessorActivity's process method to send the intent to ASM.
        ASMProcessorActivity processor = new ASMProcessorActivity();
        processor.setFidoClientResponseHandler(UAFClient.getInstance().getMainResponseHandler());
        processor.process(selectedAsm.getAsmIntent().getExtras(), authSendCount + 8192, context);

        //Increase authSendCount to keep up with how many authentication flow it is.
        authSendCount++;

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
    }

    /**
     * Send a Deregister request message to selected {@link ASM}.
     *
     * @param context {@link Context} object
     * @param appID
     * @param aaid
     * @param keyId
     */
    public static void sendDeregisterRequest(Context context, String appID, String aaid, String keyId) {
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + appID);
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + aaid);
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + keyId);

        //Get ASM entity
        ASM asmEntity = ASMManager.getAsmByAaid(aaid);

        if(asmEntity == null){
            OnePassLogger.w(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        } else {
            //Get AuthenticatorIndex of the ASM registered with AAID
            Short authenticatorIndex = asmEntity.findAuthenticatorIndex(aaid);

            //Do not continue if AAID was not registered for the ASM
            if(authenticatorIndex == -1){
                OnePassLogger.w(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + authenticatorIndex);
            }
            else{
                DeregisterIn deregIn = new DeregisterIn();
                deregIn.setAppID(appID);
                deregIn.setKeyID(keyId);

                ASMRequest deregReq = new ASMRequest(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
                deregReq.setRequestType(Request.Deregister);
                deregReq.setAsmVersion(new Version());
                deregReq.setAuthenticatorIndex(authenticatorIndex);
                deregReq.setArgs(deregIn);

                String asmDeregRequestMessage = deregReq.getMessage();

                asmEntity.getAsmIntent().putExtra("message", asmDeregRequestMessage);

                //Add additional information to the Intent extra
                Bundle asmExtras = asmEntity.getAsmIntent().getExtras();
                asmEntity.getAsmIntent().putExtras(addAdditionalInfo(asmExtras));

                asmEntity.getAsmIntent().putExtra(AuthException.decryptString(""), SessionState.getAaidList());
                OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));

                //Send the intent with new Deregister ASMRequest
                ASMProcessorActivity processor = new ASMProcessorActivity();
                processor.setFidoClientResponseHandler(UAFClient.getInstance().getMainResponseHandler());
                processor.process(asmEntity.getAsmIntent().getExtras(), deRegSendCount + 4096, context);

                deRegSendCount++;
            }
        }

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
    }


    public static int getRegSendCount() {
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + regSendCount);
        return regSendCount;
    }

    /**
     * Number of times Authenticate is sent to ASMs
     */
    private static int authSendCount = 0;

    public static int getAuthSendCount() {
        OnePassLogger.i(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode("") + authSendCount);
        return authSendCount;
    }

    /**
     * Reset the regSendCount to 0. Used to prepare the ASM for a new Registration session.
     */
    public static void resetRegSendCount() {
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        regSendCount = 0;

        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
    }

    /**
     * Reset the authSendCount to 0. Used to prepare the ASM for a new Authentication session.
     */
    public static void resetAuthSendCount() {
        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        authSendCount = 0;

        OnePassLogger.d(CLASS_NAME, AuthException.decryptString(""), DisplayPNGCharacteristicsDescriptors.xorDecode(""));
    }

    /**
     * Number of times Deregister is sent to ASMs
     */
    private static int deRegSendCount = 0;

    public static int getDeRegSendCount() {
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + deRegSendCount);
        return deRegSendCount;
    }

    /**
     * Reset the deRegSendCount to 0. Used to prepare the ASM for a new Deregister session.
     */
    public static void resetDeRegSendCount() {
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        deRegSendCount = 0;
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
    }

    public static void resetAllCounts() {
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        deRegSendCount = 0;
        authSendCount = 0;
        regSendCount = 0;

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
    }

    /**
     * Adds the session's additional info and choices to the given bundle.
     *
     * @param bundle extras of the ASM intent
     * @return the same bundle
     */
    private static Bundle addAdditionalInfo(Bundle bundle) {

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString("") + bundle);
        if(SessionState.getAdditionalInfo() != null) {
            AdditionalInfoContext addInfo = SessionState.getAdditionalInfo();
            bundle.putString(DisplayPNGCharacteristicsDescriptors.xorDecode(""), addInfo.toJSON());
        }

        if(SessionState.getChoices() != null) {
            bundle.putStringArray(AuthException.decryptString(""), SessionState.getChoices());
        }

        // Clear the session's additional info once it has been added.
        SessionState.setAdditionalInfo((AdditionalInfoContext) null);

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptors.xorDecode(""), AuthException.decryptString(""));
        return bundle;
    }
}
