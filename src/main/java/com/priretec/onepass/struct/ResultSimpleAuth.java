/*
 * Holds a string result code and message, both empty rather than null until set. The message
 * getter is named getmResultMsg, while its setter is setResultMsg.
 */
package com.priretec.onepass.struct;

public class ResultSimpleAuth {

	private String mResultCode = "";
	private String mResultMsg = "";
	
	public String getResultCode() {
		return mResultCode;
	}

	public String getmResultMsg() {
		return mResultMsg;
	}

	public void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}

	public void setResultMsg(String mResultMsg) {
		this.mResultMsg = mResultMsg;
	}
	
}
