/*
 * Holds shared string constants and byte arrays derived from some of them when the class is
 * initialised.
 */
package com.priretec.onepass.oms.fingerprint;

public class Constants {

	public final static String stringA = "";
	public final static String stringB = "";
	public final static String stringD = "";
	public final static String stringE = "";
	public final static String stringJ = "";
	public final static String stringL = "";
	public final static String stringP = "";
	public final static String stringS = "";
	public final static String stringT = "";
	public final static String stringU = "";
	public final static String stringW = "";
	public final static String stringX = "";

	/**
	 * Each array comes from String.getBytes with the platform default charset. The pairs are fixed
	 * by source line, not by letter: bytesQ comes from stringX and bytesF from stringU.
	 */
	public final static byte[] bytesV = stringA.getBytes();
	public final static byte[] bytesY = stringB.getBytes();
	public final static byte[] bytesK = stringD.getBytes();
	public final static byte[] bytesI = stringE.getBytes();
	public final static byte[] bytesQ = stringX.getBytes();
	public final static byte[] bytesF = stringU.getBytes();

}
