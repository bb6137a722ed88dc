/*
 * Plain record of version-related fields, each defaulting to an empty string.
 */
package com.priretec.onepass.struct;

public class InfoVersion {
	public String marketURL = "";
	public String installURL = "";
	public String updateFlag = "";
}
