/*
 * Holds one registration row of seventeen values as a mutable bean. Every field has a plain setter
 * and getter, and the alias getters at the end expose the same fields under the names callers use.
 * No value is checked or copied, so arrays are shared with whoever set them. Several aliases read
 * one field, so they can never disagree, and toString lists all seventeen fields for logging.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.command.RegisterOut;

import java.util.Arrays;

public class RegistrationDataHolder {
	
	/**
	 * Read by getBytesD and by both getAaid and getKeyHandle, so those two aliases always return
	 * the same array reference.
	 */
	private byte[] bytesD;
	private byte byteJ;
	private byte[] bytesL;
	private byte[] bytesI;
	/**
	 * Backs getBytesY and four aliases at once (getWrapKey, getWrappingKey, getSalt,
	 * getAuthenticatorIndex), so a single setBytesY call changes what all of them return.
	 */
	private byte[] bytesY;
	private int intF;
	private short shortK;
	/**
	 * Returned by getShortB, getAlgorithm and getKeyType alike, so setting it through setShortB
	 * changes all three.
	 */
	private short shortB;
	private byte byteW;

	public byte getByteW() {
		return byteW;
	}

	public void setBoolP(boolean booleanP) {
		this.boolP = booleanP;
	}

	public void setByteW(byte byteW) {
		this.byteW = byteW;
	}

	public void setBytesL(byte[] bytesL) {
		this.bytesL = bytesL;
	}

	public void setIntQ(int intQ) {
		this.intQ = intQ;
	}

	public void setShortT(short shortT) {
		this.shortT = shortT;
	}

	public int getIntF() {
		return intF;
	}

	public short getShortS() {
		return shortS;
	}

	public boolean isBoolE() {
		return boolE;
	}

	public byte[] getBytesL() {
		return bytesL;
	}

	public short getShortX() {
		return shortX;
	}

	public void setShortU(short shortU) {
		this.shortU = shortU;
	}

	public short getShortT() {
		return shortT;
	}

	public void setShortX(short shortX) {
		this.shortX = shortX;
	}

	public byte getByteJ() {
		return byteJ;
	}

	public void setBoolE(boolean booleanE) {
		this.boolE = booleanE;
	}

	public void setByteJ(byte byteJ) {
		this.byteJ = byteJ;
	}

	public void setBytesD(byte[] bytesD) {
		this.bytesD = bytesD;
	}

	public void setIntF(int intF) {
		this.intF = intF;
	}

	public void setShortK(short shortK) {
		this.shortK = shortK;
	}

	public int getIntQ() {
		return intQ;
	}

	public short getShortU() {
		return shortU;
	}

	public boolean isBoolP() {
		return boolP;
	}

	public byte[] getBytesD() {
		return bytesD;
	}

	public short getShortB() {
		return shortB;
	}

	public void setBytesI(byte[] bytesI) {
		this.bytesI = bytesI;
	}

	public void setShortA(short shortA) {
		this.shortA = shortA;
	}

	public byte[] getBytesY() {
		return bytesY;
	}

	public short getShortA() {
		return shortA;
	}

	public void setBytesY(byte[] bytesY) {
		this.bytesY = bytesY;
	}

	public void setShortS(short shortS) {
		this.shortS = shortS;
	}

	public byte[] getBytesI() {
		return bytesI;
	}

	public short getShortK() {
		return shortK;
	}

	public void setShortB(short shortB) {
		this.shortB = shortB;
	}

	/**
	 * These five shorts, like every field here, hold zero until a loader sets them. getFlag,
	 * getCount, getStatus, getReserved and getVersion read shortA, shortS, shortT, shortU and
	 * shortX, in that order.
	 */
	private short shortA;
	private short shortS;
	private short shortT;
	private short shortU;
	private short shortX;
	
	//boolean
	private boolean boolE;
	/**
	 * boolE above backs isBoolE, isFullAttestationSupported and isPrimaryTypeEnabled. This field
	 * backs isBoolP, isSurrogateAttestationSupported and isSecondaryTypeEnabled. Both are false
	 * until set.
	 */
	private boolean boolP;
	
	/**
	 * Read by getIntQ, getSequence and getUserVerification, so those three names all report one
	 * value.
	 */
	private int intQ;
	
	/**
	 * Alternates text from two decode helpers with the field values in the order bytesD, byteJ,
	 * bytesL, bytesY, intF, shortK, shortB, byteW, intQ, shortT, shortU, shortS, shortA, shortX,
	 * bytesI, boolE, boolP. Arrays print element by element through Arrays.toString, and a null
	 * array prints as null. byteW prints as signed decimal, so 0x80 appears as -128.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(RegisterOut.decryptString(""));
		builder.append(Arrays.toString(bytesD));
		builder.append(ByteCodec.decode(""));
		builder.append(byteJ);
		builder.append(RegisterOut.decryptString(""));
		builder.append(Arrays.toString(bytesL));
		builder.append(ByteCodec.decode(""));
		builder.append(Arrays.toString(bytesY));
		builder.append(RegisterOut.decryptString(""));
		builder.append(intF);
		builder.append(ByteCodec.decode(""));
		builder.append(shortK);
	    builder.append(RegisterOut.decryptString(""));
	    builder.append(shortB);
	    builder.append(ByteCodec.decode(""));
		builder.append(byteW);
	    builder.append(RegisterOut.decryptString(""));
		builder.append(intQ);
	    builder.append(ByteCodec.decode(""));
		builder.append(shortT);
	    builder.append(RegisterOut.decryptString(""));
		builder.append(shortU);
	    builder.append(ByteCodec.decode(""));
		builder.append(shortS);
	    builder.append(RegisterOut.decryptString(""));
		builder.append(shortA);
	    builder.append(ByteCodec.decode(""));
		builder.append(shortX);
	    builder.append(RegisterOut.decryptString(""));
		builder.append(Arrays.toString(bytesI));
	    builder.append(ByteCodec.decode(""));
		builder.append(boolE);
	    builder.append(RegisterOut.decryptString(""));
		builder.append(boolP);
	    builder.append(ByteCodec.decode(""));
		return builder.toString();
	}
	

	// Names the callers use: the fields hold the columns of authenticatortbl (see AuthDBHelper).
	public byte[] getAaid() { return bytesD; }
	public byte[] getEncryptedPrivateKey() { return bytesL; }
	public byte[] getExtension() { return bytesI; }
	public byte[] getWrapKey() { return bytesY; }
	public byte[] getWrappingKey() { return bytesY; }
	public byte[] getSalt() { return bytesY; }
	public byte[] getAuthenticatorIndex() { return bytesY; }
	public short getVersion() { return shortX; }
	public byte getMode() { return byteW; }
	public int getRegCounter() { return intF; }
	public int getSequence() { return intQ; }
	public int getUserVerification() { return intQ; }
	public boolean isFullAttestationSupported() { return boolE; }
	public boolean isPrimaryTypeEnabled() { return boolE; }
	public boolean isSurrogateAttestationSupported() { return boolP; }
	public boolean isSecondaryTypeEnabled() { return boolP; }
	public short getKeyEncoding() { return shortK; }
	public short getAlgorithm() { return shortB; }
	public short getKeyType() { return shortB; }
	public short getFlag() { return shortA; }
	public short getCount() { return shortS; }
	public short getStatus() { return shortT; }
	public short getReserved() { return shortU; }
	public byte[] getKeyHandle() { return bytesD; }
}
