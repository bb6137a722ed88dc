package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class CodeAccuracyDescriptor {

	private short base;			// The numeric base (radix) of the used system
	private short minLength;	// The minimum number of digits of the password

	private short maxRetries;	// max number of retries before having to reset the failed attempts counter by a successful match

	private short blockSlowdown;	// number of consecutive failed attempts before increasing the delay between attempts
	
	public short getMinLength() {
		return minLength;
	}

	public void setMaxRetries(short maxRetries) {
		this.maxRetries = maxRetries;
	}

	public short getBase() {
		return base;
	}

	public void setBase(short base) {
		this.base = base;
	}

	public short getMaxRetries() {
		return maxRetries;
	}

	public void setBlockSlowdown(short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}

	/**
	 * Returns <code>CodeAccuracyDescriptor</code> object from json string
	 * @param json string
	 * @return <code>CodeAccuracyDescriptor</code> object
	 * @throws Exception
	 */
	public static CodeAccuracyDescriptor fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(json, CodeAccuracyDescriptor.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(UAFProcessor.decodeXor(""));
		}
	}

	public String toJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public short getBlockSlowdown() {
		return blockSlowdown;
	}

	public void setMinLength(short minLength) {
		this.minLength = minLength;
	}

	@Override
	public String toString() {
		return RegReq.xorDecode("") 
				+ base + UAFProcessor.decodeXor("") + minLength + RegReq.xorDecode("") + maxRetries 
				+ UAFProcessor.decodeXor("") + blockSlowdown + RegReq.xorDecode(""); 
	}
	
}
