/*
 * Classifies a status buffer returned by an authenticator command: each check reads the leading
 * short through TLVHelper and compares it with one of the UAF_Cmd_Status codes in Tags. The checks
 * are independent, so a caller testing several outcomes rereads the buffer each time.
 */
package com.priretec.onepass.fido.uaf.auth.common;

import com.priretec.onepass.fido.uaf.util.TLVHelper;

public class AuthStatus {
	public static boolean isOk(byte[] status) {
		try {
			// Any exception while reading the code is caught below and yields false, so a buffer
			// whose code can't be read matches none of these checks, not even isErrUnknown.
			int code = TLVHelper.readLeadingShort(status);
			
			// The status constants are the small non-negative values 0 through 7, so comparing
			// them with the int read here needs no sign handling.
			if (code == Tags.UAF_Cmd_Status_Ok)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isCannotRenderTransaction(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_Cannot_Render_Transaction_Content)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isAttestationNotSupported(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_Attestation_Not_Supported)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isUserNotEnrolled(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_User_Not_Enrolled)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	

	public static boolean isUserCancelled(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_User_Cancelled)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isErrUnknown(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_Err_Unknown)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isCmdNotSupported(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_Cmd_Not_Supported)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isAccessDenied(byte[] status) {
		try {
			int code = TLVHelper.readLeadingShort(status);
			
			if (code == Tags.UAF_Cmd_Status_Access_Denied)
				return true;
			
			return false;
			
		} catch (Exception e) {
			return false;
		}
	}
}
