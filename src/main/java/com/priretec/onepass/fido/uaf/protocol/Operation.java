/*
 * Shared constants: the three operation names carried in an operation header, and the challenge
 * length in bytes.
 */
package com.priretec.onepass.fido.uaf.protocol;

public class Operation {
    public static final String Auth = "Auth";
    public static final String Dereg = "Dereg";
    public static final String Reg = "Reg";
    /**
     * RegistrationRequest.setChallenge uses this many random bytes when no challenge is given.
     */
    public static final int ChallengeSize = 32;
}
