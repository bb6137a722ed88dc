/*
 * Plain notice record whose public fields default to empty strings.
 */
package com.priretec.onepass.struct;

public class InfoNotice {
	public String title = "";
	public String contents = "";
	public String sequence = "";
}
