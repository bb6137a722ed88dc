/*
 * Holds three byte arrays and a counter as a mutable bean, with plain accessors plus alias
 * accessors at the end that read and write the same fields. Arrays are kept by reference. toString
 * prints blobC, blobB, blobA and counter between pieces of decoded label text.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.auth.AuthDeregister;

import java.util.Arrays;

public class TokenBlobHolder {

	private byte[] blobA;
	private byte[] blobC;
	private byte[] blobB;
	private int counter;

	
	public int getCounter() {
		return counter;
	}

	
	public void setCounter(int counter) {
		this.counter = counter;
	}

	
	public void setBlobC(byte[] blobC) {
		this.blobC = blobC;
	}

	
	public byte[] getBlobC() {
		return blobC;
	}

	
	public void setBlobB(byte[] blobB) {
		this.blobB = blobB;
	}

	
	public byte[] getBlobA() {
		return blobA;
	}

	
	public void setBlobA(byte[] blobA) {
		this.blobA = blobA;
	}

	public byte[] getBlobB() {
		return blobB;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(ASMAccessDlgHelper.decodeString(""));
		builder.append(Arrays.toString(blobC));
		builder.append(AuthDeregister.decodeString(""));
		builder.append(Arrays.toString(blobB));
		builder.append(ASMAccessDlgHelper.decodeString(""));
		builder.append(Arrays.toString(blobA));
		builder.append(AuthDeregister.decodeString(""));
		builder.append(counter);
		builder.append(ASMAccessDlgHelper.decodeString(""));
		return builder.toString();
	}
	

	// Names the callers use: a keyinfotbl row (aaid, keyid, khaccesstoken, signcounter).
	public byte[] getAaid() { return blobA; }
	/**
	 * setAaid and setBlobA write the same field, as do setCertId and setBlobB.
	 */
	public void setAaid(byte[] aaid) { this.blobA = aaid; }
	public byte[] getCertId() { return blobB; }
	public void setCertId(byte[] certId) { this.blobB = certId; }
	/**
	 * getBlob and getBlobC read the same field, and setAuthTag writes it just as setBlobC does, so
	 * whichever setter ran last decides what both getters return.
	 */
	public byte[] getBlob() { return blobC; }
	public void setAuthTag(byte[] authTag) { this.blobC = authTag; }
}
