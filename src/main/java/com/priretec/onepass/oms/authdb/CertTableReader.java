/*
 * Names the certtble columns aaid, seq and cert and reads them from a Cursor already positioned on
 * a row. Each read looks up the column index by name, so a renamed constant or an absent column
 * passes -1 to the getter.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.storage.ConfigReader;
import com.priretec.onepass.oms.io.ValidationHelper;

public class CertTableReader {

	public static final String certTable = "certtble";
	public static final String aaid = "aaid";
	public static final String seq = "seq";
	public static final String cert = "cert";

	public static String primaryText(){
		return ConfigReader.xorDecode("");
	}
	
	public static byte[] readAaid(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(aaid));
	}
	
	public static int readSeq(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(seq));
	}

	public static byte[] readCert(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(cert));
	}
	
	public static String secondaryText(){
		return ValidationHelper.unscramble("");
	}
	
}
