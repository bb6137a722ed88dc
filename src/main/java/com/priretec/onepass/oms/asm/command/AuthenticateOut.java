/*
 * Carries the output of an authentication, an assertion and its scheme, with Gson conversion to
 * and from JSON. It also offers a reversible character XOR transform and three string helpers.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

public class AuthenticateOut {
	private String assertionScheme;
	private String assertion;

	public void setAssertion(String p) {
		this.assertion = p;
	}

	public String getAssertion() {
		return this.assertion;
	}
	public void setAssertionScheme(String p) {
		this.assertionScheme = p;
	}

	public String getAssertionScheme() {
		return this.assertionScheme;
	}

	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	public String toJson21() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}

	public static AuthenticateOut parseAuthenticateOut( String jsonData) throws Exception
	{
		Gson gson;
		AuthenticateOut resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			// Malformed JSON becomes a plain Exception; null input yields null.
			resp = gson.fromJson(jsonData, AuthenticateOut.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception(OPBase64URLHelper.decodeString(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		String str = RequestServiceContext.decrypt("") + assertion
				+ OPBase64URLHelper.decodeString("") + assertionScheme
				+ RequestServiceContext.decrypt("");

		return str;
	}

	// XORs characters from the end, alternating between the keys '\n' and 'b'
	public static String xorTransform(String s) {
		// Works from the last index down, so each character's key depends on its distance from the
		// end. For length 3, index 2 uses '\n', index 1 uses 'b' and index 0 uses '\n'. Applying
		// it twice restores the input. Empty input gives an empty string, and null throws.
		char[] buf = new char[s.length()];
		for(int i = buf.length - 1; i >= 0; ) {
			buf[i] = (char) (s.charAt(i) ^ '\n');
			--i;
			// Stops here on odd lengths, where index 0 has just taken the '\n' key.
			if (i < 0) {
				break;
			}
			buf[i] = (char) (s.charAt(i) ^ 'b');
			--i;
		}
		return new String(buf);
	}

	// Hidden-string decoders: hand back what they are given.
	public static String B_2(String s) {
	    return s;
	}

	public static String decodeString(String s) {
	    return s;
	}

	public static String xorDecode(String s) {
	    return s;
	}
}
