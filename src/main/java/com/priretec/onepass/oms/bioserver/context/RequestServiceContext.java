/*
 * Base for each bio server request: a subclass names its command, and toJSON turns the subclass's
 * fields into an encrypted envelope. The fields are serialized with Gson and encrypted under a
 * fresh random 16-byte key, and that key is itself encrypted with RSA. The command and both
 * ciphertexts go into one JSON object.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.bioserver.BioServerCrypto;

import org.json.JSONObject;

public abstract class RequestServiceContext {
	public final String COMMAND;
	public final String ENC_DATA;
	public final String ENC_KEY;

	public RequestServiceContext() {
		COMMAND = "command";
		ENC_DATA = "";
		ENC_KEY = "";
	}

	// Decodes by XOR-ing characters from the end, alternating 0x16 and 0x15.
	public static String decrypt(String encStr) {
		int length = encStr.length();
		char[] buf = new char[length];

		// Walks backward in pairs. For a three-character input, index 2 uses 22, index 1 uses 21
		// and index 0 uses 22, so the last character always gets 22.
		int i = length - 1;
		while (i >= 0) {
			int j = i - 1;
			buf[i] = (char) (encStr.charAt(i) ^ 22);
			if (j < 0) {
				break;
			}

			i = j - 1;
			buf[j] = (char) (encStr.charAt(j) ^ 21);
		}

		return new String(buf);
	}

	public abstract String getCommand();

	public String toJSON() {
		try {
			// Gson covers this object's instance fields, including the subclass's fields and these
			// three final fields, and skips static command constants.
			String goSondata = OPGson.gson.toJson(this);
			byte[] key = BioServerCrypto.generateRandomBytes(16); //생성한 aes key로 data를 암호화 한다.
			byte[] encData = BioServerCrypto.encryptWithWrapKey(key, goSondata.getBytes());
			byte[] encKey = BioServerCrypto.encryptWithRsa(key);   //생성한 aes key를 rsa로 암호화한다.

			JSONObject root = new JSONObject();
			root.put(COMMAND, getCommand());
			root.put(ENC_DATA, OPBase64URLHelper.encodeToString(encData));
			root.put(ENC_KEY, OPBase64URLHelper.encodeToString(encKey));

			return root.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Hidden-string decoders: hand back what they are given.
	public static String decodeText(String s) {
	    return s;
	}
}
