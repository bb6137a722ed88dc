/*
 * Mutable holder for a token data string and a key string, both null until their setters are
 * called.
 */
package com.priretec.onepass.struct;

public class InfoUserToken {
	private String tokenData;
	private String tokenKey;
	
	
	public String getTokenData() {
		return tokenData;
	}
	
	public void setTokenData(String tokenData) {
		this.tokenData = tokenData;
	}
	
	public String getTokenKey() {
		return tokenKey;
	}
	
	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
}
