/*
 * Parses a tag-length-value byte buffer into a SignResponse, checking nesting, fixed sizes and
 * that no tag appears twice. parse checks the outer element with tag 15873, then parseElement
 * sends each child by tag to a handler. The container handlers for 15875, 15879 and 15880 call
 * parseElement on their own children and pass their tag as parentTag, so each leaf handler can
 * check where it sits. All handlers share the flags table of seen tags and return the bytes they
 * consumed so callers can advance. After the walk, checkRequired enforces which tags must or must
 * not appear.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.common2.GlConstants;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Per-parse state lives in flags, which initFlags resets at the start of every parse call; the
 * handlers below depend on it being filled first.
 */
public class TlvParser {
    // Marks which tags have already been parsed.
    private Hashtable<Short, Boolean> flags;

    /**
     * Handles the 15879 container, which is only allowed directly under 15873 and only if neither
     * 15879 nor 15880 was seen, so at most one of the two blocks can appear.
     */
    private int parseBlock(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if (flags.get((short) 15880)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if (flags.get((short) 15879)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }
        if (parentTag != 15873) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        int length = readElementLength(buf, offset);
        // Skips the 2-byte tag and 2-byte length so offset points at the first child.
        offset += 4;

        int consumed = 0;
        // Each child step is at least 4 bytes, so the loop always ends; a child running past the
        // container end makes consumed exceed length.
        do {
            int step = parseElement(response, buf, offset, (short) 15879);
            consumed += step;
            offset += step;
        } while(consumed < length);

        // Catches overshoot, for example length 10 with children of 6 and 8 bytes gives consumed
        // 14.
        if(consumed != length) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        // Marks the response as using the 15879 form; parseAltBlock stores false for the 15880
        // form.
        response.setExtended(true);
        flags.put((short) 15879, true);

        // Adds the 4 header bytes so the caller advances past the whole element.
        return length + 4;
    }

    /**
     * Unrecognised tags are skipped by returning their full size, unless GlConstants.hasBit8192 is
     * true for the tag, which makes the parse fail.
     */
    private int skipUnknown(short tag, short length) throws CodedException {
        if(GlConstants.hasBit8192(tag)) {
            throw new CodedException(AuthenticateOut.xorTransform("")+tag + ErrorMessages.decode(""));
        }

        return length + 4;
    }

    // Reads the length of the element starting at offset and checks that its value lies within the buffer.
    private int readElementLength(byte[] buf, int offset) throws CodedException {
        if (offset < 0 || offset > buf.length - 4) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        // The length sits after the 2-byte tag; the header check above keeps offset + 2 inside the
        // buffer.
        int length = ByteCodec.readLength(buf, offset + 2);
        // Ensures the value fits, for example a 20-byte buffer and offset 10 allow lengths 0 to 6.
        if (length < 0 || length > buf.length - offset - 4) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        return length;
    }

    public static String decodeString(String s) {
        int len = s.length();
        char[] ret = new char[len];

        // Works from the end, alternating the XOR key between 0x43 and 0x41.
        for(int i = len - 1; i >= 0; i -= 2) {
            // The last character always uses 0x43 and characters at an odd distance from the end
            // use 0x41; for length 3, indexes 2 and 0 use 0x43 and index 1 uses 0x41. XOR is its
            // own inverse, so applying this twice gives back the input.
            ret[i] = (char)(s.charAt(i) ^ 0x43);
            // Stops when the length is odd and the first character has already been handled.
            if(i - 1 < 0) {
                break;
            }
            ret[i - 1] = (char)(s.charAt(i - 1) ^ 0x41);
        }

        return new String(ret);
    }

    /**
     * Runs after the whole buffer is walked, since presence can only be judged once every element
     * has been seen.
     */
    private void checkRequired() throws CodedException {
        if(!flags.get((short) 15875)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        if(!flags.get((short) 11787)) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(!flags.get((short) 11790)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        if(!flags.get((short) 11786)) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(!flags.get((short) 11785)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        if(!flags.get((short) 11789)) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        if(!flags.get((short) 11788)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        if(!flags.get((short) 11782)) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        // One of the two blocks must be present; the block handlers already stop both from
        // appearing.
        if(!flags.get((short) 15879) && !flags.get((short) 15880)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        // The 15879 block requires at least one 11781 element.
        if(flags.get((short) 15879) && !flags.get((short) 11781)) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        // 11781 is not allowed with the 15880 block; parseByteArrays already rejects it under
        // 15880, so this only repeats that rule.
        if(flags.get((short) 15880) && flags.get((short) 11781)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }
    }

    /**
     * Accepted inside either block; stores the value bytes, without the header, through
     * setSignature.
     */
    private int parseRawValue(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11782)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if((parentTag != 15879) && (parentTag != 15880)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);

        response.setSignature(ByteCodec.subArray(buf, offset + 4, length));
        flags.put((short) 11782, true);

        return length + 4;
    }

    /**
     * Handles the 15875 container, allowed once and only directly under 15873; its children are
     * the fixed and variable fields below.
     */
    private int parseHeader(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 15875)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if(parentTag != 15873) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);
        offset += 4;

        int consumed = 0;
        do {
            int step = parseElement(response, buf, offset, (short) 15875);
            consumed += step;
            offset += step;
        } while(consumed < length);

        if(consumed != length) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        flags.put((short) 15875, true);
        int totalLength = length + 4;
        // offset - consumed - 4 steps back to the element start, so the stored bytes include tag
        // and length; for an element at 4 with length 30, offset ends at 38 and 38 - 30 - 4 = 4.
        response.setAttestation(ByteCodec.subArray(buf, offset - consumed - 4, totalLength));

        return totalLength;
    }

    /**
     * Accepts only a value of exactly 9 bytes inside 15875 and stores it through setKeyHandle.
     */
    private int parseNineByte(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11787)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        } else if (parentTag != 15875) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        int length = readElementLength(buf, offset);
        if(length != 9) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        response.setKeyHandle(ByteCodec.subArray(buf, offset + 4, length));
        flags.put((short) 11787, true);

        return length + 4;
    }

    /**
     * Variable-length child of 15875; any length that fits the buffer is stored through
     * setPayload.
     */
    private int parseSizedValue(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11788)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if(parentTag != 15875) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);

