/*
 * Keeps per-session state: a list of authenticators, a list of registration arrays, a list of
 * selected authenticators and an Intent. The registration list is parallel to the authenticator
 * list: entry i holds the registrations of authenticator i. The order is addAuthInfos, then
 * initRegInfoList to size the parallel list, then setRegInfo for each index, and only then
 * isRegistered. clearState empties all of this state so the next session starts fresh.
 */
package com.priretec.onepass.fido.client.asm.process;

import android.content.Intent;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Vector;

public class ASM {

	private final static String CLASS_NAME = "";

	/**
	 * Entries are only appended (by addAuthInfos) or cleared, so an entry's position stays fixed
	 * and can serve as the key into reginfolist.
	 */
	private Vector<AuthenticatorInfo> authinfolist = new Vector<>();
	private Vector<AuthenticatorInfo> selectedlist = new Vector<>();
	/**
	 * Parallel to authinfolist; an entry is null until setRegInfo fills that index.
	 */
	private Vector<AppRegistration[]> reginfolist = new Vector<>();
	private Intent asmIntent;

	/**
	 * Returns the live Vector and not a copy, so changes made by the caller change this object's
	 * state.
	 */
	public Vector<AppRegistration[]> getRegInfoList() {
		return reginfolist;
	}

	public void clearState() {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		asmIntent = null;
		authinfolist.clear();
		selectedlist.clear();
		reginfolist.clear();
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));

	}

	/**
	 * Compares the AAID exactly (equals) and returns true if any matching authenticator has a
	 * non-null, non-empty registration array. reginfolist.get(i) throws if initRegInfoList has not
	 * been called since the last addAuthInfos, because reginfolist is then shorter than
	 * authinfolist.
	 */
	public boolean isRegistered(String aaid) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		OnePassLogger.i("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString("") + aaid);

		boolean result = false;
		// The loop does not stop at the first match, so duplicate AAIDs are all checked and any
		// one of them with registrations makes the result true.
		for (int i = 0; i < authinfolist.size(); i++) {
			if (authinfolist.get(i).getAAID().equals(aaid)) {
				if (reginfolist.get(i) != null && reginfolist.get(i).length > 0) {
					result = true;
				}
			}
		}

		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));

		return result;
	}

	public Intent getAsmIntent() {
		return asmIntent;
	}

	// Returns the index of the last authenticator whose AAID contains the given text, or -1.
	public Short findAuthenticatorIndex(String getAAID) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		OnePassLogger.i("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString("") + getAAID);

		// The boxed value -1 stays as the result when no AAID contains the text.
		Short index = -1;
		for (int i = 0; i < authinfolist.size(); i++) {
			// This is a substring match: with the AAIDs "ab" and "xab" and the argument "ab", both
			// match and the index of "xab" is returned because it comes later.
			if (authinfolist.get(i).getAAID().indexOf(getAAID) != -1) {
				index = authinfolist.get(i).getAuthenticatorIndex();
			}
		}

		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));

		return index;
	}

	public Vector<AuthenticatorInfo> getAuthInfoList() {
		return authinfolist;
	}

	public void initRegInfoList() {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		// Vector.setSize pads with null entries, or truncates, so that reginfolist has exactly one
		// entry per authenticator. If authenticators are added after this call, it must be called
		// again.
		reginfolist.setSize(authinfolist.size());
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
	}

	public void setRegInfo(int index, AppRegistration[] apps) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		OnePassLogger.i("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString("") + index);
		// Vector.set throws ArrayIndexOutOfBoundsException when index is not below the current
		// size, so initRegInfoList must have been called first.
		reginfolist.set(index, apps);
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
	}

	public void setAsmIntent(Intent intent) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		asmIntent = intent;
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
	}

	public void addSelectedInfo(AuthenticatorInfo info) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		selectedlist.add(info);
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
	}

	public void addAuthInfos(AuthenticatorInfo[] infolist) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));

		// A null array itself throws NullPointerException here; only null elements inside the
		// array are skipped.
		for (AuthenticatorInfo info : infolist) {
			if (info != null) {
				authinfolist.add(info);
			}
		}

		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
	}

	public boolean containsAaid(String desc) {
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		OnePassLogger.i("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString("") + desc);

		// Returns on the first authenticator whose AAID contains the text, so it does not look for
		// an exact match the way isRegistered does.
		for (AuthenticatorInfo info : authinfolist) {
			if (info.getAAID().indexOf(desc) != -1) {
				OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
				return true;
			}
		}

		OnePassLogger.i("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		OnePassLogger.d("", ReturnUAFRequest.decodeText(""), CustomDataBuilder.decodeString(""));
		return false;
	}

	/**
	 * Returns null for an index that was sized by initRegInfoList but never filled by setRegInfo.
	 */
	public AppRegistration[] getRegInfo(int index) {
		return reginfolist.get(index);
	}
}
