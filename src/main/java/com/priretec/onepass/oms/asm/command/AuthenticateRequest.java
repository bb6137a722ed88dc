/*
 * Authenticate request: the shared ASM request fields plus an AuthenticateIn under the JSON key
 * args.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.tlv.SignResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AuthenticateRequest extends ASMRequest {
	private AuthenticateIn args;

	public AuthenticateRequest(){
		// Gson uses this constructor when parsing, so this request type and the 1.0 version from
		// ASMRequest remain unless the JSON supplies its own.
		super.setRequestType("");
	}
	
	public AuthenticateIn getArgs()
	{
		return args;
	}

	@Override
	public String toPrettyJson() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.setPrettyPrinting().create();

		String json = gson.toJson(this);
		return json;
	}

	@Override
	public String toJson17() {
		Gson gson;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		String json = gson.toJson(this);
		return json;
	}
	public static AuthenticateRequest parseRequest( String jsonData) throws Exception
	{
		Gson gson;
		AuthenticateRequest resp = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gson = gsonBuilder.create();

		try {
			// Parses into this class directly, so args is filled; syntax errors become a plain
			// Exception.
			resp = gson.fromJson(jsonData, AuthenticateRequest.class);
		}
		catch(JsonSyntaxException ex) {
			throw new Exception(DeregisterIn.decodeString(""));
		}

		return resp;
	}

	public void setArgs(AuthenticateIn args) {
		this.args = args;
	}

	@Override
	public String toString() {
		// Wraps the base text and the argument text; args prints as null when absent.
		String str = SignResponse.xorDecode("") + super.toString()
				+ DeregisterIn.decodeString("") + args
				+ SignResponse.xorDecode("");
		return str;
	}

	public AuthenticateIn getAuthenticateIn() {
		return getArgs();
	}
}
