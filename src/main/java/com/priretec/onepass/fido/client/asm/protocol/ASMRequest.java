/*
 * Request envelope sent to an ASM: it holds the request kind, an optional ASM version, an
 * authenticator index, a payload whose class depends on the sub-datatype, and extensions, and
 * converts itself to and from JSON through the inherited Gson.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.fido.uaf.protocol.Version;

public  class ASMRequest extends ASMObject{
	
	private Request requestType;
	private Version asmVersion;
	
	/**
	 * Typed as Object because the request adaptor chooses its concrete class per sub-datatype.
	 */
	private Object args;
	private Extension[] exts;
	private Short authenticatorIndex;
	
	public ASMRequest(String subDatatype) {
		super(subDatatype);
	}
	
	public Request getRequestType() {
		return requestType;
	}
	
	public Version getAsmVersion() {
		return asmVersion;
	}
	
	public Object getArgs() {
		return args;
	}
	
	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}
	
	@Override
	public String getMessage() {
		// toJson picks the adaptor from the runtime class, so the envelope is written by
		// ASMRequestAdaptor.
		return gson.toJson(this);
	}
	
	public void setRequestType(Request requestType) {
		this.requestType = requestType;
	}

	public void setAsmVersion(Version asmVersion) {
		this.asmVersion = asmVersion;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	@Override
	public void setMessage(String msg) {
		// Parses into a temporary request built by the adaptor, then copies its fields, so this
		// object keeps its own subDatatype and Gson.
		ASMRequest asmRequest = gson.fromJson(msg, this.getClass());
		this.requestType = asmRequest.getRequestType();
		this.asmVersion = asmRequest.getAsmVersion();
		this.authenticatorIndex = asmRequest.getAuthenticatorIndex();
		this.args = asmRequest.getArgs();
		this.exts = asmRequest.getExts();
	}

	
	
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}

}
