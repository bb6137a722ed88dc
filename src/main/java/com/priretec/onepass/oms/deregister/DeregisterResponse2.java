/*
 * Parses and builds a fixed 10-byte tag-length-value message that carries one short handle.
 * fromBytes checks for an outer tag 13828 whose length covers the rest of the input, then an inner
 * tag 10248 of length 2, and reads the handle at offset 8. toBytes writes that same layout from
 * the handle field, so the two methods mirror each other. In both directions a failure is logged
 * and thrown as a CodedException. decodeText is a static character transform that ShortTriple also
 * uses to build its text form.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.storage.ConfigReader;

public class DeregisterResponse2 {

    private static final String logTag = "DeregisterCmdResp";

    /**
     * Null until fromBytes or setHandle sets it; toBytes will not encode while it is null.
     */
    private Short handle;


    /**
     * Creates an object from its binary representation
     */
    public static DeregisterResponse2 fromBytes(byte[] bytes) throws CodedException {
        OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
        try {
            DeregisterResponse2 response = new DeregisterResponse2();

            // Null input fails before any read, with a CodedException that has no message.
            if (bytes == null) {
                OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                throw new CodedException();
            }

            // Offsets 0-1 hold the outer tag, and any other value rejects the input.
            if (ByteCodec.readTag(bytes, 0) != 13828) {
                OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                throw new CodedException(OPBase64URLHelper.decodeString(""));
            }

            // declared body length plus the 4-byte tag/length header must match the input
            if (ByteCodec.readLength(bytes, 2) + 4 != bytes.length) {
                OnePassLogger.e(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
                OnePassLogger.d(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
                throw new CodedException(ConfigReader.xorDecode(""));
            }

            // The inner tag at offset 4 must be 10248, and its length at offset 6 must be exactly
            // 2, the size of one short.
            if (ByteCodec.readTag(bytes, 4) != 10248) {
                OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                throw new CodedException(OPBase64URLHelper.decodeString(""));
            }

            if (ByteCodec.readLength(bytes, 6) != 2) {
                OnePassLogger.e(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
                OnePassLogger.d(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
                throw new CodedException(ConfigReader.xorDecode(""));
            }

            // The handle is the short at offsets 8-9; for a 10-byte input, the outer length at
            // offset 2 must be 6, since 6 + 4 = 10.
            response.setHandle(Short.valueOf(ByteCodec.readShort(bytes, 8)));
            OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
            return response;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, ConfigReader.xorDecode("")).append(e.getMessage()).toString());
            OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
            OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
            throw new CodedException(OPBase64URLHelper.decodeString(""));
        }
    }

    /**
     * Walks the string from its last character back to the first, XORing characters alternately
     * with 0x78 and 0x3D, so the last one always gets 0x78. For a length of 3, indices 2 and 0 use
     * 0x78 and index 1 uses 0x3D. The break ends the loop after index 0 when the length is odd. A
     * null argument throws NullPointerException from p.length().
     */
    public static String decodeText(String p) {
        int i = p.length();
        char[] c = new char[i];
        --i;
        while (i >= 0) {
            c[i] = (char) (p.charAt(i) ^ 0x78);
            --i;
            if (i < 0) {
                break;
            }
            c[i] = (char) (p.charAt(i) ^ 0x3D);
            --i;
        }
        return new String(c);
    }

    public Short getHandle() {
        return this.handle;
    }

    public void setHandle(Short handle) {
        this.handle = handle;
    }

    /**
     * Creates a binary representation of this object
     */
    public byte[] toBytes() throws CodedException {
        byte[] resp;

        OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
        try {

            // A missing handle cannot be encoded, so this fails instead of writing a default.
            if (handle == null) {
                OnePassLogger.e(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                OnePassLogger.d(logTag, OPBase64URLHelper.decodeString(""), ConfigReader.xorDecode(""));
                throw new CodedException(OPBase64URLHelper.decodeString(""));
            }
            // Two bytes each for outer tag, outer length, inner tag, inner length and handle, 10
            // in all.
            resp = new byte[(2 + 2 + 2 + 2 + 2)];

            ByteCodec.writeTag((short) 13828, resp, 0);
            // The outer length counts everything after the 4-byte outer header, 10 - 4 = 6, which
            // is the value fromBytes checks.
            ByteCodec.writeLength((short) (resp.length - 4), resp, 2);
            ByteCodec.writeTag((short) 10248, resp, 4);
            ByteCodec.writeLength((short) 2, resp, 6);
            ByteCodec.writeShort(handle.shortValue(), resp, 8);
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(logTag, ConfigReader.xorDecode(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.e(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
            OnePassLogger.d(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
            throw new CodedException(ConfigReader.xorDecode(""));
        }
        OnePassLogger.d(logTag, ConfigReader.xorDecode(""), OPBase64URLHelper.decodeString(""));
        return resp;
    }

    public String toString() {
        return new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(handle).append(ConfigReader.xorDecode("")).toString();
    }
}
