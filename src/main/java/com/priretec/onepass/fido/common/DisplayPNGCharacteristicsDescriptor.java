/*
 * Holds PNG header values and an optional palette for a display, and converts them to and from
 * JSON with Gson. It also hosts static string helpers that other classes in the package call, of
 * which xorDecode is the one that changes its input.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.io.ValidationHelper;

import java.util.Arrays;

public class DisplayPNGCharacteristicsDescriptor {
	// Decodes from the last character backwards, XOR-ing with two alternating masks.
	public static String xorDecode(String input) {
		int maskA = 0x7d;
		int maskB = 0x19;

		int len = input.length();
		char[] result = new char[len];

		// Positions are counted from the end: the last character uses maskB, the one before it
		// maskA, and so on, so in a three-character input indices 2 and 0 get 0x19 and index 1
		// gets 0x7d.
		for (int i = len - 1; i >= 0; i--) {
			result[i] = (char) (input.charAt(i) ^ maskB);

			// The second decrement inside the body handles the earlier character of each pair; the
			// break stops an odd-length input before it reads index -1.
			if (--i < 0) {
				break;
			}

			result[i] = (char) (input.charAt(i) ^ maskA);
		}

		// XOR is its own inverse and each mask depends only on position, so applying xorDecode to
		// its own output restores the input; for example 0x41 in the last position becomes 0x58
		// and back.
		return new String(result);
	}
	private int width;

	private int height;

	/**
	 * The byte fields are signed in Java and hold -128 to 127.
	 */
	private byte bitDepth;

	private byte colorType;

	private byte compression;

	private byte filter;

	private byte interlace;

	/**
	 * A null palette is left out of toJson2 output; each entry is a PaletteEntry with its own red,
	 * green and blue fields.
	 */
	private PaletteEntry[] plte;

	public byte getBitDepth() {
		return bitDepth;
	}

	public int getHeight() {
		return height;
	}

	public static DisplayPNGCharacteristicsDescriptor parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, DisplayPNGCharacteristicsDescriptor.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(ValidationHelper.unscramble(""));
		}
	}


	/**
	 * Get JSON String for this java object.
	 * (only valid fields will appear in the string.)
	 *
	 * @return JSON String.
	 */

	public String toJson2() {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	public void setFilter(byte filter) {
		this.filter = filter;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPlte(PaletteEntry[] plte) {
		this.plte = plte;
	}

	public PaletteEntry[] getPlte() {
		return plte;
	}

	public byte getFilter() {
		return filter;
	}

	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}

	public byte getInterlace() {
		return interlace;
	}

	public int getWidth() {
		return width;
	}

	public void setCompression(byte compression) {
		this.compression = compression;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public byte getColorType() {
		return colorType;
	}

	public void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}

	public byte getCompression() {
		return compression;
	}

	public void setInterlace(byte interlace) {
		this.interlace = interlace;
	}

	@Override
	public String toString() {
		return new StringBuilder(Extension.decodeString(""))
				.append(width)
				.append(ValidationHelper.unscramble(""))
				.append(height)
				.append(Extension.decodeString(""))
				.append(bitDepth)
				.append(ValidationHelper.unscramble(""))
				.append(colorType)
				.append(Extension.decodeString(""))
				.append(compression)
				.append(ValidationHelper.unscramble(""))
				.append(filter)
				.append(Extension.decodeString(""))
				.append(interlace)
				.append(ValidationHelper.unscramble(""))
				.append(Arrays.toString(plte))
				.append(Extension.decodeString(""))
				.toString();

	}
    
    /**
     * Returns its argument unchanged, as does decodeText.
     */
    public static String B_2(final String s) {
        return s;
    }
    
    public static String decodeText(final String s) {
        return s;
    }
}
