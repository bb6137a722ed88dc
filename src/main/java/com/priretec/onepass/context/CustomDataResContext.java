/*
 * Parses a custom-data reply into resultCode, resultMsg and resultData strings with org.json,
 * logging each step. getResultDataByName then parses resultData itself as a JSON object to pull
 * out one named string value.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class CustomDataResContext implements CommonContext{
	
	private static final String CLASS_NAME="CustomDataResContext";
	private String resultCode;
	private String resultData;
	private String resultMsg;
	
	/**
	 * Reads fields one at a time instead of binding the JSON directly. resultCode uses its literal
	 * key, while the message and data use keys returned by the decode helpers.
	 */
	public static CustomDataResContext fromJSON(String serialized_context) throws Exception {
	    OnePassLogger.d(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString(""));
	    CustomDataResContext customDataResContext;
	    OnePassLogger.i(CLASS_NAME,UAFProcessor.decodeMessage(""),CustomDataBuilder.decodeString("")+serialized_context);
	    try {
	      customDataResContext = new CustomDataResContext() ;
	      JSONObject jsonObject = new JSONObject(serialized_context);
	      // Each field is set only when its guard key is present, so a missing key leaves that
	      // field null instead of failing the parse.
	      if(jsonObject.has("resultCode") == true) {
	        customDataResContext.setResultCode(jsonObject.getString("resultCode"));
	      }
	      if(jsonObject.has(UAFProcessor.decodeMessage("")) == true) {
	        customDataResContext.setResultMsg(jsonObject.getString(CustomDataBuilder.decodeString("")));
	      }
	      if(jsonObject.has(UAFProcessor.decodeMessage("")) == true) {
	        customDataResContext.setResultData(jsonObject.getString(CustomDataBuilder.decodeString("")));
	      }
	    } catch (JsonSyntaxException e) {
	      OnePassLogger.e(CLASS_NAME,UAFProcessor.decodeMessage(""),CustomDataBuilder.decodeString("")+e.getMessage());
	      OnePassLogger.d(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString("")); 
	      throw new Exception(e.getMessage());
	    }
	    OnePassLogger.d(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString(""));
	    return customDataResContext;
	  }

	public String getResultCode() {
		return resultCode;
	}
	
	public String getResultData() {
		return resultData;
	}
	
	/**
	 * Parses resultData again on every call. Example: with resultData {"a":"x"}, the name "a"
	 * gives "x". A missing name, non-JSON data or a null resultData is logged and gives null.
	 */
	public String getResultDataByName(String name) {
		OnePassLogger.i(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString("")+name);
		JSONObject jsonObject =null;
		String value = null;
		try {
			jsonObject = new JSONObject(resultData);
			value =  jsonObject.getString(name);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString("")+e.getMessage());
			OnePassLogger.e(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString("")+name);
		}
		OnePassLogger.d(CLASS_NAME,UAFProcessor.decodeMessage(""), CustomDataBuilder.decodeString(""));
		
		return value;
	}

	public String getResultMsg() {
		return resultMsg;
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
