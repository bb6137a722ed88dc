/*
 * Collects sizes, flags and MIME type names as shared constants.
 */
package com.priretec.onepass.fido.common2;

public class MediaConstants {

    public static final short SIZE_16 = 16;
    public static final short SIZE_32 = 32;
    public static final byte FLAG_16 = 16;
    public static final short SIZE_4 = 4;
    public static final short SIZE_1 = 1;
    public static final short SIZE_8 = 8;
    public static final short SIZE_2 = 2;
    public static final short SIZE_64 = 64;
    public static final byte FLAG_1 = 1;
    public static final short VALUE_0 = 0;
    public static final short VALUE_1 = 1;

    /**
     * getBytes() uses the platform default charset; these ASCII names encode to the same bytes in
     * any ASCII-compatible charset such as UTF-8.
     */
    public static final byte[] TEXT_PLAIN_MIME = "text/plain".getBytes();
    public static final byte[] IMAGE_PNG_MIME = "image/png".getBytes();
    public static final byte[] EMPTY_BYTES = "".getBytes();

}
