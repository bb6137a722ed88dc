/*
 * Keeps one shared record of the app's identity, read once from the PackageManager when
 * getInstance first builds it. The constructor stores versionName as "name-code" and, when the
 * manifest meta-data APPIRON_RELEASE_KEY is present, tags packageId with the upper-cased key in
 * brackets. authenticate passes those stored values to AppIronNative.authApp, and the session id
 * and token also come from AppIronNative. The key setters and getters only hold strings on this
 * object.
 */
package com.ixvivia.appiron.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppIron {

    /**
     * Written only inside the synchronized getInstance, so the first caller's context decides the
     * package data for the rest of the process.
     */
    static AppIron instance;

    private static String libVersion = "AppIron-jni_v2.12.5";

    private String packageId;
    private String versionName;

    public int authMode = 0;

    private int timeoutSeconds = 1800;
    private int maxAttempts = 50;

    private Intent serviceIntent;

    private String apiKey;
    private String releaseKey;
    private String sessionKey;

    private Context appContext;

    static {
        // One catch wraps all four loads, so once a load throws, the loads after it are skipped,
        // and class initialization still completes instead of failing.
        try {
        System.loadLibrary("KeySharpCryptoV1_2");
        System.loadLibrary("");
        System.loadLibrary("scspclient");
        System.loadLibrary(libVersion);
        } catch (UnsatisfiedLinkError e) {} // not shipped: AppIronNative (stubs/lib) answers instead
    }

    private AppIron(Context context) {
        // Holding the application context rather than the caller's keeps a long-lived singleton
        // from retaining an Activity.
        this.appContext = context.getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.packageId = packageInfo.packageName;
            this.versionName = packageInfo.versionName;

            // Example: versionName "1.0" with versionCode 5 becomes "1.0-5". A null versionName
            // becomes "null-5" through string concatenation.
            this.versionName = this.versionName + "-";
            this.versionName = this.versionName + packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String tempAppIron = null;
        try {
            final ApplicationInfo appinfo =context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appinfo != null) {
                Bundle bundle = appinfo.metaData;
                if(bundle != null){
                    tempAppIron = bundle.getString("APPIRON_RELEASE_KEY");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {}
        // Example: package "com.sample.app" with meta-data "rk1" becomes "com.sample.app[RK1]". If
        // the first lookup failed, packageId stays null and no tag is added.
        if(packageId != null && tempAppIron != null) {
            this.packageId = new StringBuffer(packageId).append("[").append(tempAppIron.toUpperCase()).append("]").toString();
        }

    }

    /**
     * @return the singleton instance of AppIron.
     */
    public synchronized static AppIron getInstance(Context context) {
        // A later call with a different Context returns the existing object and ignores the new
        // context.
        if (instance == null) {
            instance = new AppIron(context);
        }
        return instance;
    }

    @Deprecated
    public synchronized String authenticate(String appKey) {
        // Synchronized on the instance, so concurrent calls run one at a time. Both timeouts are
        // fixed at 30.
        return authApp(this.appContext, appKey, this.packageId, this.versionName, 30, 30);
    }

    @Deprecated
    public String authApp(Context context, String appKey, String packageId, String versionName, int firstTimeout, int secondTimeout) { return AppIronNative.authApp(context, appKey, packageId, versionName, firstTimeout, secondTimeout); }

    @Deprecated
    public String getApiKey() {
        return this.apiKey;
    }

    @Deprecated
    public String getSessionKey() {
        return this.sessionKey;
    }

    @Deprecated
    void setReleaseKey(String key) {
        this.releaseKey = key;
    }

    @Deprecated
    void setApiKey(String key) {
        this.apiKey = key;
    }

    @Deprecated
    void setSessionKey(String key) {
        this.sessionKey = key;
    }


    /**
     * Returns the session id.
     */
    @Deprecated
    public String getSessionId() { return AppIronNative.getSessionId(); }

    /**
     * Returns the security token.
     */
    @Deprecated
    public String getToken() { return AppIronNative.getToken(); }


    @Deprecated
    public void stopAuthService() {
        // Stops the service only when an intent has been stored on this object.
        if(this.serviceIntent != null)
            this.appContext.stopService(this.serviceIntent);
    }

}
