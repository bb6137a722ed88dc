/*
 * Package-private class with only an empty no-argument constructor and no state.
 */
package com.priretec.onepass.oms.auth;

class AuthPlaceholder {
	AuthPlaceholder(){}
}
