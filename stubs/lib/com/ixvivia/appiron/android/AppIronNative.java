/*
 * Stand-in for the AppIron native library (libAppIron-jni with its helper libraries) and the
 * app-authentication service behind AppIron.authApp / getSessionId / getToken, which can't be had.
 * It checks the app on the device itself: the SHA-256 digest of the app's signing certificate
 * (from the PackageManager) must equal the release key the app declares in its
 * APPIRON_RELEASE_KEY meta-data, which AppIron appends to the package id as "pkg[KEY]".
 * On a match it opens a session (random id, token bound to it); otherwise it answers an error code
 * and leaves no session.
 */
package com.ixvivia.appiron.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

final class AppIronNative {

    static final String RESULT_OK = "0000";
    static final String RESULT_NO_RELEASE_KEY = "1001";
    static final String RESULT_MISMATCH = "1002";
    static final String RESULT_NO_PACKAGE = "1003";

    private static String sessionId;
    private static String token;

    private AppIronNative() {
    }

    static synchronized String authApp(Context context, String appKey, String packageId,
                                       String versionName, int firstTimeout, int secondTimeout) {
        sessionId = null;
        token = null;
        int open = packageId == null ? -1 : packageId.indexOf('[');
        if (open < 0 || !packageId.endsWith("]")) {
            return RESULT_NO_RELEASE_KEY;
        }
        String releaseKey = packageId.substring(open + 1, packageId.length() - 1).replace(":", "");
        String matched = null;
        try {
            for (Signature signature : signers(context)) {
                String digest = hex(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()));
                if (digest.equals(releaseKey)) {
                    matched = digest;
                }
            }
        } catch (Exception e) {
            return RESULT_NO_PACKAGE;
        }
        if (matched == null) {
            return RESULT_MISMATCH;
        }
        sessionId = UUID.randomUUID().toString();
        try {
            String material = sessionId + "|" + packageId + "|" + versionName + "|" + appKey + "|" + matched;
            token = hex(MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            sessionId = null;
            return RESULT_NO_PACKAGE;
        }
        return RESULT_OK;
    }

    static synchronized String getSessionId() {
        return sessionId;
    }

    static synchronized String getToken() {
        return token;
    }

    @SuppressWarnings("deprecation")
    private static Signature[] signers(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo != null && info.signingInfo.getApkContentsSigners() != null) {
                return info.signingInfo.getApkContentsSigners();
            }
        }
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return info.signatures == null ? new Signature[0] : info.signatures;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
        return sb.toString();
    }
}
