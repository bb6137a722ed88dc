/*
 * Request codes whose values match OpenType: 0 for setup and 1 for registration.
 */
package com.priretec.onepass.fido.sw.asm.api;

class ReqType {
    public static final int regReq = 1;
    public static final int setupReq = 0;
}
