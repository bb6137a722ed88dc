/*
 * Holds numeric status codes named by their own hex values, two single-bit masks, two byte flags,
 * and tests for those mask bits in a short.
 */
package com.priretec.onepass.fido.common2;

public class GlConstants {

    public static final short CODE_0x3602 = 0x3602;
    public static final short CODE_0x3601 = 0x3601;
    public static final short CODE_0x0000 = 0;
    public static final short CODE_0x3606 = 0x3606;
    public static final short CODE_0x3403 = 0x3403;
    public static final short CODE_0x0006 = 0x0006;
    public static final short CODE_0x0005 = 0x0005;
    public static final short CODE_0x2809 = 0x2809;
    public static final short CODE_0x0001 = 0x0001;
    public static final short CODE_0x2808 = 0x2808;
    public static final short CODE_0x0003 = 0x0003;
    public static final short CODE_0x2812 = 0x2812;
    /**
     * Single-bit mask used by hasBit4096; MASK_0x2000 plays the same role for hasBit8192.
     */
    public static final short MASK_0x1000 = 0x1000;
    public static final short CODE_0x280A = 0x280A;
    public static final short CODE_0x3406 = 0x3406;
    public static final short CODE_0x2805 = 0x2805;
    public static final short CODE_0x2807 = 0x2807;
    public static final short CODE_0x3404 = 0x3404;
    public static byte FLAG_1 = 0x01;
    public static final short CODE_0x0007 = 0x0007;
    public static final short CODE_0x2803 = 0x2803;
    public static final short CODE_0x280B = 0x280B;
    public static final short CODE_0x280D = 0x280D;
    public static byte FLAG_2 = 0x02;
    public static final short CODE_0x0008 = 0x0008;
    public static final short CODE_0x3811 = 0x3811;
    public static final short CODE_0x3401 = 0x3401;
    public static final short CODE_0x2806 = 0x2806;
    public static final short CODE_0x3604 = 0x3604;
    public static final short MASK_0x2000 = 0x2000;
    public static final short CODE_0x3402 = 0x3402;
    public static final short CODE_0x2810 = 0x2810;
    public static final short CODE_0x280F = 0x280F;
    public static final short CODE_0x2804 = 0x2804;
    public static final short CODE_0x0002 = 0x0002;
    public static final short CODE_0x3603 = 0x3603;
    public static final short CODE_0x2801 = 0x2801;
    public static final short CODE_0x3802 = 0x3802;
    public static final short CODE_0x280E = 0x280E;
    public static final short CODE_0x0004 = 0x0004;
    public static final short CODE_0x280C = 0x280C;

    /**
     * True when bit 12 (0x1000) is set, whatever the other bits are. The short is widened to int
     * before the AND, and sign extension of a negative value leaves that bit unchanged. Example:
     * 0x1003 & 0x1000 = 0x1000 gives true, while 0x0FFF & 0x1000 = 0 gives false.
     */
    public static boolean hasBit4096(short userVerification) {
        return (userVerification & GlConstants.MASK_0x1000) == GlConstants.MASK_0x1000;
    }

    /**
     * Same test for bit 13 (0x2000): 0x3000 sets both bits, so it passes here and in hasBit4096,
     * while 0x1000 passes only hasBit4096.
     */
    public static boolean hasBit8192(short userVerification) {
        return (userVerification & GlConstants.MASK_0x2000) == GlConstants.MASK_0x2000;
    }
}
