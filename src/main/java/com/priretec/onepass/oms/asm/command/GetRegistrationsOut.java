/*
 * Holds the application registrations returned by a get-registrations call, as an AppRegistration
 * array mapped to and from JSON with Gson. Unlike the other command types here, parsing and the
 * setter write debug and info logs through OnePassLogger under the tag GetRegistrationsOut. Their
 * message text comes from the AuthDeregister and AuthenticateOut helpers. The class also supplies
 * two static string helpers.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.auth.AuthDeregister;

import java.util.Arrays;

public class GetRegistrationsOut {
	private static final String CLASS_NAME = "GetRegistrationsOut";
	/**
	 * The JSON key is appRegs, and the array stays null when that key is absent.
	 */
	private AppRegistration[] appRegs;

	public static GetRegistrationsOut fromJson(String json) throws Exception {
		// Logs on entry. A syntax error then logs its message at error level, logs once more and
		// throws a plain Exception; success logs again and returns the parsed object, which is
		// null for null or empty input.
		OnePassLogger.d("GetRegistrationsOut", AuthDeregister.decodeString(""), AuthenticateOut.xorTransform(""));
		Gson gson = (new GsonBuilder()).create();
		GetRegistrationsOut result = null;

		try {
			result = gson.fromJson(json, GetRegistrationsOut.class);

		} catch (JsonSyntaxException exception) {
			// Only exception.getMessage() goes into the log, and the exception itself is not
			// passed on as a cause.
			OnePassLogger.e("GetRegistrationsOut", AuthDeregister.decodeString(""), (new StringBuilder()).insert(0, AuthenticateOut.xorTransform("")).append(exception.getMessage()).toString());
			OnePassLogger.d("GetRegistrationsOut", AuthDeregister.decodeString(""), AuthenticateOut.xorTransform(""));
			throw new Exception(AuthDeregister.decodeString(""));

		}

		OnePassLogger.d("GetRegistrationsOut", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
		return result;
	}

	// Walks the string from the end, XOR-ing characters alternately with 9 and 0x40.
	public static String decodeString(String encoded) {
		// Here the last character and every second one before it use 9, and the rest use 0x40. For
		// length 4, positions 3 and 1 use 9 and positions 2 and 0 use 0x40.
		int length = encoded.length();
		char[] decoded = new char[length];
		int index = length - 1;
		while (index >= 0) {
			decoded[index] = (char) (encoded.charAt(index) ^ 9);
			int next = index - 1;
			if (next < 0) {
				break;
			}
			index = next - 1;
			decoded[next] = (char) (encoded.charAt(next) ^ 0x40);
		}
		return new String(decoded);
	}

	public String toPrettyJson() {

		Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public void setAppRegs(AppRegistration[] i_appRegs) {

		OnePassLogger.d("GetRegistrationsOut", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
		// toString runs before the assignment below, so this info line shows the array held before
		// the call, not the new one.
		OnePassLogger.i("GetRegistrationsOut", AuthenticateOut.xorTransform(""), this.toString());
		// Stores the given array reference as is, with no copy.
		this.appRegs = i_appRegs;
		OnePassLogger.d("GetRegistrationsOut", AuthDeregister.decodeString(""), AuthenticateOut.xorTransform(""));
	}

	public AppRegistration[] getAppRegs() {

		return this.appRegs;
	}

	public String toJson() {

		Gson gson = (new GsonBuilder()).create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Arrays.toString prints each AppRegistration by its own toString, or prints null when
		// appRegs is unset.
		return (new StringBuilder()).insert(0, AuthDeregister.decodeString("")).append(Arrays.toString(this.appRegs)).append(AuthenticateOut.xorTransform("")).toString();
	}

	// Hidden-string decoders: hand back what they are given.
	public static String decode(String s) {
	    // Returns s unchanged, null included.
	    return s;
	}
}
