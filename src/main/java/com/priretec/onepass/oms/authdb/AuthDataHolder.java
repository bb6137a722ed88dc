/*
 * Carries one row of nine values as a plain mutable bean. Each field has a setter and a getter,
 * and a second set of getters at the end reads the same fields under the names callers use.
 * Nothing is validated or copied, so the holder keeps whatever a loader puts in and hands it back
 * unchanged. toString renders every field for logging.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;

import java.util.Arrays;

public class AuthDataHolder {

	/**
	 * Stored by reference: setBytesE keeps the caller's array, and both getBytesE and getRecordId
	 * return that same array, so changing its contents afterwards changes what this holder
	 * reports.
	 */
	private byte[] bytesE;
	private byte byteK;
	private int intI;
	private byte byteJ;
	private int valueA;
	private byte byteY;
	private int intP;
	private byte byteD;
	private byte byteW;
	
	public byte getByteW() {
		return byteW;
	}
	
	public int getIntI() {
		return intI;
	}

	public void setByteY(byte byteY) {
		this.byteY = byteY;
	}

	public void setValueA(int valueA) {
		this.valueA = valueA;
	}

	public void setBytesE(byte[] bytesE) {
		this.bytesE = bytesE;
	}

	public byte[] getBytesE() {
		return bytesE;
	}

	public byte getByteY() {
		return byteY;
	}

	public void setByteK(byte byteK) {
		this.byteK = byteK;
	}

	public byte getByteD() {
		return byteD;
	}

	public void setByteD(byte byteD) {
		this.byteD = byteD;
	}

	public void setIntI(int intI) {
		this.intI = intI;
	}

	public int getValueA() {
		return valueA;
	}

	public byte getByteJ() {
		return byteJ;
	}
	
	/**
	 * Interleaves text from two decode helpers, taken in turn, with the fields in the order
	 * bytesE, intI, valueA, intP, byteD, byteY, byteJ, byteK, byteW. A byte goes through
	 * StringBuilder.append(int), so it prints as signed decimal: a stored 0xFF prints as -1. A
	 * null bytesE prints as null through Arrays.toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(SignResponse.xorDecode(""));
		builder.append(Arrays.toString(bytesE));
		builder.append(AuthenticateOut.xorTransform(""));
		builder.append(intI);
	    builder.append(SignResponse.xorDecode(""));
	    builder.append(valueA);
	    builder.append(AuthenticateOut.xorTransform(""));
	    builder.append(intP);
	    builder.append(SignResponse.xorDecode(""));
		builder.append(byteD);
		builder.append(AuthenticateOut.xorTransform(""));
		builder.append(byteY);
	    builder.append(SignResponse.xorDecode(""));
		builder.append(byteJ);
		builder.append(AuthenticateOut.xorTransform(""));
		builder.append(byteK);
	    builder.append(SignResponse.xorDecode(""));
		builder.append(byteW);
	    builder.append(AuthenticateOut.xorTransform(""));
		return builder.toString();
	}
	
	public byte getByteK() {
		return byteK;
	}

	public void setByteJ(byte byteJ) {
		this.byteJ = byteJ;
	}

	public void setIntP(int intP) {
		this.intP = intP;
	}

	public int getIntP() {
		return intP;
	}

	public void setByteW(byte byteW) {
		this.byteW = byteW;
	}
	

	// Names the callers use: the fields hold an image header row (see AuthDBHelper.loadExtensions).
	public byte[] getRecordId() { return bytesE; }
	public int getRecordIndex() { return intI; }
	public int getTimestamp() { return valueA; }
	public int getCounter() { return intP; }
	public byte getMode() { return byteK; }
	public byte getKind() { return byteJ; }
	public byte getLevel() { return byteY; }
	public byte getStatus() { return byteD; }
	public byte getFlags() { return byteW; }
}
