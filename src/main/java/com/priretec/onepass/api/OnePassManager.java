/*
 * Accepts authentication requests from the app, records their parameters in the static
 * SessionState, and posts each one as a message to a handler. When the handler processes the
 * message, dispatchMessage builds an Intent from the stored parameters and starts it either
 * through a MainProcessor, as an activity, or through a DiscoveryProcessor. A busy flag kept
 * through MainProcessor admits one request at a time: ensureIdle sets it, while the constructor
 * and release clear it. Each dispatched request registers the caller's ResponseCallback with
 * ResponseManager and puts the returned value in the Intent. onStopBackground undoes the lifecycle
 * observer added when the MainProcessor path is taken.
 */
package com.priretec.onepass.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.activity.OPBackgroundActivity;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.lifecycle.IOPLifeCycleListener;
import com.priretec.onepass.common.lifecycle.OPLifeCycle;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.param.OPRequestBaseParams;
import com.priretec.onepass.param.OPRequestCheckDeviceParams;
import com.priretec.onepass.param.OPRequestDefaultParams;
import com.priretec.onepass.param.OPRequestParams;
import com.priretec.onepass.token.AuthKeyManager;

public class OnePassManager implements IOPLifeCycleListener{

    private static final String TAG = "OnePassManager";

    /**
     * Used to build, start and classify intents; release sets it to null, so a manager must not be
     * used to start a request after release.
     */
    private Context context;
    /**
     * Set only in the REQUEST case of dispatchMessage from the message bundle, then copied into
     * that request's intent.
     */
    private String pendingData = null;

    /**
     * Created anew by launchIntent each time the MainProcessor path is taken; release calls
     * release2 on it and onStopBackground notifies it.
     */
    private MainProcessor activityLauncher = null;

    /**
     * Parameters of the request most recently passed to applyParams; dispatchMessage, launchIntent
     * and onStopBackground read it, so applyParams must have run before any of them.
     */
    private OPRequestBaseParams requestParams;

    /**
     * Created in the constructor with this manager as its listener, so its events arrive in
     * onStopBackground.
     */
    private OPLifeCycle lifeCycle = null;



    public static String getVersion() {
        return "";
    }

    /**
     * Supplied through the request parameters and handed to ResponseManager.registerCallback when
     * a request is dispatched.
     */
    public interface ResponseCallback {

        /**
         * Called when the request has finished successfully.
         *
         * @param resultBundle result data of the request
         */
        void onSuccess(Bundle resultBundle);

        /**
         * Called when the request has failed.
         *
         * @param errorCode error code
         * @param message error message
         * @param resultBundle result data of the request
         */
        void onFailure(int errorCode, String message, Bundle resultBundle);
    }

    /**
     * Codes placed in msg.what and switched on in dispatchMessage: REQUEST_WITHTRID comes from
     * startRequest, REQUEST_ISSUPPORTED from checkSupportedDevice, and REQUEST from
     * sendTransaction and innerExecute.
     */
    private interface Job {
        int REQUEST = 10001;
        int REQUEST_ISSUPPORTED = 10002;
        int REQUEST_WITHTRID = 10000;

    }

    public interface Key {
        String CERT_PEM = "";
        String CERT_DER = "";
        String RVALUE = "RValue";
        String SESSION_KEY = "sessionKey";
        String TRANSACTION_ID = "";
        String ALLOWED_COUNT = "allowedaaidcount";
        String SUPPORTED_AAIDS = "supportedaaids";
        String IS_SUPPORTED_DEVICE = "issupporteddevice";
        String P7SIGNED_DATA = "p7SignedData";
        String P7SIGNED_DATALIST = "p7SignedDataList";
        String PDFSIGNED_DATA = "PDFSignedData";
        String PDFSIGNED_DATALIST = "PDFSignedDataList";
        String PLAIN_DATA = "plainData";
        String PLAIN_DATALIST = "plainDataList";

        String TRANSACTION_CONTENT = "transactionContent";
        String SECURETOKEN = "securetoken";
        String MULTISIGN_DATA = "multiSignData";
        String MULTISIGN_DATA_PARCELABLE = "multiSignDataParcelable";
        String MULTISIGNED_DATA_SIGNTYPE = "signType";
        String MULTISIGNED_DATA_SIGNREQID = "signReqId";
        String MULTISIGNED_DATA_SIGNEDDATA = "signedData";

        String JWT = "JsonWebToken";

        String LIMITTARGET = "limitTarget";
        String LOCK_STATUS = "lockStatus";
        String LOCK_TIME = "lockDt";

        String LOCALFAIL_TYPE = "localFailType";
        String LOCALFAIL_COUNT = "localFailCnt";
        String LOCALFAIL_ALLOWCOUNT = "localFailAllowCnt";
        String LOCALFAIL_LOCKTIME = "localFailLockTime";
    }