        response.setPayload(ByteCodec.subArray(buf, offset + 4, length));
        flags.put((short) 11788, true);

        return length + 4;
    }

    /**
     * Every tag read through flags.get is put here, so no lookup returns null and unboxing cannot
     * fail; calling any handler before this leaves flags null.
     */
    private void initFlags() {
        flags = new Hashtable<Short, Boolean>();
        flags.put((short) 15875, false);
        flags.put((short) 11787, false);
        flags.put((short) 11790, false);
        flags.put((short) 11786, false);
        flags.put((short) 11785, false);
        flags.put((short) 15879, false);
        flags.put((short) 11789, false);
        flags.put((short) 11782, false);
        flags.put((short) 11788, false);
        flags.put((short) 11781, false);
        flags.put((short) 15880, false);
    }

    /**
     * Requires exactly 7 value bytes inside 15875, split into fields of 2, 1, 2 and 2 bytes.
     */
    private int parseSevenByte(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11790)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }
        if (parentTag == 15875) {
            int length = readElementLength(buf, offset);
            if (length != 7) {
                throw new CodedException(AuthenticateOut.xorTransform(""));
            }

            offset += 4;
            // Field offsets 0, 2, 3 and 5 from the value start add up to the 7 bytes checked
            // above.
            response.setType(ByteCodec.readShort(buf, offset));
            response.setFlag(buf[offset + 2]);
            response.setVersion(ByteCodec.readShort(buf, offset + 3));
            response.setMode(ByteCodec.readShort(buf, offset + 5));

            flags.put((short) 11790, true);

            return length + 4;
        } else {
            throw new CodedException(ErrorMessages.decode(""));
        }
    }

    /**
     * Variable-length child of 15875 stored through setChallenge.
     */
    private int parseValueField(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11785)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if(parentTag != 15875) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);

        response.setChallenge(ByteCodec.subArray(buf, offset + 4, length));
        flags.put((short) 11785, true);

        return length + 4;
    }

    /**
     * Mirror of parseBlock for 15880; its children are parsed with 15880 as parent, which
     * parseByteArrays refuses.
     */
    private int parseAltBlock(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 15879)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }
        if(flags.get((short) 15880)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if(parentTag != 15873) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);
        offset += 4;

        int consumed = 0;
        do {
            int step = parseElement(response, buf, offset, (short) 15880);
            consumed += step;
            offset += step;
        } while(consumed < length);

        if(consumed != length) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        response.setExtended(false);
        flags.put((short) 15880, true);

        return length + 4;
    }

    /**
     * Requires exactly 8 value bytes, read as two 4-byte integers at value offsets 0 and 4.
     */
    private int parseTwoInts(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11789)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        if(parentTag != 15875) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        int length = readElementLength(buf, offset);
        if(length != 8) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        offset += 4;

        response.setCounter(ByteCodec.readInt(buf, offset));
        response.setTimestamp(ByteCodec.readInt(buf, offset + 4));
        flags.put((short) 11789, true);

        return length + 4;
    }

    /**
     * Variable-length child of 15875 stored through setAppId.
     */
    private int parseLengthField(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        if(flags.get((short) 11786)) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }
        if(parentTag != 15875) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        int length = readElementLength(buf, offset);

        response.setAppId(ByteCodec.subArray(buf, offset + 4, length));
        flags.put((short) 11786, true);

        return length + 4;
    }

    // Each element is a 2-byte tag, a 2-byte length and the value; returns the bytes consumed.
    private int parseElement(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        int ret;
        // Ensures the 4-byte header is inside the buffer before the tag is read.
        if (offset < 0 || offset > buf.length - 4) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        // Each handler is passed offset - 2 so that it sees the element from its tag and can read
        // the length itself.
        short tag = ByteCodec.readTag(buf, offset);
        offset += 2;

        // Tags for which GlConstants.hasBit4096 is true go to the container switch, all others to
        // the leaf switch; an unknown tag in either goes to skipUnknown.
        if(GlConstants.hasBit4096(tag)) {
            switch (tag) {
                case 15875:
                    ret = parseHeader(response, buf, offset - 2, parentTag);
                    break;
                // This tag always fails the parse wherever it appears.
                case 15889:
                    throw new CodedException(ErrorMessages.decode(""));
                // This tag is skipped by its full size, without a parent check or a flag.
                case 15890:
                    ret = readElementLength(buf, offset - 2);
                    ret += 4;
                    break;
                case 15879:
                    ret = parseBlock(response, buf, offset - 2, parentTag);
                    break;
                case 15880:
                    ret = parseAltBlock(response, buf, offset - 2, parentTag);
                    break;
                default:
                    // The length is narrowed to short before skipUnknown widens it again; values
                    // up to 32767 keep their size.
                    ret = skipUnknown(tag, (short) readElementLength(buf, offset - 2));
            }
        } else {
            switch(tag) {
                case 11787:
                    ret = parseNineByte(response, buf, offset - 2, parentTag);
                    break;
                case 11788:
                    ret = parseSizedValue(response, buf, offset - 2, parentTag);
                    break;
                case 11781:
                    ret = parseByteArrays(response, buf, offset - 2, parentTag);
                    break;
                case 11782:
                    ret = parseRawValue(response, buf, offset - 2, parentTag);
                    break;
                case 11790:
                    ret = parseSevenByte(response, buf, offset - 2, parentTag);
                    break;
                case 11786:
                    ret = parseLengthField(response, buf, offset - 2, parentTag);
                    break;
                case 11789:
                    ret = parseTwoInts(response, buf, offset - 2, parentTag);
                    break;
                case 11785:
                    ret = parseValueField(response, buf, offset - 2, parentTag);
                    break;
                default:
                    ret = skipUnknown(tag, (short) readElementLength(buf, offset - 2));
            }
        }

        return ret;
    }

    // Reads consecutive elements of the same tag into one list.
    private int parseByteArrays(SignResponse response, byte[] buf, int offset, short parentTag) throws CodedException {
        // Because the flag is set only after the run, a second 11781 run later in the same block
        // is rejected here.
        if(flags.get((short) 11781)) {
            throw new CodedException(ErrorMessages.decode(""));
        }
        // Only valid inside the 15879 block.
        if(parentTag != 15879) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        ArrayList<byte[]> l = new ArrayList<byte[]>();
        int consumed = 0;
        int count = 0;
        byte[] cur;
        do {
            // The tag is not checked here: the first element was matched by parseElement and later
            // ones by the loop condition.
            int length = readElementLength(buf, offset);
            cur = ByteCodec.subArray(buf, offset + 4, length);
            ++count;
            l.add(cur);
            // Two elements of lengths 10 and 20 give consumed 14 + 24 = 38.
            int step = length + 4;
            consumed += step;
            offset += step;
            // Stops when fewer than 4 bytes remain, so readTag never reads past the buffer.
            if(offset > buf.length - 4) {
                break;
            }
            cur = buf;
        } while(ByteCodec.readTag(cur, offset) == 11781);

        // count matches the list size, so toArray fills this array in list order.
        byte[][] arr = new byte[count][];
        l.toArray(arr);
        response.setCertificates(arr);
        flags.put((short) 11781, true);

        return consumed;
    }

    /**
     * Lets the checked CodedException leave parse without being declared.
     */
    @SneakyThrows
    public SignResponse parse(byte[] data) {
        SignResponse response = new SignResponse();

        // The length test comes first so readTag never reads a buffer shorter than the 4-byte
        // header.
        if (data.length < 4 || ByteCodec.readTag(data, 0) != 15873) {
            throw new CodedException(ErrorMessages.decode(""));
        }

        // Resets the seen-tag table, so the same instance can parse another buffer afterwards.
        initFlags();

        int consumed = 0;
        // Checks that the root length fits the data; bytes after the root element are ignored.
        int length = readElementLength(data, 0);
        int offset = 4;

        do {
            // Top-level children get 15873 as parent, which only the 15875, 15879 and 15880
            // handlers accept among the known tags.
            int step = parseElement(response, data, offset, (short) 15873);
            consumed += step;
            offset += step;
        } while(consumed < length);

        // As in the container loops, an element crossing the root end leaves consumed greater than
        // length.
        if(consumed != length) {
            throw new CodedException(AuthenticateOut.xorTransform(""));
        }

        try {
            checkRequired();
        } catch(CodedException e) {
            throw e;
        }

        return response;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
}
