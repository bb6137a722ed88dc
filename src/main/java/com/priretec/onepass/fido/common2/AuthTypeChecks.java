/*
 * Reports whether the type code that ByteCodec.getType reads from a byte array equals one fixed
 * number, with one method for each number from 0 to 7. Each method returns true only on an exact
 * match. It returns false both for any other code and when getType throws, so callers cannot tell
 * a malformed array from a different type.
 */
package com.priretec.onepass.fido.common2;

import com.priretec.onepass.fido.bytes.ByteCodec;

/**
 * Checks the type code read from a byte array; any failure counts as no match.
 *
 */
public class AuthTypeChecks {

	public static boolean isType3(byte[] key) {
		try{
			if(ByteCodec.getType(key)==3) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType4(byte[] key) {
		try{
			if(ByteCodec.getType(key)==4) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType5(byte[] key) {
		try{
			if(ByteCodec.getType(key)==5) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType0(byte[] key) {
		try{
			if(ByteCodec.getType(key)==0) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType1(byte[] key) {
		try{
			if(ByteCodec.getType(key)==1) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType6(byte[] key) {
		try{
			if(ByteCodec.getType(key)==6) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType7(byte[] key) {
		try{
			if(ByteCodec.getType(key)==7) return true;
		}catch(Exception e){	}
		return false;
	}

	public static boolean isType2(byte[] key) {
		try{
			if(ByteCodec.getType(key)==2) return true;
		}catch(Exception e){	}
		return false;
	}

}
