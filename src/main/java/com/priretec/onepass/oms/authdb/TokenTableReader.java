/*
 * Names the configtble columns (aaid, passcode, tokenvalue, tokencreationtime, tokenlifetime,
 * userverify) and reads them from a Cursor positioned on a row, resolving each column index by
 * name on every call.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.Extension;

public class TokenTableReader {

	public static final String passCode = "passcode";
	public static final String tokenCreationTime = "tokencreationtime";
	public static final String tokenValue = "tokenvalue";
	public static final String aaid = "aaid";
	public static final String userVerify = "userverify";
	public static final String tokenLifetime = "tokenlifetime";
	public static final String configTable = "configtble";
	
	public static String primaryText(){
		return Extension.decodeString("");
	}
	
	public static byte[] readPassCode(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(passCode));
	}
	
	/**
	 * Creation time is read as a 64-bit long while readTokenLifetime reads a 32-bit int, so the
	 * two differ in width, and any arithmetic between them widens the lifetime to long.
	 */
	public static long readTokenCreationTime(Cursor cursor){
		return cursor.getLong(cursor.getColumnIndex(tokenCreationTime));
	}
	
	public static byte[] readTokenValue(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(tokenValue));
	}
	
	public static byte[] readAaid(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(aaid));
	}
	
	public static int readUserVerify(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(userVerify));
	}
	
	public static int readTokenLifetime(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(tokenLifetime));
	}
	
	/**
	 * getOne and getZero return the fixed ints 1 and 0 on every call.
	 */
	public static int getOne(){
		return 1;
	}
	
	public static int getZero(){
		return 0;
	}
	
	public static String secondaryText(){
		return ASMAccessDlgHelper.decodeString("");
	}
	
}
