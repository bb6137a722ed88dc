package com.priretec.onepass.fido.bytes;

import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.fido.encoding.ErrorMessages;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The codec homes: Base64URL, standard Base64, hex and the little-endian TLV byte codec. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecsTest {

    /**
     * 0xfb 0xff encode to "+/8" in the standard alphabet and "-_8" in the URL one. The 4 bytes
     * make 6 characters unpadded and 8 padded.
     */
    private static final byte[] DATA = {(byte) 0xfb, (byte) 0xff, 0x00, 0x3e};

    @Test
    public void base64UrlIsUrlSafeWithoutPaddingBothWays() {
        assertEquals("-_8APg", OPBase64URLHelper.encodeToString(DATA));
        assertEquals("-_8APg", OPBase64URLHelper.encodeUrlToString(DATA));
        assertArrayEquals(DATA, OPBase64URLHelper.decodeUrlString("-_8APg"));
        assertArrayEquals("-_8APg".getBytes(), Base64Codec.encodeBytes(DATA));
        assertArrayEquals(DATA, Base64Codec.decode("-_8APg"));
        // the standard alphabet with padding, as ErrorMessages encodes; line breaks are skipped
        assertArrayEquals("+/8APg==".getBytes(), ErrorMessages.encodeBytes(DATA));
        assertArrayEquals(DATA, ErrorMessages.decodeToBytes("+/8A\nPg=="));
    }

    @Test
    public void base64RejectsTheOtherAlphabetAndMisplacedPadding() {
        // The first string uses the standard alphabet; the second has padding in the middle.
        for (String bad : new String[]{"+/8APg", "-_8A=Pg"}) {
            try {
                Base64Codec.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // One "=" on six characters gives length 7, which is not a multiple of 4.
            ErrorMessages.decodeToBytes("+/8APg=");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Base64 to a String takes the charset by a hidden name: the string encoders stop there. */
    @Test
    public void base64ToStringStopsAtTheHiddenCharsetName() {
        try {
            Base64Codec.encode(DATA);
            fail();
        } catch (AssertionError e) {
            // encode wraps the charset failure in an AssertionError.
            assertTrue(e.getCause() instanceof UnsupportedEncodingException);
        }
    }

    @Test
    public void hexIsTwoLowerDigitsPerByte() {
        assertEquals("fbff003e", ByteArrays.toHexString(DATA));
        // A null array gives null rather than an exception.
        assertNull(ByteArrays.toHexString(null));
    }

    @Test
    public void tlvHeaderIsLittleEndianTagThenLength() throws CodedException {
        byte[] tlv = new byte[7];
        // 0x3E02 is written low byte first: 02 3E.
        ByteCodec.writeTag((short) 0x3E02, tlv, 0);
        ByteCodec.writeLength((short) 3, tlv, 2);
        ByteCodec.writeBytes(new byte[]{1, 2, 3}, tlv, 4);
        assertArrayEquals(new byte[]{0x02, 0x3E, 0x03, 0x00, 1, 2, 3}, tlv);
        assertEquals(0x3E02, ByteCodec.readTag(tlv, 0));
        assertEquals(3, ByteCodec.readLength(tlv, 2));
        assertArrayEquals(new byte[]{2, 3}, ByteCodec.readBytes(tlv, 5, 2));
        // The value is read unsigned, so ff ff gives 65535, not -1.
        assertEquals(0xFFFF, ByteCodec.readUnsignedShort(new byte[]{(byte) 0xff, (byte) 0xff}, 0));
        // The bytes 1, 2, 3, 4 are read little-endian as 0x04030201.
        assertEquals(0x04030201, ByteCodec.readInt(new byte[]{1, 2, 3, 4}, 0));
        // toBytes writes an int as 4 bytes and a short as 2, both little-endian.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 9, 0}, ByteArrays.concat(ByteCodec.toBytes(1), ByteCodec.toBytes((short) 9)));
    }

    @Test
    public void readsPastTheEndFail() {
        try {
            // Offset 1 plus length 4 runs past a 2-byte array, and readLength needs 2 bytes from
            // offset 0 but gets 1. subArray reports the same kind of overrun with null instead of
            // an exception.
            ByteCodec.readBytes(new byte[]{1, 2}, 1, 4);
            fail();
        } catch (CodedException expected) {
        }
        try {
            ByteCodec.readLength(new byte[]{1}, 0);
            fail();
        } catch (CodedException expected) {
        }
        assertNull(ByteArrays.subArray(new byte[]{1, 2}, 1, 4));
    }
}
