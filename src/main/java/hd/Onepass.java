package hd;

import android.app.Activity;
import android.os.Bundle;

import app.util.AppPrefs;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.param.OPRequestBaseParams;
import com.priretec.onepass.param.OPRequestDefaultParams;

import java.util.UUID;

/**
 * The app's entry to the OnePass FIDO SDK: register, deregister and login of the client ID that
 * the page stored (preference ONEPASS_CLIENTID), each run by {@link OnePassManager} (and its
 * MainProcessor) in this process; the result goes to the listener.
 * The FIDO server's address and the site/service IDs are settings: system properties
 * "onepass.server.url", "onepass.site.id" and "onepass.svc.id", or the static fields.
 */
public class Onepass {

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_DEREGISTER = 2;
    public static final int TYPE_LOGIN = 3;

    public static final String PREF_CLIENT_ID = "ONEPASS_CLIENTID";

    /**
     * The properties are read once, when the class loads. Later changes must set these fields
     * directly.
     */
    public static String serverUrl = System.getProperty("onepass.server.url", "http://127.0.0.1:8080");
    /**
     * The site and service ids are null when unset, and start then uses the package name for each.
     */
    public static String siteId = System.getProperty("onepass.site.id");
    public static String svcId = System.getProperty("onepass.svc.id");

    private static Onepass instance;

    private Activity activity;
    private OnepassListener listener;
    private OnePassManager manager;

    private Onepass() {
    }

    /**
     * There is one instance per process. A different activity replaces the previous one and drops
     * its manager, so the next call makes a new manager for it.
     */
    public static synchronized Onepass getInstance(Activity activity) {
        if (instance == null) {
            instance = new Onepass();
        }
        // This compares references, so the same activity keeps its manager.
        if (instance.activity != activity) {
            instance.activity = activity;
            instance.manager = null;
        }
        return instance;
    }

    public static Onepass forActivity(Activity activity) {
        return getInstance(activity);
    }

    public void setListener(OnepassListener listener) {
        this.listener = listener;
    }

    public void register() {
        start(TYPE_REGISTER);
    }

    public void deregister() {
        start(TYPE_DEREGISTER);
    }

    public void login() {
        start(TYPE_LOGIN);
    }

    private void start(final int type) {
        String packageName = activity.getPackageName();
        try {
            OPRequestDefaultParams params = new OPRequestDefaultParams.Builder()
                    .setResponseCallback(new OnePassManager.ResponseCallback() {
                        @Override
                        public void onSuccess(Bundle resultBundle) {
                            // The listener is read when the callback fires, so the one set last
                            // receives the result.
                            if (listener != null) {
                                listener.onSuccess(type, "", resultBundle);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message, Bundle resultBundle) {
                            if (listener != null) {
                                // A null message is passed on as "" so listeners never receive
                                // null text.
                                listener.onFailure(type, errorCode, message == null ? "" : message, resultBundle);
                            }
                        }
                    })
                    .setTopsUrl(serverUrl)
                    .setSiteId(siteId != null ? siteId : packageName)
                    .setSvcId(svcId != null ? svcId : packageName)
                    .setSvcTranId(UUID.randomUUID().toString())
                    .setUserId(AppPrefs.readSP(activity, PREF_CLIENT_ID))
                    .setLoadingViewResId(OPRequestBaseParams.LoadingViewType.TRANSPARENT)
                    .build();
            // The manager is made once the params are built and is reused while the activity stays
            // the same.
            if (manager == null) {
                manager = new OnePassManager(activity);
            }
            switch (type) {
                case TYPE_REGISTER:
                    manager.registration(params);
                    break;
                case TYPE_DEREGISTER:
                    manager.deregistration(params);
                    break;
                // Any other type, TYPE_LOGIN included, runs authentication.
                default:
                    manager.authentication(params);
                    break;
            }
        } catch (OPException e) {
            // An SDK exception is reported through onFailure with a null bundle, on the calling
            // thread.
            if (listener != null) {
                listener.onFailure(type, e.getCode(), e.getMessage() == null ? "" : e.getMessage(), null);
            }
        }
    }
}
