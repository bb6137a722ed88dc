/*
 * Holds a pair of arrays, raw key handles and user-name key handles, for the AsmResponseBuilder
 * given at construction, which stays fixed in the final owner field. The setters store the
 * caller's array references directly, so later changes to those arrays show through the getters.
 * toString joins both arrays with Arrays.toString, which prints null for an unset array.
 */
package com.priretec.onepass.oms.auth;

import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.deregister.UserNameKeyHandle;
import com.priretec.onepass.oms.io.RawKeyHandle;

import java.util.Arrays;

class AuthResultHolder {
	private RawKeyHandle[] entries;
	private UserNameKeyHandle[] records;
	final AsmResponseBuilder owner;
	AuthResultHolder(AsmResponseBuilder r){
		owner=r;
	}
	public void setRecords(UserNameKeyHandle records[]){
		this.records = records;
	}
	public void setEntries(RawKeyHandle entries[]){
		this.entries = entries;
	}
	public UserNameKeyHandle[] getRecords() {
		return records;
	}
	public RawKeyHandle[] getEntries() {
		return entries;
	}
	@Override
	public String toString() {
		StringBuilder strBldr = new StringBuilder();
		strBldr.append(RegisterOut.decryptString(""));
		strBldr.append(Arrays.toString(entries));
		strBldr.append(FidoConstants.xorChars(""));
		strBldr.append(Arrays.toString(records));
		strBldr.append(RegisterOut.decryptString(""));
		return strBldr.toString();
	}

}
