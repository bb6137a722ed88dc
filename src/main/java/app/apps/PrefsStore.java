/*
 * Provides a two-key XOR string decoder plus thin wrappers around one private SharedPreferences
 * file. getPref and putPref read and write string values; setDeviceUuid and getDeviceUuid store
 * the device UUID under a fixed key.
 */
package app.apps;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    // Decodes from the end, alternating two XOR keys
    public static String decodeString(Object input) {
        String value = (String) input;
        int length = value.length();
        char[] result = new char[length];

        // Example with length 3: index 2 uses 0x79, index 1 uses 0x14 and index 0 uses 0x79. An
        // empty string returns empty, a null input throws NullPointerException at length(), and a
        // non-String input throws ClassCastException.
        int index = length - 1;
        while (index >= 0) {
            char encoded = value.charAt(index);
            char decoded = (char)(encoded ^ 0x79);
            index--;
            result[index + 1] = decoded;

            if (index < 0) {
                break;
            }

            encoded = value.charAt(index);
            decoded = (char)(encoded ^ 0x14);
            index--;
            result[index + 1] = decoded;
        }

        return new String(result);
    }

    /**
     * getString throws ClassCastException when the key holds a non-string value; the catch turns
     * that, and any other exception, into defaultValue.
     */
    public static String getPref(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(
            "mvaccine_pref",
            Context.MODE_PRIVATE
        );

        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void putPref(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(
            "mvaccine_pref",
            Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply commits in memory at once and writes to disk asynchronously, so a read right after
        // sees the new value.
        editor.apply();
    }

    public static void setDeviceUuid(Context context, String uuid) {
        putPref(context, "DEVICE_UUID", uuid);
    }

    /**
     * Returns an empty string until setDeviceUuid has stored a value.
     */
    public static String getDeviceUuid(Context context) {
        return getPref(context, "DEVICE_UUID", "");
    }
}
