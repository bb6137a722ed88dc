/*
 * Describes the PNG image traits of a display as a Gson-mapped bean. It parses from JSON, writes
 * pretty-printed JSON and builds a labelled summary in toString. Members missing from the JSON
 * keep Java defaults of zero, and plte stays null.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.common.RaonResultCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class DisplayPNGCharacteristicsDescriptor {

	private int width;
	private int height;
	/**
	 * The byte fields hold only -128 to 127 in Java.
	 */
	private byte bitDepth;		// bit depth
	private byte colorType;
	private byte compression;	// 0 : compression method 0(deflate / inflate)
	private byte filter;
	private byte interlace;
	/**
	 * Element type is rgbPalletteEntry; toString prints each element through its own toString.
	 */
	private rgbPalletteEntry[] plte;

	/**
	 * Returns <code>DisplayPNGCharacteristicsDescriptor</code> object from json string
	 * @param json string
	 * @return <code>DisplayPNGCharacteristicsDescriptor</code> object
	 * @throws Exception
	 */
	public static DisplayPNGCharacteristicsDescriptor fromJson(String json) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(json, DisplayPNGCharacteristicsDescriptor.class);
		} catch (JsonSyntaxException e) {
			// Only malformed JSON is converted to a plain Exception, and null input returns null
			// from Gson.
			throw new Exception(RaonResultCode.unscramble(""));
		}
	}

	public byte getBitDepth() {
		return bitDepth;
	}

	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}

	public byte getColorType() {
		return colorType;
	}

	public void setCompression(byte compression) {
		this.compression = compression;
	}

	public byte getCompression() {
		return compression;
	}

	public int getHeight() {
		return height;
	}

	public void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public byte getFilter() {
		return filter;
	}

	public int getWidth() {
		return width;
	}

	public String toJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public void setInterlace(byte interlace) {
		this.interlace = interlace;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Stores the caller's array reference, so later edits to that array change this object.
	 */
	public void setPlte(rgbPalletteEntry[] plte) {
		this.plte = plte;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public rgbPalletteEntry[] getPlte() {
		return plte;
	}

	public byte getInterlace() {
		return interlace;
	}

	public void setFilter(byte filter) {
		this.filter = filter;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null plte and "[]" for an empty one.
		return MetadataTOCJwt.xorDecode("") 
				+ width + RaonResultCode.unscramble("") + height + MetadataTOCJwt.xorDecode("") + bitDepth 
				+ RaonResultCode.unscramble("") + colorType + MetadataTOCJwt.xorDecode("") 
				+ compression + RaonResultCode.unscramble("") + filter + MetadataTOCJwt.xorDecode("")
				+ interlace + RaonResultCode.unscramble("") + Arrays.toString(plte) + MetadataTOCJwt.xorDecode(""); 
	}
	
}
