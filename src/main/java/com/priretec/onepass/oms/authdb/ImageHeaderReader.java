/*
 * Names the columns of an image header row (aaid, seq, width, height, bitdepth, colortype,
 * compression, filter, interlace) and reads them from a Cursor positioned on a row. Integer
 * columns are read with getInt. The five single-byte attributes are stored as blobs and read as
 * their first byte. No table-name constant is declared here, only column names and the two text
 * methods.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

public class ImageHeaderReader {

	public static final String bitDepth = "bitdepth";
	public static final String compression = "compression";
	public static final String seq = "seq";
	public static final String aaid = "aaid";
	public static final String colorType = "colortype";
	public static final String width = "width";
	
	public static String primaryText(){
		return SignResponse.xorDecode("");
	}
	
	public static byte[] readAaid(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(aaid));
	}
	
	public static int readSeq(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(seq));
	}
	
	public static int readWidth(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(width));
	}
	
	public static int readHeight(Cursor cursor){
		return cursor.getInt(cursor.getColumnIndex(height));
	}
	
	public static final String height = "height";
	public static final String blank = "";
	
	/**
	 * Takes only element 0 of the blob, so a stored {8, 0} yields 8 and anything past the first
	 * byte is ignored, while an empty blob throws ArrayIndexOutOfBoundsException. readColorType,
	 * readCompression, readFilter and readInterlace below follow the same rule.
	 */
	public static byte readBitDepth(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(bitDepth))[0];
	}
	
	public static byte readColorType(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(colorType))[0];
	}
	
	public static byte readCompression(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(compression))[0];
	}
	
	public static final String interlace = "interlace";
	public static final String filter = "filter";
	
	public static byte readFilter(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(filter))[0];
	}
	
	public static byte readInterlace(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(interlace))[0];
	}
	
	public static String secondaryText(){
		return GetRegistrationsOut.decodeString("");
	}
	
}
