/*
 * Contract for string key generators, declaring 20 as the size for each kind of key.
 */
package com.priretec.onepass.common.util;

public interface OPKeyGenerator {
	int KEY_SIZE = 20;
	int NUMBER_KEY_SIZE = 20;
	int NUMBER_SEQ_KEY_SIZE = 20;

	String nextKey();
	String nextNumberKey();
	String nextSeqNumberKey();
}
