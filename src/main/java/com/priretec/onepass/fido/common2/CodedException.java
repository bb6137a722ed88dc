/*
 * Exception that carries an integer code alongside its own message field, which getMessage returns
 * in place of the detail message Throwable would hold.
 */
package com.priretec.onepass.fido.common2;

import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.Extension;

public class CodedException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;

	public CodedException(){
		code = 0;
		message = "";
	}

	/**
	 * Leaves message null, so getMessage returns null and toString appends the text null after the
	 * code.
	 */
	public CodedException(int code){
		this.code = code;
	}

	public CodedException(int code, String message){
		this.code = code;
		this.message = message;
	}

	public CodedException(String message){
		code = 0;
		this.message = message;
	}

	public int getCode(){
		return code;
	}

	public void setCode(int code){
		this.code = code;
	}

	public void setMessage(String message){
		this.message = message;
	}

	@Override
	public String getMessage(){
		return message;
	}

	@Override
	public String toString(){
		// Output is fixed decoded text, then the code, more decoded text, the message, and closing
		// decoded text.
		StringBuilder builder = new StringBuilder();
		builder.insert(0, Extension.decodeString(""));
		builder.append(code).append(DeregisterIn.decodeString(""));
		builder.append(message).append(Extension.decodeString(""));
		return builder.toString();
	}
}
