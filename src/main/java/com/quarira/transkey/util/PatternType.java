/*
 * Defines one enum constant, PATTERN, carrying the int 1 and a label equal to its own name.
 */
package com.quarira.transkey.util;

public enum PatternType {
	PATTERN(1, "PATTERN");
	final int value;
	private final String label;
	private PatternType(int value, String label) {
		this.value = value;
		this.label = label;
	}
	public int getValue() { return value; }
	public String getLabel() { return label; }
}
