package app.asn1;

import com.dalleria.keystore.KswException;

import java.io.Serializable;

/**
 * Static DER readers. Each returns a DerNode whose consumed field counts the bytes read from
 * start. Reading past the array end throws ArrayIndexOutOfBoundsException, not KswException.
 */
public class DerCodec implements Serializable {

    /**
     * compare two byte array
     * 
     * @param byteA
     * @param offsetA
     * @param byteB
     * @param offsetB
     * @param len length to compare
     * @return 0 if equal, otherwise the 1-based position of the first differing byte
     */
    public static int compareRange(byte[] byteA, int offsetA, byte[] byteB, int offsetB, int len) {
        // The 1-based result keeps 0 free to mean equal, so a mismatch at the first byte returns
        // 1. Both ranges must lie within their arrays.
        for (int i = 0; i < len; i++) {
            if (byteA[offsetA + i] != byteB[offsetB + i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 BITSTRING located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>.
     * 
     * @param t The message to search for the ASN.1 BITSTRING in
     * @param start Starting offset for the BITSTRING in the message
     * @return A DerNode representing the parsed BITSTRING; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseBitString(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x03) {
            throw new KswException("Tag is not BITSTRING (3)");
        }

        // At this point consumed counts only the length bytes.
        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        // The first content byte is the unused-bit count, read as a signed byte.
        node.unusedBits = (int)t[offset++];

        // The encoded length includes that count byte, so the data is one byte shorter. Example:
        // 03 03 06 6E 5D gives length 2, unusedBits 6, data 6E 5D and consumed 5.
        node.length -= 1;
        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);
        offset += node.length;

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded boolean value;
     * the ASN.1 BOOLEAN should be located in the byte array <code>t</code> beginning at offset <code>start</code>.
     * 
     * @param t The message to search for the ASN.1 BOOLEAN in
     * @param start Starting offset for the BOOLEAN in the message
     * @return A DerNode representing the parsed BOOLEAN; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseBoolean(byte[] t, int start) throws KswException {

        DerNode node = new DerNode();

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x01) {
            throw new KswException("Tag is not BOOLEAN (1)");
        }

        // Only a one-byte short-form length is accepted, so consumed is always 3.
        byte length = t[offset++];

        if (length != (byte) 0x01) {
            throw new KswException("Invalid boolean length");
        }

        // Any non-zero content byte counts as true, not only 0xFF.
        if (t[offset++] == (byte) 0x00) {
            node.boolValue = false;
        } else {
            node.boolValue = true;
        }

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 context-specific value beginning at offset
     * <code>start</code>.
     * 
     * Specifically, this function looks for an ASN.1 structure of the form [n] (where n is any integer between 0
     * and 31); both the primitive and the constructed form are accepted.
     * 
     * @param t The array to search in for a [n]
     * @param start Starting offset for the [n] in the message
     * @return A DerNode representing the parsed [n]; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseContextTag(byte[] t, int start) throws KswException {
        int offset = start;
        int tag = (int)t[offset++] & 0xFF;

        // The top two bits must be 10, the context-specific class; anything else is rejected.
        int bitmask = tag >>> 6;
        if (bitmask == 0x2) {

            // Top three bits 100 mean primitive; otherwise the constructed bit is set. Subtracting
            // the matching base leaves the tag number. Example: 0x82 gives 2 and 0xA1 gives 1.
            if ((tag >>> 5) == 0x4) {
                tag -= 0x80;

            } else {
                tag -= 0xA0;
            }
        } else {
            throw new KswException("Tag >> 6 is not 0x02");
        }

        DerNode node = parseLength(t, offset);
        // This adds only the tag byte, so the content is not skipped. The caller continues at the
        // first byte inside [n].
        node.consumed += 1;
        node.tagNumber = tag;

        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 IA5String located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 IA5String in
     * @param start Starting offset for the IA5String in the message
     * @return A DerNode representing the parsed IA5String; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseIA5String(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x16) {
            throw new KswException("Tag is not IA5STRING (22)");
        }

        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);
        offset += node.length;

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 INTEGER located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 INTEGER in
     * @param start Starting offset for the INTEGER in the message
     * @return A DerNode representing the parsed INTEGER; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseInteger(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x02) {
            throw new KswException("Tag is not INTEGER (2)");
        }

        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);

        // intValue starts at 0 because parseLength returns a fresh node. The loop also moves
        // offset past the content, so consumed covers tag, length and content.
        int index = 1;
        while (index <= node.length) {
            // Bytes are accumulated big-endian with no sign extension. 02 02 01 00 gives 256, and
            // 02 01 FF gives 255, not -1.
            node.intValue += (int)(t[offset] & 0xFF) << (8 * (node.length - index));
            index++;
            offset++;
        }

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 Object Identifier located in the byte array
     * <code>t</code>, beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 OBJECTIDENTIFIER in
     * @param start Starting offset for the OBJECTIDENTIFIER in the message
     * @return A DerNode representing the parsed OBJECTIDENTIFIER; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseOid(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x06) {
            throw new KswException("Tag is not OBJECTIDENTIFIER (6)");
        }

        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);
        offset += node.length;

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 Octet String located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 OCTETSTRING in
     * @param start Starting offset for the OCTETSTRING in the message
     * @return A DerNode representing the parsed OCTETSTRING; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseOctetString(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x04) {
            throw new KswException("Tag is not OCTETSTRING (4)");
        }

        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);
        offset += node.length;

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 SEQUENCE located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>.
     * 
     * @param t The message to search for the ASN.1 SEQUENCE in
     * @param start Starting offset for the SEQUENCE in the message
     * @return A DerNode representing the parsed SEQUENCE; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseSequence(byte[] t, int start) throws KswException {
        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x30) {
            throw new KswException("Tag is not SEQUENCE (assumed 48, but " + (int)tag
                    + " in offset " + (offset - 1) + ")");
        }

