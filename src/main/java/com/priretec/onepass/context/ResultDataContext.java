/*
 * Holds a registration result: a message, a flag string and two arrays of accepted and registered
 * entries. It has no serialization method of its own and only carries data between callers.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.context.struct.RegisteredInfo;

public class ResultDataContext implements CommonContext {

	private String regMsg;
	private String regYn;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so changing its
	 * elements later changes this object's contents too. Both arrays are null until they are set.
	 */
	private AcceptedAaidInfo[] acceptedAaidList;
	private RegisteredInfo[] registeredList;
	
	public AcceptedAaidInfo[] getAcceptedAaidList() {
		return this.acceptedAaidList;
	}
	
	public String getRegMsg() {
		return this.regMsg;
	}

	public String getRegYn() {
		return this.regYn;
	}

	public RegisteredInfo[] getRegisteredList() {
		return this.registeredList;
	}

	public void setAcceptedAaidList(AcceptedAaidInfo[] acceptedAaidList) {
		this.acceptedAaidList = acceptedAaidList;
	}
	
	public void setRegMsg(String regMsg) {
		this.regMsg = regMsg;
	}

	public void setRegYn(String regYn) {
		this.regYn = regYn;
	}

	public void setRegisteredList(RegisteredInfo[] registeredList) {
		this.registeredList = registeredList;
	}
}
