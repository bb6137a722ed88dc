/*
 * Stores one palette colour as red, green and blue shorts and converts it to and from JSON with
 * Gson.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.asm.storage.ConfigReader;

public class PaletteEntry {

	/**
	 * The no-argument constructor leaves all components at 0 and gives Gson an ordinary
	 * constructor for creating instances.
	 */
	public PaletteEntry() {

	}

	public PaletteEntry(short red, short green, short blue) {

		super();
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/**
	 * A short covers -32768 to 32767, so an 8-bit channel value from 0 to 255 fits without the
	 * sign issue a byte would have.
	 */
	private short red;

	private short green;

	private short blue;

	public static PaletteEntry parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, PaletteEntry.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(RandomKeyGenerator.decode(""));
		}
	}


	/**
	 * Get JSON String for this java object.
	 * (only valid fields will appear in the string.)
	 *
	 * @return JSON String.
	 */

	public String toJson4() {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	public short getBlue() {
		return blue;
	}

	public void setBlue(short blue) {
		this.blue = blue;
	}

	public short getGreen() {
		return green;
	}

	public void setGreen(short green) {
		this.green = green;
	}

	public short getRed() {
		return red;
	}

	public void setRed(short red) {
		this.red = red;
	}

	@Override
	public String toString() {
		// Components are appended in red, green, blue order between decoded separators.
		return new StringBuilder(RandomKeyGenerator.decode(""))
				.append(red)
				.append(ConfigReader.xorDecode(""))
				.append(green)
				.append(RandomKeyGenerator.decode(""))
				.append(blue)
				.append(ConfigReader.xorDecode(""))
				.toString();
	}
}