        DerNode node = parseLength(t, offset);
        // As in parseContextTag, consumed stops at the start of the contents, so the caller parses
        // the members in place.
        node.consumed += 1;

        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 SET located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 SET in
     * @param start Starting offset for the SET in the message
     * @return A DerNode representing the parsed SET; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseSet(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x31) {
            throw new KswException("Tag is not SET (49)");
        }

        DerNode node = parseLength(t, offset);
        // As with SEQUENCE, consumed covers only the tag and length bytes.
        node.consumed += 1;

        return node;
    }

    /**
     * Returns a DerNode representing a DER-encoded ASN.1 UTF-8 String located in the byte array <code>t</code>,
     * beginning at offset <code>start</code>
     * 
     * @param t The message to search for the ASN.1 UTF8STRING in
     * @param start Starting offset for the UTF8STRING in the message
     * @return A DerNode representing the parsed UTF8STRING; will not return <code>null</code>
     * @throws KswException
     */
    public static DerNode parseUtf8String(byte[] t, int start) throws KswException {

        int offset = start;
        byte tag = t[offset++];

        if (tag != (byte) 0x0C) {
            throw new KswException("Tag is not UTF8STRING (12)");
        }

        DerNode node = parseLength(t, offset);
        offset += node.consumed;

        node.data = new byte[node.length];
        System.arraycopy(t, offset, node.data, 0, node.length);
        offset += node.length;

        node.consumed = offset - start;
        return node;
    }

    /**
     * Returns a DerNode representing the length at byte array <code>t</code> beginning at offset
     * <code>start</code>.
     * 
     * @param t The message to search for the length in
     * @param start Starting offset for the length in the message
     * @return A DerNode representing the parsed length; will not return <code>null</code>
     */
    public static DerNode parseLength(byte[] t, int start) {
        DerNode node = new DerNode();
        int offset = start;

        // In the short form, a single byte below 0x80 is the length itself.
        if (unsignedByte(t[offset]) < 0x80) { // short form
            node.length = unsignedByte(t[offset++]);

        } else { // long form
            int lengthByteCount = unsignedByte(t[offset++]);

            // Long-form first bytes 0x81 to 0x83 are followed by one to three big-endian length
            // bytes. Example: 82 01 F4 is 500, with consumed 3.
            if (lengthByteCount == 0x81) {
                node.length = unsignedByte(t[offset++]);

            } else if (lengthByteCount == 0x82) {
                node.length = unsignedByte(t[offset++]) * 256;
                node.length += unsignedByte(t[offset++]);

            } else if (lengthByteCount == 0x83) {
                node.length = unsignedByte(t[offset++]) * 256 * 256;
                node.length += unsignedByte(t[offset++]) * 256;
                node.length += unsignedByte(t[offset++]);

            } else {
                // Every other first byte from 0x80 up, including 0x80 and 0x84 and above, is read
                // as four length bytes, giving consumed 5.
                node.length = unsignedByte(t[offset++]) * 256 * 256 * 256;
                node.length += unsignedByte(t[offset++]) * 256 * 256;
                node.length += unsignedByte(t[offset++]) * 256;
                node.length += unsignedByte(t[offset++]);
            }

        }

        node.consumed = offset - start;
        return node;
    }

    // 1-based position of the first byte of given that differs from expect or lies beyond it; 0 if none
    public static int findMismatch(byte[] expect, byte[] given) {
        // Only given is walked. If given is empty or a prefix of expect, the result is 0. Extra
        // bytes in given return the position just past the end of expect.
        for (int i = 0; i < given.length; i++) {
            if (i >= expect.length || expect[i] != given[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    public static int unsignedByte(byte b) {
        // The mask maps a byte to 0..255, so 0xFF becomes 255, not -1.
        return (int)(b & 0xFF);
    }
}
