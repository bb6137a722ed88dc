/*
 * Models a deregistration request: the request fields inherited from ASMRequest plus an args
 * object of type DeregisterIn. The constructor fixes the request type, parseRequest builds an
 * instance from JSON, and the JSON and string forms include both the inherited fields and the
 * nested args.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.FidoConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class DeregisterRequest extends ASMRequest {

	private DeregisterIn args;

	/**
	 * Gson calls this no-argument constructor when parsing, so the request type set here stays in
	 * place unless the JSON supplies its own value.
	 */
	public DeregisterRequest() {
		super();
		this.setRequestType("");
	}

	public static DeregisterRequest parseRequest(String json) throws Exception {
		Gson gson = (new GsonBuilder()).create();

		DeregisterRequest request = null;

		try {
			// The nested args object is parsed into a DeregisterIn in the same pass. It stays null
			// when the JSON has no args key.
			request = gson.fromJson(json, DeregisterRequest.class);

		} catch (JsonSyntaxException exception) {
			throw new Exception(DeregisterIn.decodeString(""));

		}
		return request;
	}

	public DeregisterIn getArgs() {
		return this.args;
	}

	@Override
	public String toJson() {
		Gson gson = (new GsonBuilder()).create();
		return gson.toJson(this);
	}

	public void setArgs(DeregisterIn i_args) {
		this.args = i_args;
	}

	@Override
	public String toPrettyJson() {
		Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return (new StringBuilder()).insert(0, FidoConstants.xorChars("")).append(super.toString()).append(DeregisterIn.decodeString("")).append(this.args).append(FidoConstants.xorChars("")).toString();
	}

}
