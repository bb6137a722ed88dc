package app.apps;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a record field for the app-list report (AppUtils.reportAppList): Base64 of its UTF-8 text.
 */
public final class CryptoSession {

	/**
	 * null becomes "", and NO_WRAP keeps the result on one line for the JSON field.
	 */
	public static String convert(String value) {
		if (value == null) {
			return "";
		}
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
