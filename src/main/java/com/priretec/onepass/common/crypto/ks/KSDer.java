/*
 * Builds and parses DER (ASN.1) tag-length-value fields held in byte arrays. Encoders such as
 * SEQUENCE, SET, OCTETSTRING and CONTEXTSPECIFIC wrap content that is already encoded by calling
 * setTypeLen, which picks a one-, two- or three-byte length header. INTEGER builds its own minimal
 * encoding. Each d* decoder checks the tag byte at an offset, reads the length through getLen and
 * returns a KSDerType whose ret counts the bytes consumed. For SEQUENCE, SET and context-specific
 * tags, ret covers only the tag and length, so the caller steps into the contents itself.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.error.OPResultCode;

public class KSDer {
    public static final byte DERTYPE_BOOLEAN = 1;
    public static final byte DERTYPE_BITSTRING = 3;
    public static final byte DERTYPE_INTEGER = 2;
    public static final byte DERTYPE_OCTETSTRING = 4;
    /**
     * As a signed byte, -96 is 0xA0: the constructed context-specific class with tag number 0.
     */
    public static final byte DERTYPE_CONTEXTSPECIFIC = -96;
    public static final byte DERTYPE_SEQUENCE = 48;
    public static final byte DERTYPE_SET = 49;
    public static final byte DERTYPE_IA5STRING = 22;
    public static final byte DERTYPE_OBJECTIDENTIFIER = 6;
    public static final byte DERTYPE_PRINTABLESTRING = 19;
    public static final byte DERTYPE_NULL = 5;
    public static final byte DERTYPE_UTF8STRING = 12;
    public static final byte DERTYPE_UTCTIME = 23;
    public static final byte DERTYPE_GENERALIZEDTIME = 24;

    /**
     * Adds the tag number to 0xA0 to form a constructed context-specific tag, e.g. tag 1 gives
     * 0xA1, followed by the length header and data.
     */
    public byte[] CONTEXTSPECIFIC(byte[] data, byte tag) {
        return this.setTypeLen((byte)(tag + -96), data);
    }

    /**
     * Adds the tag number to 0x80 to form a primitive context-specific tag, e.g. tag 2 gives 0x82.
     */
    public byte[] CONTEXTSPECIFIC0(byte[] data, byte tag) {
        return this.setTypeLen((byte)(tag + 128), data);
    }

    /**
     * Produces tag 2, a one-byte length, then the big-endian bytes of value with leading zero
     * bytes dropped.
     */
    public byte[] INTEGER(int value) {
        byte[] result;
        byte[] bytes = KSUtil.intToByte(value);
        // Zero is handled separately because the skip loop would drop all four bytes and leave an
        // empty content field.
        if (value == 0) {
            result = new byte[]{2, 1, 0};
        } else {
            int copyIndex;
            int skip = 0;
            // skip leading zero bytes of the big-endian value
            while (skip < 4 && bytes[skip] == 0) {
                ++skip;
            }

            // The array holds two header bytes plus 4 - skip content bytes. For example, 300 is 00
            // 00 01 2C, so skip is 2 and the result is 02 02 01 2C.
            byte[] encoded = new byte[6 - skip];
            encoded[0] = 2;
            encoded[1] = (byte)(4 - skip);

            for(copyIndex = 2; copyIndex < encoded.length; ++copyIndex) {
                encoded[copyIndex] = bytes[skip + copyIndex - 2];
            }

            result = encoded;
        }

        return result;
    }

    public byte[] OCTETSTRING(byte[] data) {
        return this.setTypeLen((byte)4, data);
    }

    public byte[] SEQUENCE(byte[] data) {
        return this.setTypeLen((byte)48, data);
    }

    public byte[] SET(byte[] data) {
        return this.setTypeLen((byte)49, data);
    }

    /**
     * Returns 0 when the two ranges match. Otherwise it returns the 1-based position of the first
     * differing byte, so a mismatch never yields 0.
     */
    public int byteCompare(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
        int index = 0;

        while(index < length) {
            if (first[firstOffset + index] != second[secondOffset + index]) {
                return index + 1;
            }

            ++index;
        }

        return 0;
    }

    /**
     * Unlike the ranged overload, a length mismatch returns the length difference, which can be
     * negative. Equal lengths return 0 or the 1-based index of the first difference.
     */
    public int byteCompare(byte[] first, byte[] second) {
        int index = 0;
        if (first.length != second.length) {
            return first.length - second.length;
        } else {
            while(index < first.length) {
                if (first[index] != second[index]) {
                    return index + 1;
                }

                ++index;
            }

            return 0;
        }
    }

    /**
     * Reads a byte as unsigned 0 to 255. This is needed because Java bytes are signed, so length
     * bytes such as 0x81 would otherwise read as negative.
     */
    public int cint(byte value) {
        return value & 255;
    }

    /**
     * The first content byte after the length is the unused-bit count. It goes into unusedBit, and
     * len is reduced by one so that dest holds only the bit data. ret is measured from the tag
     * byte.
     */
    public KSDerType dBITSTRING(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        int start = offset;
        if (data[offset++] != 3) {
            throw new KSException(KSCms.decodeString(""));
        } else {
            result = this.getLen(data, offset);
            offset += result.ret;
            result.unusedBit = data[offset++];
            --result.len;
            result.dest = new byte[result.len];
            System.arraycopy(data, offset, result.dest, 0, result.len);
            result.ret = offset + result.len - start;
            return result;
        }
    }

    /**
     * Accepts only the three-byte form tag 1, length 1, value. Any non-zero value reads as true,
     * and ret is 3 on success.
     */
    public KSDerType dBOOLEAN(byte[] data, int offset) throws KSException {
        KSDerType result = new KSDerType();
        int start = offset;
        if (data[offset++] != 1) {
            throw new KSException(KSCms.decodeString(""));
        } else if (data[offset++] != 1) {
            throw new KSException(OPResultCode.decryptString(""));
        } else {
            if (data[offset++] == 0) {
                result.bool = false;
            } else {
                result.bool = true;
            }

            result.ret = offset - start;
            return result;
        }
    }

    /**
     * The top two bits 10 mark the context-specific class. When tag >>> 5 is 4 the tag is
     * primitive (e.g. 0x81), and subtracting 128 leaves the number 1. Otherwise 0xA0 is removed,
     * e.g. 0xA3 gives spec 3.
     */
    public KSDerType dCONTEXTSPECIFIC(byte[] data, int offset) throws KSException {
        int tag = data[offset++] & 255;
        if (tag >>> 6 != 2) {
            throw new KSException(OPResultCode.decryptString(""));
        } else {
            tag = tag >>> 5 == 4 ? tag - 128 : tag - 160;
            KSDerType result = this.getLen(data, offset);
            // Counts the tag byte, so offset + ret lands on the first content byte.
            ++result.ret;
            result.spec = tag;
            return result;
        }
    }

    public KSDerType dIA5STRING(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        int start = offset;
        if (data[offset++] != 22) {
            throw new KSException(KSCms.decodeString(""));
        } else {
            result = this.getLen(data, offset);
            offset += result.ret;
            result.dest = new byte[result.len];
            System.arraycopy(data, offset, result.dest, 0, result.len);
            result.ret = offset + result.len - start;
            return result;
        }
    }

    /**
     * Besides copying the raw content to dest, this folds the bytes big-endian into num, with the
     * first byte shifted furthest. For example, content 01 2C gives (1 << 8) + 44 = 300.
     */
    public KSDerType dINTEGER(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        int start = offset;
        if (data[offset++] != 2) {
            throw new KSException(OPResultCode.decryptString(""));
        } else {
            result = this.getLen(data, offset);
            offset += result.ret;
            result.dest = new byte[result.len];
            System.arraycopy(data, offset, result.dest, 0, result.len);

            for(int index = 1; index <= result.len; ++index) {
                result.num += data[offset++] << 8 * (result.len - index);
            }

            // The loop has already moved offset past the content, so ret is simply the distance
            // from the tag byte.
            result.ret = offset - start;
            return result;
        }
    }

    public KSDerType dOBJECTIDENTIFIER(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        int start = offset;
        if (data[offset++] != 6) {
            throw new KSException(KSCms.decodeString(""));
        } else {
            result = this.getLen(data, offset);
            offset += result.ret;
            result.dest = new byte[result.len];
            System.arraycopy(data, offset, result.dest, 0, result.len);
            result.ret = offset + result.len - start;
            return result;
        }
    }

    public KSDerType dOCTETSTRING(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        int start = offset;
        if (data[offset++] != 4) {
            throw new KSException(OPResultCode.decryptString(""));
        } else {
            result = this.getLen(data, offset);
            offset += result.ret;
            result.dest = new byte[result.len];
            System.arraycopy(data, offset, result.dest, 0, result.len);
            result.ret = offset + result.len - start;
            return result;
        }
    }

    public KSDerType dSEQUENCE(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        if (data[offset++] != 48) {
            throw new KSException(KSCms.decodeString(""));
        } else {
            result = this.getLen(data, offset);
            // Adds the tag byte to ret, so offset + ret is the first member of the sequence and
            // len bounds the members. Nothing is copied into dest.
            ++result.ret;
            return result;
        }
    }

    /**
     * Same contract as dSEQUENCE, but for tag 0x31: ret spans the tag and length, and len is the
     * content size.
     */
    public KSDerType dSET(byte[] data, int offset) throws KSException {
        KSDerType result = null;
        if (data[offset++] != 49) {
            throw new KSException(OPResultCode.decryptString(""));
        } else {
            result = this.getLen(data, offset);
            ++result.ret;
            return result;
        }
    }

    /**
     * Decodes a DER length at offset. A byte below 0x80 is the length itself, and 0x81 means one
     * length byte follows. Any other first byte is treated as two following bytes, e.g. 82 01 2C
     * gives 300. ret is 1, 2 or 3 header bytes.
     */
    public KSDerType getLen(byte[] data, int offset) {
        KSDerType result = new KSDerType();
        int start = offset;
        if (this.cint(data[offset]) < 128) {
            result.len = this.cint(data[offset++]);
        } else if (this.cint(data[offset++]) == 129) {
            result.len = this.cint(data[offset++]);
        } else {
            result.len = this.cint(data[offset++]) * 256;
            result.len += this.cint(data[offset++]);
        }

        result.ret = offset - start;
        return result;
    }

    /**
     * Builds only the length header in dest: short form below 128, 0x81 plus one byte up to 255,
     * and 0x82 plus two bytes from 256. len holds the header size, not the encoded value.
     */
    public KSDerType setLen(int length) {
        KSDerType result = new KSDerType();
        if (length >= 128 && length < 256) {
            result.len = 2;
            result.dest = new byte[2];
            result.dest[0] = -127;
            result.dest[1] = (byte)(length % 256);
        } else if (length >= 256) {
            result.len = 3;
            result.dest = new byte[3];
            result.dest[0] = -126;
            result.dest[1] = (byte)(length / 256);
            result.dest[2] = (byte)(length % 256);
        } else {
            result.len = 1;
            result.dest = new byte[1];
            result.dest[0] = (byte)(length % 256);
        }

        return result;
    }

    public byte[] setTypeLen(byte type, byte[] data) {
        return this.setTypeLen(type, data, data.length);
    }

    /**
     * Writes the tag, a length header in the same forms as setLen, and then the first length bytes
     * of data, so data may be longer than length. For example, 200 bytes with type 0x30 give 30 81
     * C8 followed by the data, 203 bytes in all.
     */
    public byte[] setTypeLen(byte type, byte[] data, int length) {
        byte[] encoded = null;
        byte headerLength = 0;
        if (length >= 128 && length < 256) {
            encoded = new byte[length + 3];
            encoded[0] = type;
            encoded[1] = -127;
            encoded[2] = (byte)(length % 256);
            headerLength = 3;
        } else if (length >= 256) {
            encoded = new byte[length + 4];
            encoded[0] = type;
            encoded[1] = -126;
            encoded[2] = (byte)(length / 256);
            encoded[3] = (byte)(length % 256);
            headerLength = 4;
        } else {
            encoded = new byte[length + 2];
            encoded[0] = type;
            encoded[1] = (byte)(length % 256);
            headerLength = 2;
        }

        System.arraycopy(data, 0, encoded, headerLength, length);
        return encoded;
    }
}
