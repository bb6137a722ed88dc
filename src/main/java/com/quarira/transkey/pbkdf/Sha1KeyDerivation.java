/*
 * Sha256KeyDerivation with HmacSHA1 for the MAC and its own PBKDF name; the PBKDF2 step still uses
 * the inherited getMacAlgorithm.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.sha.AltStringDecoder;

public class Sha1KeyDerivation extends Sha256KeyDerivation {

	@Override
	public KeyStrings createInstance() {
		return new Sha1KeyDerivation();
	}

	@Override
	public String getPbkdfAlgorithm() {
		return AltStringDecoder.xorDecode("");
	}

	@Override
	protected String getMacKeyAlgorithm() {
		return "HmacSHA1";
	}

}
