/*
 * Holds one sample's quality score, thresholds, bounding rectangle and sensor record, and converts
 * it to and from JSON with Gson through its fields.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;

public class BiometricSample {

	private int quality;

	private BiometricThresholds thresholds;

	private Rect2 bounds;

	private StampedRecord sensorInfo;

	public int getQuality() {
		return quality;
	}

	public BiometricThresholds getThresholds() {
		return thresholds;
	}

	public Rect2 getBounds() {
		return bounds;
	}

	public StampedRecord getSensorInfo() {
		return sensorInfo;
	}

	/**
	 * Gson fills the fields directly by name, so JSON keys must match the field names. Malformed
	 * JSON surfaces as a plain Exception with a decoded message, while null input yields null.
	 */
	public static BiometricSample parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, BiometricSample.class);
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
	public String toJson3() {

		// Gson leaves out null fields by default, which drops unset thresholds, bounds and
		// sensorInfo; the int quality always appears, as 0 when unset.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setThresholds(BiometricThresholds thresholds) {
		this.thresholds = thresholds;
	}

	public void setBounds(Rect2 bounds) {
		this.bounds = bounds;
	}

	public void setSensorInfo(StampedRecord sensorInfo) {
		this.sensorInfo = sensorInfo;
	}

	@Override
	public String toString() {
		// Fields are appended in the order quality, bounds, thresholds, sensorInfo, each nested
		// object through its own toString.
		return new StringBuilder(RegisterOut.decryptString(""))
				.append(quality)
				.append(RandomKeyGenerator.decode(""))
				.append(bounds)
				.append(RegisterOut.decryptString(""))
				.append(thresholds)
				.append(RandomKeyGenerator.decode(""))
				.append(sensorInfo)
				.append(RegisterOut.decryptString(""))
				.toString();
	}
}
