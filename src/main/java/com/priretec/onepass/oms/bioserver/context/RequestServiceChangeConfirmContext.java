/*
 * Request body for the change-confirm command. It carries only a transaction id, which the base
 * toJSON serializes and encrypts alongside the command name.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.fido.tlv.TlvParser;

public class RequestServiceChangeConfirmContext extends RequestServiceContext {
	public static final String COMMAND_CHANGE_CONFIRM = "requestServiceChangeConfirm";

	private String trId;

	@Override
	public String getCommand() {
		return COMMAND_CHANGE_CONFIRM;
	}

	public String getTrId() {
		return trId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, TlvParser.decodeString("")).append(trId).append('\'').append('}').toString();
	}
}
