/*
 * Builds the request body for the trResultConfirm command by hand with org.json instead of Gson.
 * It carries the service transaction, site, service, login and session key values that the caller
 * sets. toJson writes the command and most values under keys returned by the decodeXor helpers of
 * StatusReport and ResponseManager, while sessionKey uses a literal key.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePassContext implements CommonContext{
	public final static String result_ok = "";
	public final static String param_resultcode = "resultCode";
	
	final String command = "trResultConfirm";
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String sessionKey;
    /**
     * sessionKey is the only field with a getter. The other fields can only be set and serialized.
     */
    public String getSessionKey() { return sessionKey; }

	
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	} 
	/**
	 * org.json drops a key when its value is null, so fields the caller never set are left out of
	 * the output.
	 */
	public String toJson()
	{
		String json = "";
		
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(StatusReport.decodeXor(""), command);
			jsonObject.put(ResponseManager.decodeXor(""), svcTrId);
			jsonObject.put(StatusReport.decodeXor(""), siteId);
			jsonObject.put(ResponseManager.decodeXor(""), svcId);
			jsonObject.put(StatusReport.decodeXor(""), loginId);
			jsonObject.put("sessionKey", sessionKey);
			json = jsonObject.toString();
		}
		catch(JSONException e)
		{

		}
		return json;
	}
}
