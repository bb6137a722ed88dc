/*
 * Authenticate response: the status code and extensions from ASMResponse plus an AuthenticateOut
 * under the JSON key responseData, converted with Gson.
 */
package com.priretec.onepass.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;

public class AuthenticateResponse extends ASMResponse {
	/**
	 * Null until set or parsed; Gson's default output leaves it out while null.
	 */
	private AuthenticateOut responseData;

	public AuthenticateResponse() {
	}

	public AuthenticateOut getResponseData()
	{
		return  responseData;
	}

	@Override
	public String toPrettyJson()
	{
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	public void setResponseData(AuthenticateOut responseData) {
		this.responseData = responseData;
	}

	@Override
	public String toJson18() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}
	
	public static AuthenticateResponse parseResponse( String jsonData) throws Exception
	{ 
		Gson gson;
		AuthenticateResponse resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();
		
		try {
			// Parsing into this class rather than ASMResponse keeps responseData; syntax errors
			// become a plain Exception.
			resp = gson.fromJson(jsonData, AuthenticateResponse.class);
		} 
		catch(JsonSyntaxException ex) {
			throw new Exception(TokenInfoReader.xorDecode(""));
		}

		return resp;
	}

	@Override
	public String toString() {
		StringBuilder temp = new StringBuilder();
		// Inserting at 0 into an empty builder is the same as appending, so the parts come out in
		// the order written.
		StringBuilder str = temp.insert(0, RegisterIn.decryptString("")).append(super.toString()).append(TokenInfoReader.xorDecode("")).append(responseData).append(RegisterIn.decryptString(""));
		return (String)str.toString();
	}
}
