/*
 * Response envelope from an ASM: a status code, a payload typed by the sub-datatype, and
 * extensions, read and written through the inherited Gson adaptor.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.uaf.protocol.Extension;

public  class ASMResponse extends ASMObject{
	
	private int statusCode; 
	private Object responseData; 
	private Extension[] exts;
	
	public ASMResponse(String subDatatype) {
		super(subDatatype);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public Object getResponseData() {
		return responseData;
	}
	
	@Override
	public String getMessage() {
		return gson.toJson(this);
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	@Override
	public void setMessage(String msg) {
		// Unlike ASMRequest, this names ASMResponse.class directly; the parsed copy's fields are
		// then moved into this object.
		ASMResponse asmResponse = gson.fromJson(msg, ASMResponse.class);
		this.statusCode = asmResponse.getStatusCode();
		this.responseData = asmResponse.getResponseData();
		this.exts = asmResponse.getExts();
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}
	

}
