/*
 * Stand-in for the AppIron Suite native library (AppIronSuite's and SuiteFile's JNI methods), which
 * can't be had. What it can do from the app's own data it does for real: the installed package
 * list, the versions of the suite files on record, and the check of the suite files against the
 * SHA-256 the suite configuration carries. The detection engine, its OTP and its result encoder
 * are not here: those calls fail with UnsupportedOperationException.
 */
package com.eltenor.appiron.suite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SuiteNative {

    public static final int ERROR_NO_ROOT_HASH = -1;
    public static final int ERROR_UNREADABLE = -2;
    public static final int ERROR_MISMATCH = -3;

    private static final Pattern SHA256 = Pattern.compile("\\b[0-9a-fA-F]{64}\\b");

    private SuiteNative() {
    }

    /** Detection with the suite configuration (and the extra key, or null). */
    public static String detect(Context context, String suiteConfig, String extraKey) {
        throw new UnsupportedOperationException("AppIron Suite detection engine not available");
    }

    public static String genOtp(String seed) {
        throw new UnsupportedOperationException("AppIron Suite OTP not available");
    }

    public static String secretEncoder(byte[] data) {
        throw new UnsupportedOperationException("AppIron Suite encoder not available");
    }

    /** The package names installed on the device, as a JSON array. */
    public static String getPackageList(Context context) {
        JSONArray list = new JSONArray();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.put(info.packageName);
        }
        return list.toString();
    }

    /** The versions of the suite files on record (the "appiron_suite_pref" settings), as JSON. */
    public static String getModuleVersions(Context context) {
        JSONObject versions = new JSONObject();
        SharedPreferences prefs = context.getSharedPreferences("appiron_suite_pref", Context.MODE_PRIVATE);
        try {
            for (SuiteFileType type : SuiteFileType.allTypes()) {
                versions.put(type.getVersionName(), prefs.getString(type.getPrefKey(), ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return versions.toString();
    }

    /**
     * Checks the files under dirPath (by name order, following links) against the SHA-256 in the
     * suite configuration. 0 on a match, else a negative code.
     */
    public static int validate(String suiteConfig, String dirPath) {
        Matcher m = SHA256.matcher(suiteConfig == null ? "" : suiteConfig);
        if (!m.find()) {
            return ERROR_NO_ROOT_HASH;
        }
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return ERROR_UNREADABLE;
        }
        Arrays.sort(files);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                try (InputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        md.update(buf, 0, n);
                    }
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString().equalsIgnoreCase(m.group()) ? 0 : ERROR_MISMATCH;
        } catch (IOException | NoSuchAlgorithmException e) {
            return ERROR_UNREADABLE;
        }
    }
}
