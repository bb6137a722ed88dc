/*
 * CustomKeyDerivation with HmacSHA1 as the MAC algorithm, its own PBKDF name, and createInstance
 * returning this type.
 */
package com.quarira.transkey.pbkdf;

import com.quarira.transkey.AlgorithmStrings;

public class Sha1CustomKeyDerivation extends CustomKeyDerivation {

	@Override
	public KeyStrings createInstance() {
		return new Sha1CustomKeyDerivation();
	}

	@Override
	public String getPbkdfAlgorithm() {
		return AlgorithmStrings.xorDecode("");
	}

	@Override
	protected String getMacKeyAlgorithm() {
		return "HmacSHA1";
	}

}
