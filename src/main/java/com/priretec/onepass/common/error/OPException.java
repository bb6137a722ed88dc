/*
 * A checked exception that carries an integer result code beside its message. The code stays 0
 * unless it is given to the two-argument constructor or to setCode. toString renders the code and
 * the message between decoded label strings.
 */
package com.priretec.onepass.common.error;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.ui.OPUIDesign;

public class OPException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int code = 0;

	public OPException() {
		
	}
	
	public OPException(int code, String msg){
		super(msg);
		this.code = code;
	}
	
	public OPException(String msg) {
		super(msg);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		StringBuffer mes = new StringBuffer();
		mes.append(OPUIDesign.xorDecode("")).append(code).append(CertInfo.decodeString("")).append(super.getMessage()).append(OPUIDesign.xorDecode(""));
		return mes.toString();
	}
}
