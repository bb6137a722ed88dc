/*
 * Holds biometric accuracy figures and retry limits as a Gson-mapped bean. It converts to and from
 * pretty-printed JSON and renders a labelled summary in toString. Every field is boxed, so members
 * missing from the JSON stay null, while the setters take primitives and autobox them.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class BiometricAccuracyDescriptor {

	private Double FAR;				// False Acceptance Rate
	private Short maxRetries;

	private Double FRR;				// False Rejection Rate

	private Double EER;				// Equal Error Rate

	private Double FAAR;			// False Acceptance Attempts Rate
	private Short maxReferenceDataSets;
	/**
	 * Boxed Short getters can return null, so unboxing a result into a short throws
	 * NullPointerException when the member was absent.
	 */
	private Short blockSlowdown;

	/**
	 * Returns <code>BiometricAccuracyDescriptor</code> object from json string
	 * @param json string
	 * @return <code>BiometricAccuracyDescriptor</code> object
	 * @throws Exception
	 */
	public static BiometricAccuracyDescriptor fromJson(String json) throws Exception {
		// Each call builds a new Gson instance. Pretty printing affects only output, not parsing.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(json, BiometricAccuracyDescriptor.class);
		} catch (JsonSyntaxException e) {
			// Only JsonSyntaxException is converted into a plain Exception. A null json string
			// makes Gson return null rather than throw.
			throw new Exception(VerificationMethodDescriptor.decodeXor(""));
		}
	}

	public Double getFAAR() {
		return FAAR;
	}

	public Short getMaxReferenceDataSets() {
		return maxReferenceDataSets;
	}

	public void setFRR(double FRR) {
		this.FRR = FRR;
	}

	public void setMaxRetries(short maxRetries) {
		this.maxRetries = maxRetries;
	}

	public Double getFAR() {
		return FAR;
	}

	public void setFAR(double FAR) {
		this.FAR = FAR;
	}

	public Double getEER() {
		return EER;
	}

	public Short getBlockSlowdown() {
		return blockSlowdown;
	}

	public void setFAAR(double FAAR) {
		this.FAAR = FAAR;
	}

	public void setBlockSlowdown(short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}

	public Double getFRR() {
		return FRR;
	}

	public String toJson() {
		// Field names become the JSON keys, so FAR, FRR, EER and FAAR are written in upper case.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public Short getMaxRetries() {
		return maxRetries;
	}

	public void setEER(double EER) {
		this.EER = EER;
	}

	public void setMaxReferenceDataSets(short maxReferenceDataSets) {
		this.maxReferenceDataSets = maxReferenceDataSets;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null" because string concatenation converts them that
		// way.
		return ReturnUAFRequest.decodeString("")
				+ FAR + VerificationMethodDescriptor.decodeXor("") + FRR + ReturnUAFRequest.decodeString("") + EER + VerificationMethodDescriptor.decodeXor("") 
				+ maxReferenceDataSets + ReturnUAFRequest.decodeString("") + maxRetries + VerificationMethodDescriptor.decodeXor("") 
				+ blockSlowdown + ReturnUAFRequest.decodeString(""); 
	}
	
}
