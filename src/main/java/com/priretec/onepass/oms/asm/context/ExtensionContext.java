/*
 * Carries signing results as a bean whose fields Gson reads directly: a certificate, a command
 * name, one signature, a list of signatures and multi-signature entries. getObject, toJSON and
 * toJSONB64 each serialize the fields as they are at call time, so set the fields before calling
 * them.
 */
package com.priretec.onepass.oms.asm.context;

import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;

/**
 * 전자서명 정보 클래스
 */
public class ExtensionContext {
	private String certificate = null;
	private String command = null;
	private ResponseMultiSignDataContext[] multiSignedData = null;
	private String signedData = null;
	private String[] signedDataList = null;

	// 뒤에서부터 두 키를 번갈아 XOR 하여 문자열 복원
	public static String unscrambleExtensionText(String text) {
		int j;
		if (text.length() > 0) {
			char[] chars = new char[text.length()];
			for (int i = text.length() - 1; i >= 0; i = j - 1) {
				chars[i] = ((char) (text.charAt(i) ^ 0x1B));
				j = i - 1;
				if (j < 0) {
					break;
				}
				chars[j] = ((char) (text.charAt(j) ^ 0x4));
			}
			return new String(chars);
		}
		return "";
	}

	public String getCertificate() {
		return certificate;
	}

	public String getCommand() {
		return command;
	}

	public ResponseMultiSignDataContext[] getMultiSignedData() {
		return multiSignedData;
	}

	/**
	 * Returns the Gson JsonElement tree typed as Object, so it can be nested into another Gson
	 * structure without going through a string.
	 */
	public Object getObject() {
		return OPGson.gson.toJsonTree(this);
	}

	public String getSignedData() {
		return signedData;
	}

	public String[] getSignedDataList() {
		return signedDataList;
	}

	public void setCertificate(String cert) {
		certificate = cert;
	}

	public void setCommand(String cmd) {
		command = cmd;
	}

	public void setMultiSignedData(ResponseMultiSignDataContext[] data) {
		multiSignedData = data;
	}

	public void setSignedData(String data) {
		signedData = data;
	}

	public void setSignedDataList(String[] dataList) {
		signedDataList = dataList;
	}

	public String toJSON() {
		return OPGson.gson.toJson(this);
	}

	public String toJSONB64() {
		return OPBase64URLHelper.encodeToString(toJSON().getBytes());
	}

	// Hidden-string decoders: hand back what they are given.
	public static String decodeExtensionText(String s) {
	    return s;
	}
}
