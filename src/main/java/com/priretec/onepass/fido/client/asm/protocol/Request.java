/*
 * Kinds of ASM request; Gson writes and reads each constant by its name, so GetInfo appears as the
 * string "GetInfo".
 */
package com.priretec.onepass.fido.client.asm.protocol;

public enum  Request {
	GetInfo,
	Register,
	Authenticate,
	Deregister,
	GetRegistrations,
	OpenSettings;
}
