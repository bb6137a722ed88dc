/*
 * Names columns of the pallettetbl table and reads them from a Cursor positioned on a row: seq as
 * an int, aaid as a blob, and the three columns named by blankA, blankI and blankP as shorts.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.fido.tlv.SignResponse;

public class PaletteTableReader {
	
	public static final String blankA = "";
	public static final String paletteTable = "pallettetbl";
	public static final String seq = "seq";
	public static final String blankI = "";
	public static final String blankP = "";
	public static final String aaid = "aaid";

	public static int readSeq(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(seq));
	}

	public static String primaryText(){
		return ErrorMessages.decode("");
	}
	
	/**
	 * Returns the column as a 16-bit short. Each of the three short readers looks up its own
	 * constant, so changing one constant moves only that reader.
	 */
	public static short readBlankShortFirst(Cursor cursor){
		return cursor.getShort(cursor.getColumnIndex(blankA));
	}
	
	public static short readBlankShortSecond(Cursor cursor){
		return cursor.getShort(cursor.getColumnIndex(blankI));
	}
	
	public static short readBlankShortThird(Cursor cursor){
		return cursor.getShort(cursor.getColumnIndex(blankP));
	}
	
	public static byte[] readAaid(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(aaid));
	}
	
	public static String secondaryText(){
		return SignResponse.xorDecode("");
	}
	
}
