/*
 * Checked exception for suite failures that carries an optional error code and can render itself
 * as a JSON report with app and device details. The constructors without a code leave errorCode at
 * 0, which toJsonReport reports as -100. decodeString XORs each character with a key that
 * alternates between two values, and SuiteService uses it for its asset names and log text.
 */
package com.eltenor.appiron.suite.service.exception;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

import util.DebugLog2;

import org.json.JSONException;
import org.json.JSONObject;

public class SuiteServiceException  extends Exception {
    private int errorCode;

    public static String decodeString(Object obj) {
        // The argument must be a String: other types fail with ClassCastException, and null fails
        // on length().
        String str = (String) obj;
        char[] charArray = new char[str.length() ];
        int index = charArray.length - 1;

        // walk backwards, alternating the XOR key between 0x10 and 0x5E
        while (index >= 0) {
            // Parity counts from the end. For "AB", 'B' (0x42) ^ 0x10 gives 'R' and 'A' (0x41) ^
            // 0x5E gives 0x1F. Because XOR undoes itself, decoding the output gives back the
            // input.
            int nextIndex = index - 1;
            charArray[index] = (char) (str.charAt(index) ^ 0x10);
            if (nextIndex < 0) {
                break;
            }

            index = nextIndex - 1;
            charArray[nextIndex] = (char) (str.charAt(nextIndex) ^ 0x5E);
        }

        return new String(charArray);
    }

    public static String decode(Object obj) {
        return decodeString(obj);
    }

    /**
     * The checked lookup and JSON exceptions are rethrown unchecked, so toJsonReport fails rather
     * than returning a partial report.
     */
    private JSONObject buildDeviceInfo(Context context) {
        JSONObject object = new JSONObject();

        try {
            object.put(DebugLog2.decode(""), context.getPackageName());

            PackageManager pm = context.getPackageManager();

            // App name
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            String appName = pm.getApplicationLabel(ai).toString();
            object.put(DebugLog2.decode(""), appName);

            // App version
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(),0);
            String appVersionWithCode = String.format(DebugLog2.decode(""),
                    pInfo.versionName, pInfo.versionCode);
            object.put(DebugLog2.decode(""), appVersionWithCode);

            // Device model
            object.put(DebugLog2.decode(""), Build.MODEL);

            // Android SDK version
            object.put(DebugLog2.decode(""), android.os.Build.VERSION.SDK_INT);

            // Android version
            object.put(DebugLog2.decode(""), Build.VERSION.RELEASE);

            // Settings.Secure.getString returns null when the setting is absent, and
            // JSONObject.put with a null value removes the key instead of storing it.
            String secureSetting = Settings.Secure.getString(context.getContentResolver(), DebugLog2.decode(""));
            object.put(DebugLog2.decode(""), secureSetting);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        return object;
    }

    /**
     * Constructor with error code
     *
     * @param errorCode Error Code
     * @param message Error Message
     */
    public SuiteServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public SuiteServiceException(String message) {
        super(message);
    }

    public SuiteServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Get error code
     *
     * @return Error Code
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String toJsonReport(Context context) {
        JSONObject jsObj = new JSONObject();

        try {
            // An exception built without a code still holds the default 0, so it is reported as
            // -100.
            if (errorCode == 0) {
                jsObj.put(DebugLog2.decode(""), -100);
            } else {
                jsObj.put(DebugLog2.decode(""), errorCode);
            }

            jsObj.put(DebugLog2.decode(""), this.buildDeviceInfo(context));

            // Time in milliseconds since the epoch at the moment the report is built.
            jsObj.put(DebugLog2.decode(""), new Date().getTime());

            jsObj.put(DebugLog2.decode(""), this.getMessage());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jsObj.toString();
    }
}
