/*
 * Names the keyinfotbl columns aaid, keyid, khaccesstoken and signcounter and reads each from a
 * Cursor positioned on a row, looking the column index up by name on every call. The two text
 * methods only return strings produced by decode helpers in other classes.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.auth.AuthDeregister;

public class KeyInfoReader {

	public static final String khAccessToken = "khaccesstoken";
	public static final String aaid = "aaid";
	public static final String keyInfoTable = "keyinfotbl";
	public static final String signCounter = "signcounter";
	public static final String keyId = "keyid";

	public static String primaryText(){
		return SignResponse.xorDecode("");
	}
	
	public static byte[] readKhAccessToken(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(khAccessToken));
	}
	
	public static byte[] readKeyId(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(keyId));
	}
	
	/**
	 * Read through getInt, so the counter comes back as a 32-bit signed value.
	 */
	public static int readSignCounter(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(signCounter));
	}
	
	public static byte[] readAaid(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(aaid));
	}
	
	public static String secondaryText(){
		return AuthDeregister.decodeString("");
	}
	
}
