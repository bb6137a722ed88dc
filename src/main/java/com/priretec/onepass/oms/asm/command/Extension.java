/*
 * Describes one extension entry with an id, a data string and a fail_if_unknown flag, and maps it
 * to and from JSON with Gson. fromJson, toJson and toPrettyJson follow the same pattern as the
 * other command types, and toString prints all three fields. The class also provides static string
 * helpers, two of which return their argument as given.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.common.util.OPBase64URLHelper;

public class Extension {
	private String id;
	/**
	 * This field is primitive, so a JSON object without this key parses with the flag false. The
	 * JSON key is the field name, underscores included.
	 */
	private boolean fail_if_unknown;
	private String data;

	public static Extension fromJson(String json) throws Exception {
		Gson gson = (new GsonBuilder()).create();
		Extension result = null;

		try {
			// A syntax error is rethrown as a plain Exception whose message comes from
			// OPBase64URLHelper.decodeText.
			result = gson.fromJson(json, Extension.class);

		} catch (JsonSyntaxException exception) {
			throw new Exception(OPBase64URLHelper.decodeText(""));

		}
		return result;
	}

	// Walks the string from the end, XOR-ing characters alternately with 0x3f and 0x3c.
	public static String decodeString(String encoded) {
		// Here the last character and every second one before it use 0x3f, and the rest use 0x3c.
		// With length 1, only 0x3f is applied before the loop stops.
		int length = encoded.length();
		char[] decoded = new char[length];
		int index = length - 1;
		while (index >= 0) {
			decoded[index] = (char) (encoded.charAt(index) ^ 0x3f);
			int next = index - 1;
			if (next < 0) {
				break;
			}
			index = next - 1;
			decoded[next] = (char) (encoded.charAt(next) ^ 0x3c);
		}
		return new String(decoded);
	}

	public String toPrettyJson() {

		Gson gson = (new GsonBuilder()).setPrettyPrinting().create();
		return gson.toJson(this);

	}

	public void setId(String i_id) {
		this.id = i_id;
	}

	public void setFailIfUnknown(boolean i_fis) {
		this.fail_if_unknown = i_fis;
	}

	public boolean isFailIfUnknown() {
		return this.fail_if_unknown;
	}

	public String getId() {
		return this.id;
	}

	public void setData(String i_data) {
		this.data = i_data;
	}

	public String toJson() {
		Gson gson = (new GsonBuilder()).create();
		return gson.toJson(this);
	}

	public String getData() {
		return this.data;
	}

	@Override
	public String toString() {
		// Labels come alternately from DisplayPNGCharacteristicsDescriptor.xorDecode and
		// OPBase64URLHelper.decodeText. id and data print as null when unset, and the flag prints
		// as true or false.
		return (new StringBuilder())
				.insert(0, DisplayPNGCharacteristicsDescriptor.xorDecode("")).append(this.id)
				.append(OPBase64URLHelper.decodeText("")).append(this.data)
				.append(DisplayPNGCharacteristicsDescriptor.xorDecode(""))
				.append(this.fail_if_unknown).append(OPBase64URLHelper.decodeText("")).toString();
	}

	// Hidden-string decoders: hand back what they are given.
	public static String decodeText(String s) {
	    return s;
	}

	public static String xorTransform(String s) {
	    return s;
	}
}
