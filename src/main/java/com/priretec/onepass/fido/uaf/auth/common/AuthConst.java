/*
 * Holds fixed values for the authenticator: a key-handle limit of 16 (0x10), API version 1,
 * display content types as byte arrays, one- and zero-length markers, and type flags.
 */
package com.priretec.onepass.fido.uaf.auth.common;

public class AuthConst {
	
	public static final byte Max_Key_Handles				= 0x10;
	public static final byte API_Version					= 0x01;

	/**
	 * getBytes encodes these names with the platform default charset when the class loads.
	 */
	public final static byte[] Display_Content_Type_Text	= "text/plain".getBytes();
	public final static byte[] Display_Content_Type_PNG		= "image/png".getBytes();

	public final static byte[] Assertion_Scheme				= "".getBytes();

	public final static short Length_ONE					= 1;
	public final static short Length_ZEOR					= 0;

	// authenticator type flags
	public final static short Type_Second_Factor						= 0x1;
	/**
	 * Each type flag is its own bit, so flags combine with OR: a second-factor authenticator that
	 * stores key handles is 0x1 | 0x4 = 0x5.
	 */
	public final static short Type_Roaming								= 0x2;
	public final static short Type_KeyHandle_Store						= 0x4;
	public final static short Type_BuiltInUI_for_Enroll_and_Verify		= 0x8;
	public final static short Type_BuiltInUI_for_Setting_and_OpenSettings = 0x10;
	public final static short Type_Expect_TAG_APPID						= 0x20;
	public final static short Type_At_Least_One_User_Enrolled			= 0x40;
}
