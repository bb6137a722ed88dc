/*
 * Derives and checks a custom challenge. It computes HMAC-SHA256 keyed by the serverChallenge
 * string over customData and then extension, and Base64URL-encodes the MAC. customData and
 * extension are stored Base64URL-encoded, and the *Msg accessors translate them to and from plain
 * UTF-8 text. verifyCustomChallenge recomputes the value from the current fields and compares it.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext implements CommonContext{
	private String customChallengeVersion;
	private String serverChallenge;
	private String customData;
	private String extension;
	
	public static CustomChallengeContext fromJSON(String serialized_context) {
		return OPGson.gson.fromJson(serialized_context, CustomChallengeContext.class);
	}
	
	/**
	 * Returns the MAC from getCustomChallengeBytes as Base64URL text. It returns null when
	 * encoding throws, and the helper's handling of a null input decides the rest.
	 */
	public String getCustomChallenge() {
		try {
			return OPBase64URLHelper.encodeUrlToString(getCustomChallengeBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * A 32-byte HMAC-SHA256 comes out on success. Any exception, including a null serverChallenge,
	 * is printed and turns into a null return.
	 */
	public byte[] getCustomChallengeBytes() {
		SecretKeySpec	skspec;
		Mac		instance;
		byte[]	macBytes;
		
		try {
			// The key is the UTF-8 bytes of the serverChallenge text as stored, without Base64URL
			// decoding. getServerChallengeBytes would give different bytes.
			skspec = new SecretKeySpec(serverChallenge.getBytes("UTF-8"), "HmacSHA256");
			instance = Mac.getInstance("HmacSHA256");
			instance.init(skspec);
			
			// customData goes into the MAC before extension. Swapping the order or adding an empty
			// field changes the result. With both fields empty, the MAC is taken over an empty
			// message. These getBytes calls use the platform default charset, not UTF-8.
			if (customData != null && customData.length()!=0) {
				instance.update(customData.getBytes());
			}
			
			if (extension != null && extension.length()!=0) {
				instance.update(extension.getBytes());
			}

			macBytes = instance.doFinal();
			return macBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCustomChallengeVersion() {
		return customChallengeVersion;
	}

	public String getCustomData() {
		return customData;
	}

	/**
	 * Decodes the stored Base64URL customData into UTF-8 text. It returns null for null or
	 * whitespace-only data. Example: after setCustomDataMsg("hi"), this returns "hi".
	 */
	public String getCustomDataMsg(){
		try {
			if(customData==null||customData.trim().length()==0) return null;
			return new String(OPBase64URLHelper.decodeUrlString(customData),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public String getExtensionMsg(){
		try {
			if(extension==null||extension.trim().length()==0) return null;
			return new String(OPBase64URLHelper.decodeUrlString(extension),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getServerChallenge() {
		return serverChallenge;
	}

	/**
	 * Decodes serverChallenge as Base64URL. This is separate from the raw text bytes used as the
	 * HMAC key.
	 */
	public byte[] getServerChallengeBytes() {
		return OPBase64URLHelper.decodeUrlString(serverChallenge);
	}

	public void setCustomChallengeVersion(String customChallengeVersion) {
		this.customChallengeVersion = customChallengeVersion;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}
	/**
	 * Stores data Base64URL-encoded. A null argument throws NullPointerException, because only
	 * UnsupportedEncodingException is caught.
	 */
	public void setCustomDataMsg(String data) {
		try {
			this.customData =  OPBase64URLHelper.encodeUrlToString(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public void setExtensionMsg(String extension) {
		try {
			this.extension = OPBase64URLHelper.encodeUrlToString(extension.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public void setServerChallenge(String serverChallenge) {
		this.serverChallenge = serverChallenge;
	}

	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}

	/**
	 * Recomputes the challenge from the current serverChallenge, customData and extension, and
	 * compares it by exact string equality. It returns false for null input or when the
	 * recomputation fails and yields null.
	 */
	public boolean verifyCustomChallenge(String customChallenge) {
		if(customChallenge == null) {
			return false;
		}
		
		try {
			return customChallenge.equals(getCustomChallenge());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
