/*
 * Plain record of transaction fields, each defaulting to an empty string.
 */
package com.priretec.onepass.struct;

public class InfoQRPUSH
{
	public String transactionID = "";
	public String topsUrl = "";
	public String svrId = "";
}
