/*
 * Stores a rectangle's four edges as shorts and converts it to and from JSON with Gson.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;

/**
 * Describes a pixel rectangle.
 */
public class Rect2 {

	/**
	 * Edges default to 0 when absent from the JSON, because primitive fields are never null, and
	 * toJson7 always writes them.
	 */
	private short left;

	private short top;

	private short right;

	private short bottom;


	/**
	 * A syntax error is rethrown as a plain Exception with a decoded message; the JSON keys must
	 * be left, top, right and bottom.
	 */
	public static Rect2 parseJson(String jsonText) throws Exception {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		try {
			return gson.fromJson(jsonText, Rect2.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(DeregisterResponse2.decodeText(""));
		}
	}


	/**
	 * Get JSON String for this java object.
	 * (only valid fields will appear in the string.)
	 *
	 * @return JSON String.
	 */

	public String toJson7() {

		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	public short getTop() {
		return top;
	}

	public void setBottom(short bottom) {
		this.bottom = bottom;
	}

	public short getBottom() {
		return bottom;
	}

	public void setTop(short top) {
		this.top = top;
	}

	public short getLeft() {
		return left;
	}

	public void setLeft(short left) {
		this.left = left;
	}

	public short getRight() {
		return right;
	}

	public void setRight(short right) {
		this.right = right;
	}

	@Override
	public String toString() {
		// The text lists right, bottom, left, top in that order, which differs from the order the
		// fields are declared in.
		return new StringBuilder(ASMAccessDlgHelper.decodeString(""))
				.append(right)
				.append(DeregisterResponse2.decodeText(""))
				.append(bottom)
				.append(ASMAccessDlgHelper.decodeString(""))
				.append(left)
				.append(DeregisterResponse2.decodeText(""))
				.append(top)
				.append(ASMAccessDlgHelper.decodeString(""))
				.toString();
	}
}
