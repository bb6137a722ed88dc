/*
 * Numbers the tags of the UAF authenticator command encoding and the status codes carried in
 * responses. Each command tag pairs with a response tag that is 0x0200 higher, for example
 * Register 0x3402 with 0x3602. isCritical and isComposite each test a single flag bit in the tag's
 * high nibble, so a tag's kind follows from its value alone.
 */
package com.priretec.onepass.fido.uaf.auth.common;

public class Tags {
	public final static short Tag_UAFV1_GetInfo_Cmd 			= 0x3401;
	public final static short Tag_UAFV1_Register_Cmd			= 0x3402;
	public final static short Tag_UAFV1_Sign_Cmd 				= 0x3403;
	public final static short Tag_UAFV1_Deregister_Cmd			= 0x3404;

	public final static short Tag_UAFV1_GetInfo_Cmd_Response	= 0x3601;
	public final static short Tag_UAFV1_Register_Cmd_Response	= 0x3602;
	public final static short Tag_UAFV1_Sign_Cmd_Response		= 0x3603;
	public final static short Tag_UAFV1_Deregister_Cmd_Response	= 0x3604;
	
	
	/**
	 * These 0x28xx tags have the 0x2000 bit set but not 0x1000, so isCritical returns true for
	 * them and isComposite returns false.
	 */
	public final static short Tag_UserVerify_Token		= 0x2803;
	public final static short Tag_KeyHandle				= 0x2801;
	public final static short Tag_AppId					= 0x2804;
	public final static short Tag_Status_Code			= 0x2808;
	public final static short Tag_Attestation_Type		= 0x2807;
	public final static short Tag_Authenticator_Metadata= 0x2809; // 10249
	public final static short Tag_Assertion_Scheme		= 0x280a; // 10250
	public final static short Tag_TC_Display_PNG_Characteristics = 0x280b; // 10251 
	public final static short Tag_TC_Display_Content_Type = 0x280c; // 10252
	public final static short Tag_Authenticator_Index	= 0x280d;
	public final static short Tag_API_Version			= 0x280e;
	public final static short Tag_Authenticator_Assertion = 0x280f;
	public final static short Tag_Transaction_Content	= 0x2810;
	public final static short Tag_UAFV1_Open_Settings_Cmd = 0x3406;
	public final static short Tag_UAFV1_Open_Settings_Cmd_Response = 0x3606;
	public final static short Tag_UserName				= 0x2806;
	public final static short Tag_KeyHandle_Access_Token= 0x2805;
	public final static short Tag_Supported_Extension_Id= 0x2812;
	/**
	 * 0x38xx tags carry both the 0x2000 and 0x1000 bits, so isCritical and isComposite both return
	 * true for them.
	 */
	public final static short Tag_Authenticator_Info	= 0x3811;
	public final static short Tag_UserName_and_KeyHandle= 0x3802;
	
	// flag bits tested by isComposite and isCritical
	public final static short Tag_Composite 			= 0x1000;
	public final static short Tag_Criticial				= (short) 0x2000;
	

	public static byte Value_User_Explicitly_Verified = 0x1;
	public static byte Value_User_Explicitly_Confirm_Tranaction_Content = 0x2;
	
	/**
	 * Status codes are written as byte casts into short fields; every value is between 0 and 7, so
	 * the cast leaves it unchanged and AuthStatus compares it directly.
	 */
	public final static short UAF_Cmd_Status_Ok 				= (byte) 0x0;
	public final static short UAF_Cmd_Status_Err_Unknown 		= (byte) 0x1;
	public final static short UAF_Cmd_Status_Access_Denied 		= (byte) 0x2;
	public final static short UAF_Cmd_Status_User_Not_Enrolled 	= (byte) 0x3;
	public final static short UAF_Cmd_Status_Cannot_Render_Transaction_Content = (byte) 0x4;
	public final static short UAF_Cmd_Status_User_Cancelled		= (byte) 0x5;
	public final static short UAF_Cmd_Status_Cmd_Not_Supported 	= (byte) 0x6;
	public final static short UAF_Cmd_Status_Attestation_Not_Supported = (byte) 0x7;

	/**
	 * True only when the 0x2000 bit is set: 0x2801 is critical, while a tag with only 0x1000 set
	 * is not.
	 */
	public static boolean isCritical(short tag) {
		if ( (tag & Tags.Tag_Criticial) == Tags.Tag_Criticial)
			return true;
		else
			return false;
	}
	
	/**
	 * True when the 0x1000 bit is set regardless of other bits: 0x3402 qualifies, 0x2801 does not.
	 */
	public static boolean isComposite(short tag) {
		if ( (tag & Tags.Tag_Composite) == Tags.Tag_Composite)
			return true;
		
		return false;
	}

}