    /**
     * Every request method only posts a message here; the Intent is built later, when the handler
     * processes the queued message, using whatever requestParams holds at that moment.
     */
    private OPHandler handler = new OPHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            OnePassManager.this.dispatchMessage(msg);
        }
    };


    /**
     * Marks whether a request is currently in progress.
     */
    private void setBusy(boolean busy) {

        // The flag is stored through a static MainProcessor call rather than a field of this
        // object, so every OnePassManager instance sees and changes the same busy state.
        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), new StringBuilder().insert(0, ResponseManager.decodeXor("")).append(busy).toString());
        MainProcessor.setLogCollectBlock(busy);

    }


    /**
     * Returns whether a request is currently in progress.
     */
    private boolean isBusy() {
        return MainProcessor.getLogCollectBlock();
    }


    /**
     * Clears the shared busy flag, stores the package name as the session title and creates the
     * lifecycle helper; constructing a new manager therefore also clears a flag left set by
     * another instance.
     */
    public OnePassManager(Context context) {

        OnePassLogger.d(TAG, TAG, ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(TAG, TAG, new StringBuilder().insert(0, ResponseManager.decodeXor("")).append(context.getClass()).toString());
        this.context = context;
        setBusy(false);
        SessionState.setTitle(this.context.getPackageName());
        lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(TAG, TAG, ReturnUAFRequest.decodeString(""));

    }


    /**
     * Releases the objects held by this manager and clears the shared session state.
     */
    public void release() {

        // Clears the busy flag and drops the context and the current MainProcessor after calling
        // its release2, then resets the session choices, authenticator types and list listener and
        // calls AuthKeyManager.release.
        OnePassLogger.d(TAG, "release", ResponseManager.decodeXor(""));

        setBusy(false);

        context = null;

        if (activityLauncher != null) {
            activityLauncher.release2();
            activityLauncher = null;
        }

        SessionState.setChoices(null);
        SessionState.setAuthenticatorTypes(null);
        SessionState.setAsmListUiListener(null);
        AuthKeyManager.release();

        OnePassLogger.d(TAG, "release", ReturnUAFRequest.decodeString(""));

    }


    /**
     * Stores the request parameters and copies them into the session state.
     */
    private void applyParams(OPRequestBaseParams requestParam) {
        // Overwrites the parameters of any earlier request; the public request methods reach this
        // only after ensureIdle succeeds, whereas innerExecute calls it without that check.
        this.requestParams = requestParam;

        SessionState.setDescription(requestParam.getSiteId());
        SessionState.setCaption(requestParam.getSvcId());
        SessionState.setItems(requestParam.getLocalAaidAllowedList());
        SessionState.setAsmListUiListener(requestParam.getAsmListUIListener());

    }


    /**
     * Check and set in one step: if a request is already in progress it throws OPException with
     * code 206073, otherwise it marks one as started; for example, calling request twice with no
     * release between them makes the second call throw.
     */
    private void ensureIdle() throws OPException {

        if (isBusy()) {

            OnePassLogger.e(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));
            throw new OPException(206073, ResponseManager.decodeXor(""));

        } else {

            setBusy(true);

        }

    }


    /**
     * Timing starts before the idle check, so a call rejected by ensureIdle has still started both
     * timers.
     */
    private void startRequest(OPRequestBaseParams requestParam, int requestType) throws OPException {

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        RaonUtil.startTiming(ResponseManager.decodeXor(""));
        RaonUtil.startTiming(ReturnUAFRequest.decodeString(""));

        ensureIdle();
        applyParams(requestParam);

        Bundle bundle = new Bundle();

        // Stored under the same key that the REQUEST_WITHTRID case reads back as trId_.
        bundle.putString("", requestParam.getTrId());
        // Read back in dispatchMessage as port under the same decodeXor key; the -1 that request
        // passes is negative, so dispatch puts 5 into the intent instead of this value.
        bundle.putInt(ResponseManager.decodeXor(""), requestType);
        bundle.putInt(ReturnUAFRequest.decodeString(""), requestParam.getWhat());

        Message msg = handler.obtainMessage();
        msg.what = OnePassManager.Job.REQUEST_WITHTRID;
        msg.setData(bundle);

        handler.sendMessage(msg);

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

    }


    /**
     * Starts a general request through startRequest with type -1.
     */
    public void request(OPRequestParams requestParam) throws OPException {

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), ResponseManager.decodeXor(""));

        startRequest(requestParam, -1);

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), ResponseManager.decodeXor(""));

    }


    /**
     * Unlike startRequest, no timing is started here; the AAID array travels in the message and is
     * copied into the discovery intent.
     */
    public void checkSupportedDevice(OPRequestCheckDeviceParams requestParam) throws OPException {

        OnePassLogger.i(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        ensureIdle();

        applyParams(requestParam);

        Bundle bundle = new Bundle();

        bundle.putStringArray(ResponseManager.decodeXor(""), requestParam.getAaids());
        bundle.putInt(ReturnUAFRequest.decodeString(""), requestParam.getWhat());

        Message msg = handler.obtainMessage();
        msg.what = OnePassManager.Job.REQUEST_ISSUPPORTED;
        msg.setData(bundle);

        handler.sendMessage(msg);

    }


    /**
     * After applyParams, requestParams is the same object as requestParam, so the values below
     * come from the caller's parameters.
     */
    private void sendTransaction(OPRequestBaseParams requestParam, String data) throws OPException {

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        ensureIdle();
        applyParams(requestParam);

        Bundle bundle = new Bundle();

        bundle.putString(ResponseManager.decodeXor(""), requestParams.getSvcTranId());
        bundle.putString(ReturnUAFRequest.decodeString(""), requestParams.getTranData());
        bundle.putString(ResponseManager.decodeXor(""), data);

        bundle.putInt(ReturnUAFRequest.decodeString(""), requestParams.getWhat());

        // Logs the whole bundle, including the transaction data it carries.
        OnePassLogger.i(TAG, ResponseManager.decodeXor(""), new StringBuilder().insert(0, ReturnUAFRequest.decodeString("")).append(bundle.toString()).toString());

        Message msg = handler.obtainMessage();
        msg.what = OnePassManager.Job.REQUEST;
        msg.setData(bundle);

        handler.sendMessage(msg);

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

    }


    /**
     * Starts a registration request.
     */
    public void registration(OPRequestDefaultParams requestParams) throws OPException {

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        // Posts a REQUEST message carrying an empty data string; authentication and deregistration
        // make the identical sendTransaction call.
        sendTransaction(requestParams, "");

    }


    /**
     * Starts an authentication request.
     */
    public void authentication(OPRequestDefaultParams requestParams) throws OPException {

        OnePassLogger.i(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        sendTransaction(requestParams, "");

    }


    /**
     * Starts a deregistration request.
     */
    public void deregistration(OPRequestDefaultParams requestParams) throws OPException {

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), ResponseManager.decodeXor(""));

        sendTransaction(requestParams, "");

    }



    /**
     * Bypasses ensureIdle and posts the given bundle unchanged as a REQUEST message, so
     * dispatchMessage reads the transaction fields and any nested result bundle directly from
     * resultBundle.
     */
    public void innerExecute(OPRequestBaseParams requestParams, Bundle resultBundle) {

        applyParams(requestParams);

        Message msg = handler.obtainMessage();
        msg.what = OnePassManager.Job.REQUEST;
        msg.setData(resultBundle);

        handler.sendMessage(msg);

    }


    /**
     * Takes the MainProcessor path when a custom view is enabled, or when no loading view is set
     * and the context is an Activity; otherwise it starts the intent as an activity, and the what
     * argument is not read.
     */
    private void launchIntent(Intent intent, int what) {

        if (requestParams.isEnableCustomView() ||
                (requestParams.getLoadingViewResId() == -1 &&
                context instanceof Activity)) {

            // Registers the lifecycle observer so onStopBackground is called for a request run by
            // MainProcessor.
            lifeCycle.addObserver();

            activityLauncher = null;

            activityLauncher = new MainProcessor();
            activityLauncher.start(intent, context);

        } else {

            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

            // Passing 0 for both animations makes the switch to the started activity happen
            // without a transition animation.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }

    }


    /**
     * Turns a queued message into an Intent according to msg.what; the bundle's request id is
     * passed to registerCallback and launchIntent.
     */
    private void dispatchMessage(Message msg) {

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        Bundle bundle = msg.getData();
        int requestId = bundle.getInt(ResponseManager.decodeXor(""));
        Intent intent = null;

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), new StringBuilder().insert(0, ResponseManager.decodeXor("")).append(msg.what).toString());

        switch (msg.what) {

            case Job.REQUEST:

                String transactionId = bundle.getString(ReturnUAFRequest.decodeString(""));
                String plainData = bundle.getString(ResponseManager.decodeXor(""));
                String jwt = bundle.getString(ReturnUAFRequest.decodeString(""));
                Bundle resultBundle = bundle.getBundle(ResponseManager.decodeXor(""));
                pendingData = bundle.getString(ReturnUAFRequest.decodeString(""));

                // When the loading view id is -1 and the context is an Activity, the Intent has no
                // component and launchIntent always hands it to MainProcessor; otherwise it
                // targets OPBackgroundActivity.
                if ((requestParams.getLoadingViewResId() != -1)
                        || !(context instanceof Activity)) {
                    intent = new Intent(context, OPBackgroundActivity.class);
                } else {
                    intent = new Intent();
                }

                intent.putExtra(ResponseManager.decodeXor(""), 6);
                intent.putExtra(ReturnUAFRequest.decodeString(""), requestParams.getTopsUrl());
                intent.putExtra(ResponseManager.decodeXor(""), requestParams.getSiteId());
                intent.putExtra(ReturnUAFRequest.decodeString(""), transactionId);
                intent.putExtra(ResponseManager.decodeXor(""), requestParams.getSvcId());
                intent.putExtra(ReturnUAFRequest.decodeString(""), requestParams.getUserId());
                intent.putExtra(ResponseManager.decodeXor(""), plainData);
                intent.putExtra(ReturnUAFRequest.decodeString(""), jwt);
                // Registers the caller's callback with the request id and transaction id and puts
                // the value returned by ResponseManager into the intent.
                intent.putExtra(ResponseManager.decodeXor(""), ResponseManager.getInstance().registerCallback(requestParams.getResponseCallback(), requestId, transactionId));
                intent.putExtra(ReturnUAFRequest.decodeString(""), pendingData);
                intent.putExtra(ResponseManager.decodeXor(""), requestParams.getLoadingViewResId());
                intent.putExtra(ReturnUAFRequest.decodeString(""), requestParams.isEnableCustomView());
                intent.putExtra(ResponseManager.decodeXor(""), requestParams.getTokenKey());

                // Merged last, so any extra in resultBundle replaces an extra with the same key
                // set above.
                if (resultBundle != null) {
                    intent.putExtras(resultBundle);
                }

                launchIntent(intent, requestId);

                break;

            // Handles requests posted by startRequest.
            case Job.REQUEST_WITHTRID:

                String trId_ = bundle.getString("");
                int port = bundle.getInt(ResponseManager.decodeXor(""));

                if (requestParams.getLoadingViewResId() != -1
                        || !(context instanceof Activity)) {
                    intent = new Intent(context, OPBackgroundActivity.class);
                } else {
                    intent = new Intent();
                }

                // A negative type, such as the -1 from request, is replaced by the fixed value 5;
                // a zero or positive value is passed through as it is.
                if (port < 0) {
                    intent.putExtra(ReturnUAFRequest.decodeString(""), 5);
                } else {
                    intent.putExtra(ResponseManager.decodeXor(""), port);
                }

                intent.putExtra(ReturnUAFRequest.decodeString(""), ResponseManager.getInstance().registerCallback(requestParams.getResponseCallback(), requestId, trId_));
                intent.putExtra(ResponseManager.decodeXor(""), requestParams.getLoadingViewResId());

                // The comparison data is added only when present; otherwise the intent carries no
                // such extra.
                if (requestParams.getPlainDataToCompare() != null) {
                    intent.putExtra(ReturnUAFRequest.decodeString(""), requestParams.getPlainDataToCompare());
                }

                intent.putExtra(ResponseManager.decodeXor(""), requestParams.isEnableCustomView());

                // The transaction id and server URL are written to static configuration before
                // launchIntent, so they are already set when the launched component starts.
                SessionState.setHeader(trId_);
                ServerConfig.setBaseUrl(requestParams.getTopsUrl());

                launchIntent(intent, requestId);

                break;

            // Goes straight to DiscoveryProcessor instead of launchIntent, so no lifecycle
            // observer is added and activityLauncher is left unchanged.
            case Job.REQUEST_ISSUPPORTED:

                intent = new Intent();

                intent.putExtra(ReturnUAFRequest.decodeString(""), 5);
                intent.putExtra(ResponseManager.decodeXor(""), ResponseManager.getInstance().registerCallback(requestParams.getResponseCallback(), requestId, null));
                intent.putExtra(ReturnUAFRequest.decodeString(""), bundle.getStringArray(ResponseManager.decodeXor("")));
                intent.putExtra(ReturnUAFRequest.decodeString(""), requestParams.getLoadingViewResId());

                new DiscoveryProcessor().startDiscovery(intent, context);

                break;


            // Unknown message codes are ignored, and the busy flag is left as it is.
            default:
                break;
        }

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), ResponseManager.decodeXor(""));

    }


    /**
     * Removes the lifecycle observer, then notifies the current MainProcessor only when custom
     * view is disabled; the stopped argument is not read, and requestParams must already be set.
     */
    @Override
    public void onStopBackground(boolean stopped) {

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

        if (lifeCycle != null) {
            lifeCycle.removeObserver();
        }

        if (!requestParams.isEnableCustomView()) {
            if (activityLauncher != null) {
                activityLauncher.onLogSendFailed();
            }
        }

        OnePassLogger.d(TAG, ResponseManager.decodeXor(""), ReturnUAFRequest.decodeString(""));

    }


}
