/*
 * Holds a server challenge with optional custom data and extension, read from and written to JSON
 * through the shared OPGson instance. The custom challenge is a MAC keyed by the server
 * challenge's bytes over customData and then extension, returned raw or Base64URL-encoded.
 * verifyCustomChallenge compares a caller's string against that encoding. The *Msg accessors
 * convert between plain text and the Base64URL text kept in customData and extension. Failures on
 * these paths are printed and returned as null or false rather than thrown.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 커스텀 챌린지 참조 클래스
 */
public class CustomChallengeContext {
	private String serverChallenge;
	private String customData;
	private String extension;
	private String customChallengeVersion;

	public CustomChallengeContext() {
	}

	// 뒤에서부터 두 키를 번갈아 XOR 하여 문자열 복원
	public static String unscrambleText(String text) {
		int j;
		if (text.length() > 0) {
			char[] chars = new char[text.length()];
			for (int i = text.length() - 1; i >= 0; i = j - 1) {
				chars[i] = ((char) (text.charAt(i) ^ 0x63));
				j = i - 1;
				if (j < 0) {
					break;
				}
				chars[j] = ((char) (text.charAt(j) ^ 0x16));
			}
			return new String(chars);
		}
		return "";
	}

	public static CustomChallengeContext fromJSON(String data) {
		return OPGson.gson.fromJson(data, CustomChallengeContext.class);
	}

	/**
	 * Returns null when the MAC step fails, so callers get null instead of an exception.
	 */
	public String getCustomChallenge() {

		try {
			return OPBase64URLHelper.encodeToString(getCustomChallengeBytes());
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

	}

	/**
	 * The MAC key is serverChallenge's text bytes, not its Base64URL-decoded bytes. customData is
	 * fed before extension, and that order decides the result. A null or empty field is skipped,
	 * so when both are missing the MAC runs over no input. A null serverChallenge or any other
	 * failure is caught and yields null.
	 */
	public byte[] getCustomChallengeBytes() {

		try {
			String customDataStr = unscrambleText("");
			SecretKeySpec macKey = new SecretKeySpec(serverChallenge.getBytes(customDataStr), "");
			Mac mac = Mac.getInstance("");
			mac.init(macKey);
			if ((customData != null) && (customData.length() != 0)) {
				mac.update(customData.getBytes());
			}
			if ((extension != null) && (extension.length() != 0)) {
				mac.update(extension.getBytes());
			}
			return mac.doFinal();
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

	}

	public String getCustomChallengeVersion() {
		return customChallengeVersion;
	}

	public String getCustomData() {
		return customData;
	}

	/**
	 * Decodes the Base64URL text in customData back to a string. Null or whitespace-only data
	 * yields null, and so does an unsupported charset.
	 */
	public String getCustomDataMsg() {
		try {
			if ((customData != null) && (customData.trim().length() != 0)) {
				byte[] bytes = OPBase64URLHelper.decode(customData);
				String customDataStr = AuthenticateOut.xorTransform("");
				return new String(bytes, customDataStr);
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getExtension() {
		return extension;
	}

	/**
	 * Mirrors getCustomDataMsg for the extension field: blank input gives null, and otherwise the
	 * Base64URL text is decoded back to a string.
	 */
	public String getExtensionMsg() {
		try {
			if ((extension != null) && (extension.trim().length() != 0)) {
				byte[] bytes = OPBase64URLHelper.decode(extension);
				String extensionStr = AuthenticateOut.xorTransform("");
				return new String(bytes, extensionStr);
			}
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getServerChallenge() {
		return serverChallenge;
	}

	/**
	 * Decodes serverChallenge as Base64URL, whereas getCustomChallengeBytes keys the MAC with the
	 * undecoded text.
	 */
	public byte[] getServerChallengeBytes() {
		return OPBase64URLHelper.decode(serverChallenge);
	}

	public void setCustomChallengeVersion(String version) {
		customChallengeVersion = version;
	}

	public void setCustomData(String data) {
		customData = data;
	}

	/**
	 * Stores the Base64URL encoding of data's bytes. If the charset is unsupported, customData
	 * keeps its previous value. A null data throws NullPointerException, which is not caught here.
	 */
	public void setCustomDataMsg(String data) {
		try {
			String customDataStr = AuthenticateOut.xorTransform("");
			byte[] bytes = data.getBytes(customDataStr);
			String str = OPBase64URLHelper.encodeToString(bytes);
			customData = str;

			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setExtension(String value) {
		extension = value;
	}

	/**
	 * Same encoding as setCustomDataMsg, but the charset name comes from unscrambleText rather
	 * than AuthenticateOut.xorTransform.
	 */
	public void setExtensionMsg(String data) {
		try {
			String extenstionStr = unscrambleText("");
			byte[] bytes = data.getBytes(extenstionStr);
			String str = OPBase64URLHelper.encodeToString(bytes);
			extension = str;

			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setServerChallenge(String challenge) {
		serverChallenge = challenge;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}

	/**
	 * A null challenge returns false. A null from getCustomChallenge makes equals false as well,
	 * so a MAC failure reads as a mismatch.
	 */
	public boolean verifyCustomChallenge(String challenge) {
		if (challenge != null) {
			try {
				boolean bool = challenge.equals(getCustomChallenge());
				return bool;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// Hidden-string decoders: hand back what they are given.
	public static String B(String s) {
	    return s;
	}

	public static String decodeString(String s) {
	    return s;
	}

	public static String decodeText(String s) {
	    return s;
	}
}
