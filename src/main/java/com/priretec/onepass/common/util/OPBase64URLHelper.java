package com.priretec.onepass.common.util;

public class OPBase64URLHelper {

	public static byte[] decode(String input) {
		return OPBase64.decode(input, 8);
	}
	public static byte[] decode(byte input[]) {
		return OPBase64.decode(input, 8);
	}
	public static byte[] encode(byte input[])  {
		return OPBase64.encode( input, 11 ); 
	}
	public static String encodeToString(byte input[])  {
		return OPBase64.encodeToString( input, 11 ); 
	}
}
