/*
 * An OPException for invalid arguments with the fixed code 406028, which lies outside every range
 * OPResultCode classifies.
 */
package com.priretec.onepass.common.error;

public class OPInvalidParameterException extends OPException {

	public OPInvalidParameterException(String msg) {
		super(406028, msg);
	}
	

}
