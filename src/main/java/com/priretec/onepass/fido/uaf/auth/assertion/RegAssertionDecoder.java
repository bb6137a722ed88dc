/*
 * Decodes a registration assertion stored as nested tag-length-value entries in a byte buffer into
 * a RegAssertion. Each entry is a 2-byte tag, a 2-byte length and that many value bytes, so a
 * whole entry spans length + 4 bytes. decode checks the root tag and hands each child to
 * parseCommand, which dispatches on the tag to a per-tag parser. Group parsers call parseCommand
 * again for their own children and pass their own tag as the parent, so leaf parsers can insist on
 * where they appear. Every parser returns the bytes it consumed, and the tagTable flags reject
 * repeats of most tags and feed the final presence check.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.common.Tags;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * tagTable is instance state that decode reseeds on every call, so flags from an earlier buffer do
 * not carry into the next one.
 */
public class RegAssertionDecoder {
    // Records which tags have already been decoded in the current assertion
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Accepts tag 11787 only once and only directly inside a 15875 entry, and stores its value as
     * the AAID.
     */
    private int parseAuthDataBlock(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11787)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            int left = readEntryLength(raw, pos + 2);
            // The value must be exactly 9 bytes, so a valid entry consumes 13 bytes including its
            // header.
            if (left != 9) {
                throw new AuthException(UAFDefine.xorChars(""));
            }
            assertion.setAAID(TLVHelper.readBytes(raw, pos + 4, left));
            tagTable.put(Short.valueOf((short) 11787), Boolean.TRUE);
            return left + 4;
        }
    }

    /**
     * Decodes a 15879 group directly under the root. It fails if either 15879 or 15880 was already
     * seen, so only one of the two groups can appear. Children are parsed with 15879 as their
     * parent, which is what lets 11781 and 11782 entries be accepted inside.
     */
    private int parseTrueGroup(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int inSum = 0;
        if (tagTable.get(Short.valueOf((short) 15880)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (tagTable.get(Short.valueOf((short) 15879)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15873) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            int total = readEntryLength(raw, pos + 2);
            int offset = pos + 4;
            // Walks the children back to back; each call returns the child's full size, so offset
            // lands on the next child's tag.
            do {
                int consumed = parseCommand(assertion, raw, offset, (short) 15879);
                inSum += consumed;
                offset += consumed;
            } while (inSum < total);
            // Children may run past the declared length: with a total of 10 and a 12-byte child,
            // inSum becomes 12 and is rejected here.
            if (inSum != total) {
                throw new AuthException(UAFDefine.xorChars(""));
            }
            // parseFalseGroup sets this same property to false, so the flag records which of the
            // two groups was present.
            assertion.setAttestationBasicFull(true);
            tagTable.put(Short.valueOf((short) 15879), Boolean.TRUE);
            return total + 4;
        }
    }

    /**
     * Decodes the single 15875 entry, which must sit directly under the root; the leaf tags 11785,
     * 11786, 11787, 11788, 11789 and 11790 each require 15875 as their parent.
     */
    private int parseSignedDataList(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int inSum = 0;
        if (tagTable.get(Short.valueOf((short) 15875)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (parentTag != 15873) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else {
            int total = readEntryLength(raw, pos + 2);
            int offset = pos + 4;
            do {
                int consumed = parseCommand(assertion, raw, offset, (short) 15875);
                inSum += consumed;
                offset += consumed;
            } while (inSum < total);
            if (inSum != total) {
                throw new AuthException(CustomDataBuilder.xorChars(""));
            }
            tagTable.put(Short.valueOf((short) 15875), Boolean.TRUE);
            // With a declared length of 100, left is 104 and the stored bytes run from the 15875
            // tag itself through the last child byte.
            int left = total + 4;
            // The whole TLV entry, header included, is kept as signed data
            assertion.setKRD(TLVHelper.readBytes(raw, pos, left));
            return left;
        }
    }

    /**
     * Reads the tag at pos and returns the full size of what was consumed there, including
     * children and, for 11781, any following entries with the same tag. Tags.isComposite picks
     * which switch handles the tag, so a number listed in one switch falls to rejectUnknownTag if
     * it arrives through the other. parentTag is passed through unchanged so the chosen parser can
     * check where it sits.
     */
    private int parseCommand(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        short tag = TLVHelper.readShortOffset(raw, pos);
        if (!Tags.isComposite(tag)) {
            switch (tag) {
                case 420:
                    // skipped without decoding
                    return readEntryLength(raw, pos + 2) + 4;
                case 421:
                    return parseOnceField(assertion, raw, pos, parentTag);
                case 11781:
                    return parseKeyIdList(assertion, raw, pos, parentTag);
                case 11782:
                    return parseSecondaryField(assertion, raw, pos, parentTag);
                case 11785:
                    return parseBytesField(assertion, raw, pos, parentTag);
                case 11786:
                    return parseRawField(assertion, raw, pos, parentTag);
                case 11787:
                    return parseAuthDataBlock(assertion, raw, pos, parentTag);
                case 11788:
                    return parseTagBytes(assertion, raw, pos, parentTag);
                case 11789:
                    return parseIntPair(assertion, raw, pos, parentTag);
                case 11790:
                    return parseCounterFields(assertion, raw, pos, parentTag);
                case 11795:
                    // skipped without decoding
                    return readEntryLength(raw, pos + 2) + 4;
                case 11796:
                    return parseOptionalGroup(assertion, raw, pos, parentTag);
                default:
                    // The length is bounds-checked before rejectUnknownTag decides, so even a
                    // skipped entry must fit inside the buffer.
                    return rejectUnknownTag(tag, readEntryLength(raw, pos + 2));
            }
        } else {
            switch (tag) {
                case 4516:
                    return parseWrapperGroup(assertion, raw, pos, parentTag);
                case 15875:
                    return parseSignedDataList(assertion, raw, pos, parentTag);
                case 15879:
                    return parseTrueGroup(assertion, raw, pos, parentTag);
                case 15880:
                    return parseFalseGroup(assertion, raw, pos, parentTag);
                // A 15889 group is refused wherever it appears.
                case 15889:
                    throw new AuthException(CustomDataBuilder.xorChars(""));
                case 15890:
                    return parseExtensionGroup(assertion, raw, pos, parentTag);
                default:
                    return rejectUnknownTag(tag, readEntryLength(raw, pos + 2));
            }
        }
    }

    /**
     * Decodes a 15890 group without checking its parent. Its children see 15890 as their parent,
     * so leaf tags that insist on a specific parent fail inside it.
     */
    private int parseExtensionGroup(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int inSum = 0;
        if (tagTable.get(Short.valueOf((short) 15890)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        }
        int total = readEntryLength(raw, pos + 2);
        int offset = pos + 4;
        do {
            int consumed = parseCommand(assertion, raw, offset, (short) 15890);
            inSum += consumed;
            offset += consumed;
        } while (inSum < total);
        if (inSum != total) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        tagTable.put(Short.valueOf((short) 15890), Boolean.TRUE);
        int left = total + 4;
        return left;
    }

    /**
     * Requires exactly 7 value bytes under a 15875 parent: bytes 0–1 authenticator version, byte 2
     * authentication mode, bytes 3–4 signature algorithm and encoding, bytes 5–6 public key
     * algorithm and encoding. A valid entry consumes 11 bytes.
     */
    private int parseCounterFields(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            int left = readEntryLength(raw, pos + 2);
            if (left != 7) {
                throw new AuthException(UAFDefine.xorChars(""));
            }
            int offset = pos + 4;
            assertion.setAuthenticatorVersion(Short.valueOf(TLVHelper.readShort(raw, offset)));
            assertion.setAuthenticationMode(Byte.valueOf(raw[offset + 2]));
            assertion.setSignatureAlgAndEncoding(Short.valueOf(TLVHelper.readShort(raw, offset + 3)));
            assertion.setPublicKeyAlgAndEncoding(Short.valueOf(TLVHelper.readShort(raw, offset + 5)));
            tagTable.put(Short.valueOf((short) 11790), Boolean.TRUE);
            return left + 4;
        }
    }

    /**
     * Accepted only inside a 15879 group, and one call consumes a whole run of adjacent 11781
     * entries, storing each value as one certificate in order. The returned size covers the entire
     * run, so the group loop resumes after the last entry and never hands the later 11781 entries
     * to this method, which would otherwise trip the repeat check.
     */
    private int parseKeyIdList(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11781)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (parentTag != 15879) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else {
            ArrayList<byte[]> list = new ArrayList<>();
            int tot = 0;
            int keyListLength = 0;
            // Consecutive entries with the same tag form one list
            do {
                int left = readEntryLength(raw, pos + 2);
                list.add(TLVHelper.readBytes(raw, pos + 4, left));
                tot++;
                int currSubList = left + 4;
                keyListLength += currSubList;
                pos += currSubList;
            } while (pos != raw.length && TLVHelper.readShortOffset(raw, pos) == 11781);
            byte[][] certificates = new byte[tot][];
            list.toArray(certificates);
            assertion.setCertificates(certificates);
            tagTable.put(Short.valueOf((short) 11781), Boolean.TRUE);
            return keyListLength;
        }
    }

    /**
     * The same group walk as the other groups, for tag 11796, with no parent check; its children
     * see 11796 as their parent.
     */
    private int parseOptionalGroup(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int offset = 0;
        if (tagTable.get(Short.valueOf((short) 11796)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        }
        int total = readEntryLength(raw, pos + 2);
        int withinOffset = pos + 4;
        do {
            int consumed = parseCommand(assertion, raw, withinOffset, (short) 11796);
            offset += consumed;
            withinOffset += consumed;
        } while (offset < total);
        if (offset != total) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        tagTable.put(Short.valueOf((short) 11796), Boolean.TRUE);
        int left = total + 4;
        return left;
    }

    /**
     * Stores the value of the single 11785 entry under 15875 as the key ID; no fixed length is
     * required beyond fitting the buffer.
     */
    private int parseBytesField(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11785)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else {
            short left = readEntryLength(raw, pos + 2);
            assertion.setKeyId(TLVHelper.readBytes(raw, pos + 4, left));
            tagTable.put(Short.valueOf((short) 11785), Boolean.TRUE);
            return left + 4;
        }
    }

    /**
     * Runs after the whole buffer has been walked and enforces presence rules that per-entry
     * checks cannot. Tags 15875, 11787, 11790, 11786, 11785, 11789, 11788 and 11782 must all have
     * been seen, and the first missing one in this order decides which error is thrown.
     */
    private void validateRequiredTags() throws AuthException {
        if (!tagTable.get(Short.valueOf((short) 15875)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11787)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11786)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11785)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11789)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11788)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 11782)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (!tagTable.get(Short.valueOf((short) 15879)).booleanValue() && !tagTable.get(Short.valueOf((short) 15880)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (tagTable.get(Short.valueOf((short) 15879)).booleanValue() && !tagTable.get(Short.valueOf((short) 11781)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (tagTable.get(Short.valueOf((short) 15880)).booleanValue() && tagTable.get(Short.valueOf((short) 11781)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        }
    }

    /**
     * Stores the value of the single 11785-sibling entry 11786 under 15875 as the final challenge,
     * with no fixed length.
     */
    private int parseRawField(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11786)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            short left = readEntryLength(raw, pos + 2);
            assertion.setFinalChallenge(TLVHelper.readBytes(raw, pos + 4, left));
            tagTable.put(Short.valueOf((short) 11786), Boolean.TRUE);
            return left + 4;
        }
    }

    private int parseSecondaryField(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11782)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (parentTag != 15879 && parentTag != 15880) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else {
            short left = readEntryLength(raw, pos + 2);
            assertion.setSignature(TLVHelper.readBytes(raw, pos + 4, left));
            tagTable.put(Short.valueOf((short) 11782), Boolean.TRUE);
            return left + 4;
        }
    }

    /**
     * A 421 entry is valid only inside a 4516 group and, unlike most tags, may repeat without
     * error.
     */
    private int parseOnceField(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (parentTag != 4516) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        // The length and bytes are read and bounds-checked even for a repeat that is then ignored,
        // so a repeat that overruns the buffer still fails.
        int left = readEntryLength(raw, pos + 2);
        byte[] bid = TLVHelper.readBytes(raw, pos + 4, left);
        // Only the first occurrence is kept; later ones are skipped
        if (!tagTable.get(Short.valueOf((short) 421)).booleanValue()) {
            assertion.setBioId(bid);
            tagTable.put(Short.valueOf((short) 421), Boolean.TRUE);
        }
        return left + 4;
    }

    /**
     * Mirrors parseTrueGroup for tag 15880 directly under the root, with the same mutual exclusion
     * against 15879.
     */
    private int parseFalseGroup(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int inSum = 0;
        if (tagTable.get(Short.valueOf((short) 15879)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (tagTable.get(Short.valueOf((short) 15880)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15873) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            int total = readEntryLength(raw, pos + 2);
            int offset = pos + 4;
            do {
                int consumed = parseCommand(assertion, raw, offset, (short) 15880);
                inSum += consumed;
                offset += consumed;
            } while (inSum < total);
            if (inSum != total) {
                throw new AuthException(UAFDefine.xorChars(""));
            }
            assertion.setAttestationBasicFull(false);
            tagTable.put(Short.valueOf((short) 15880), Boolean.TRUE);
            return total + 4;
        }
    }

    /**
     * Decodes a 4516 group with no parent check; it is the only parent that 421 entries accept,
     * and a second 4516 group is an error.
     */
    private int parseWrapperGroup(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        int inSum = 0;
        if (tagTable.get(Short.valueOf((short) 4516)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        int total = readEntryLength(raw, pos + 2);
        int offset = pos + 4;
        do {
            int consumed = parseCommand(assertion, raw, offset, (short) 4516);
            inSum += consumed;
            offset += consumed;
        } while (inSum < total);
        if (inSum != total) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        }
        tagTable.put(Short.valueOf((short) 4516), Boolean.TRUE);
        int left = total + 4;
        return left;
    }

    /**
     * Stores the value of the single 11788 entry under 15875 as the public key, with no fixed
     * length.
     */
    private int parseTagBytes(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11788)).booleanValue()) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else {
            short publicKeyLength = readEntryLength(raw, pos + 2);
            assertion.setPublicKey(TLVHelper.readBytes(raw, pos + 4, publicKeyLength));
            tagTable.put(Short.valueOf((short) 11788), Boolean.TRUE);
            return publicKeyLength + 4;
        }
    }

    // Reads the length field of an entry and checks that its value lies within the buffer
    private short readEntryLength(byte[] raw, int lengthPos) throws AuthException {
        short length = TLVHelper.readShortAt(raw, lengthPos);
        // The value must end within raw: with raw.length 20 and lengthPos 2, a length of 16 ends
        // exactly at 20 and passes, while 17 fails. A short cannot exceed 32767, and negative
        // values are refused.
        if (length < 0 || lengthPos + 2 + length > raw.length) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        return length;
    }

    // Unknown critical tags fail; other unknown tags are skipped
    private int rejectUnknownTag(short tag, short entryLength) throws AuthException {
        // A critical unknown tag aborts with a message that includes the tag number.
        if (Tags.isCritical(tag)) {
            throw new AuthException(new StringBuilder()
                    .insert(0, CustomDataBuilder.xorChars("")).append(tag)
                    .append(UAFDefine.xorChars("")).toString());
        }
        // A non-critical one is skipped by returning its full size, so a length of 6 consumes 10
        // bytes.
        return entryLength + 4;
    }

    /**
     * Seeds a false flag for every tag the parsers look up. tagTable.get returns null for an
     * unseeded key and the booleanValue() calls would then throw, so any tag newly tracked in
     * tagTable has to be added here.
     */
    private void initTagTable() {
        tagTable = new Hashtable<>();
        tagTable.put(Short.valueOf((short) 15875), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11787), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11790), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11786), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11785), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11789), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11788), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 15879), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11782), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11781), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 15880), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 15890), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 11796), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 4516), Boolean.FALSE);
        tagTable.put(Short.valueOf((short) 421), Boolean.FALSE);
    }

    /**
     * Requires exactly 8 value bytes under a 15875 parent: the first 4 are the sign counter and
     * the next 4 the registration counter, so a valid entry consumes 12 bytes.
     */
    private int parseIntPair(RegAssertion assertion, byte[] raw, int pos, short parentTag) throws AuthException {
        if (tagTable.get(Short.valueOf((short) 11789)).booleanValue()) {
            throw new AuthException(UAFDefine.xorChars(""));
        } else if (parentTag != 15875) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        } else {
            int left = readEntryLength(raw, pos + 2);
            if (left != 8) {
                throw new AuthException(UAFDefine.xorChars(""));
            }
            int offset = pos + 4;
            assertion.setSignCounter(Integer.valueOf(TLVHelper.readIntAt(raw, offset)));
            assertion.setRegCounter(Integer.valueOf(TLVHelper.readIntAt(raw, offset + 4)));
            tagTable.put(Short.valueOf((short) 11789), Boolean.TRUE);
            return left + 4;
        }
    }

    @SneakyThrows
    public RegAssertion decode(byte[] raw) {
        int offset = 0;
        RegAssertion assertion = new RegAssertion();
        // The buffer must start with tag 15873, which is also the parent value the root's children
        // are checked against.
        if (TLVHelper.readShortOffset(raw, 0) != 15873) {
            throw new AuthException(CustomDataBuilder.xorChars(""));
        }
        initTagTable();
        // The root length is read at offset 2 and bounds-checked, so children start at 4; bytes
        // after the root entry's declared end are not read.
        short total = readEntryLength(raw, 2);
        int entryLen = 4;
        // offset counts value bytes consumed inside the root while entryLen is the absolute
        // position of the next child; they always differ by the 4-byte root header.
        do {
            int vtag = parseCommand(assertion, raw, entryLen, (short) 15873);
            offset += vtag;
            entryLen += vtag;
        } while (offset < total);
        // A last child that runs past the root's declared length is rejected here.
        if (offset != total) {
            throw new AuthException(UAFDefine.xorChars(""));
        }
        // Presence rules are checked only after all children, since required entries may appear in
        // any order.
        validateRequiredTags();
        return assertion;
    }
}
