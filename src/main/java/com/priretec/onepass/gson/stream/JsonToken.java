/*
 * The kinds of token a streaming JSON reader reports, ending with END_DOCUMENT.
 */
package com.priretec.onepass.gson.stream;

public enum JsonToken {
	BEGIN_ARRAY,
	END_ARRAY,
	BEGIN_OBJECT,
	END_OBJECT,
	NAME,
	STRING,
	NUMBER,
	BOOLEAN,
	NULL,
	END_DOCUMENT;
}
