package com.priretec.onepass.common.constant;

/**
 * AVT 의 공통 VerifyType 정의
 */
public class OPAuthnrVerifyType {

    // Fingerprint
    public final static int VERIFYTYPE_FINGER         = 0x0002;

    // Passcode (=PIN)
    public final static int VERIFYTYPE_PASSCODE       = 0x0004;

    // Face
    public final static int VERIFYTYPE_FACE           = 0x0010;

    // Voice
    public final static int VERIFYTYPE_VOICE          = 0x0008;

    // Eye
    public final static int VERIFYTYPE_EYE            = 0x0040;

    // Location
    public final static int VERIFYTYPE_LOCATION       = 0x0020;

    // Pattern
    public final static int VERIFYTYPE_PATTERN        = 0x0080;

    // 필살기 Passcode(=PIN)
    public final static int VERIFYTYPE_PASSCODE_PRIV  = 0x8000;

    // 필살기 Fingerprint
    public final static int VERIFYTYPE_FINGER_PRIV    = 0x20000;

    // 필살기 Pattern
    public final static int VERIFYTYPE_PATTERN_PRIV   = 0x10000;

    // Passcode (Bio)
    public final static int VERIFYTYPE_PASSCODE_BIO    = 0x4000;

    // Spass-Fingerprint
    public final static int VERIFYTYPE_SPASS_FINGERPRINT    = 0x0800;

    // Spass-Iris
    public final static int VERIFYTYPE_SPASS_IRIS    = 0x1000;

    // Hand
    public final static int VERIFYTYPE_HAND           = 0x0100;

    // NONE
    public final static int VERIFYTYPE_NONE           = 0x0200;
}
