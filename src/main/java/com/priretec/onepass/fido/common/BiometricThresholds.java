/*
 * Carries sensor quality limits and error-rate figures as boxed numbers, so an unset value stays
 * null, and converts them to and from JSON with Gson.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

/**
 * Describes biometric sensor thresholds
 */
public class BiometricThresholds {

	/**
	 * Boxed types let Gson tell absent from zero: a threshold never set, or missing from the JSON,
	 * stays null and is left out of toJson6 output.
	 */
	private Short qualityLevel;

	private Short minQuality;

	private Short maxQuality;

	private Double equalErrorRate;

	private Double falseAcceptRate;

	private Double falseRejectRate;

	private Double coverage;


	public Double getFalseRejectRate() {
		return falseRejectRate;
	}


	/**
	 * Getters return the boxed value and may return null; unboxing it into a primitive without a
	 * check throws NullPointerException.
	 */
	public Short getQualityLevel() {
		return qualityLevel;
	}

	/**
	 * Setters take primitives and autobox them, so once a value is set it cannot be cleared back
	 * to null through this class.
	 */
	public void setEqualErrorRate(double equalErrorRate) {
		this.equalErrorRate = equalErrorRate;
	}

	public void setMinQuality(short minQuality) {
		this.minQuality = minQuality;
	}

	public Double getFalseAcceptRate() {
		return falseAcceptRate;
	}

	public Short getMinQuality() {
		return minQuality;
	}

	/**
	 * JSON keys must match the field names; a syntax error is rethrown as a plain Exception with a
	 * decoded message.
	 */
	public static BiometricThresholds parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, BiometricThresholds.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(GetRegistrationsOut.decodeString(""));
		}
	}


	/**
	 * Get JSON String for this java object.
	 * (only valid fields will appear in the string.)
	 *
	 * @return JSON String.
	 */

	public String toJson6() {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	public void setCoverage(double coverage) {
		this.coverage = coverage;
	}


	public void setMaxQuality(short mxQuality) {
		this.maxQuality = mxQuality;
	}

	public Double getCoverage() {
		return coverage;
	}

	public void setFalseAcceptRate(double falseAcceptRate) {
		this.falseAcceptRate = falseAcceptRate;
	}


	public void setQualityLevel(short qualityLevel) {
		this.qualityLevel = qualityLevel;
	}

	public Short getMaxQuality() {
		return maxQuality;
	}

	public Double getEqualErrorRate() {
		return equalErrorRate;
	}

	public void setFalseRejectRate(double falseRejectRate) {
		this.falseRejectRate = falseRejectRate;
	}

	@Override
	public String toString() {

		// Values are appended in the order falseRejectRate, equalErrorRate, falseAcceptRate,
		// maxQuality, qualityLevel, minQuality, with null shown as the text null.
		return new StringBuilder(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
				.append(falseRejectRate)
				.append(GetRegistrationsOut.decodeString(""))
				.append(equalErrorRate)
				.append(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
				.append(falseAcceptRate)
				.append(GetRegistrationsOut.decodeString(""))
				.append(maxQuality)
				.append(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
				.append(qualityLevel)
				.append(GetRegistrationsOut.decodeString(""))
				.append(minQuality)
				.append(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
				.toString();
	}
}
