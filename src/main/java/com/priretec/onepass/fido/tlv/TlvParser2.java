/*
 * Parses a byte array of nested tag-length-value entries into a SignRequest. parse checks that the
 * outer entry's tag is 15874 and resets the seenTags flags. It then walks the children through
 * parseEntry, which bounds-checks each entry and dispatches by tag to a handler that copies or
 * decodes the value into the request and returns the bytes consumed. Tag 15876 recurses through
 * parseNested with itself as parent, so handlers enforce both where a tag may appear and that it
 * appears once. After the walk, parse requires every tracked tag except 11792 and checks the flag
 * against the extra value.
 */
package com.priretec.onepass.fido.tlv;

import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.common2.GlConstants;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.api.OMSManager;

import java.util.Hashtable;

import lombok.SneakyThrows;

public class TlvParser2 {

    // Each entry is a 2-byte tag, a 2-byte length and the value; returns the number of bytes consumed.
    private int parseEntry(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        int offset2 = offset;
        // Rejects the entry before its tag is used if the 4-byte header or the declared value runs
        // past the end of data, so the handlers below read values only inside the array.
        checkEntryBounds(data, offset2);
        short tag = ByteCodec.readTag(data, offset2);
        // Tags for which GlConstants.hasBit4096 holds are handled here: 15889 is refused outright,
        // and 15890 is skipped without the hasBit8192 check that skipEntry applies.
        if (GlConstants.hasBit4096(tag)) {
            if (tag == 15876) {
                return parseNested(request, data, offset2, parentTag);
            }
            if (tag == 15889) {
                throw new CodedException(OMSFingerPrintDesign.decode(""));
            }
            // i is the offset of the 2-byte length field that follows the tag.
            int i = offset2 + 2;
            if (tag == 15890) {
                return ByteCodec.readLength(data, i) + 4;
            }
            return skipEntry(tag, ByteCodec.readLength(data, i));
        }
        // Each case passes parentTag on, and the handler checks placement itself: 11782 is
        // accepted only directly under 15874, and the others only under 15876.
        switch (tag) {
            case 11782:
                return parseTag11782(request, data, offset2, parentTag);
            case 11785:
                return parseTag11785(request, data, offset2, parentTag);
            case 11786:
                return parseTag11786(request, data, offset2, parentTag);
            case 11787:
                return parseNineBytes(request, data, offset2, parentTag);
            case 11789:
                return parseIntValue(request, data, offset2, parentTag);
            case 11790:
                return parseTriple(request, data, offset2, parentTag);
            case 11791:
                return parseTag11791(request, data, offset2, parentTag);
            case 11792:
                return parseBlobL(request, data, offset2, parentTag);
            default:
                // Tags outside the switch are skipped or refused by skipEntry, depending on
                // hasBit8192.
                return skipEntry(tag, ByteCodec.readLength(data, offset2 + 2));
        }
    }

    /**
     * Needs 4 header bytes at offset; for example, with a 10-byte array, offset 6 passes and
     * offset 7 fails. The length, read as a short, must also be non-negative and at most
     * data.length - offset - 4, so at offset 2 in a 10-byte array a length of 4 passes and 5
     * fails.
     */
    private void checkEntryBounds(byte[] data, int offset) throws CodedException {
        if (offset < 0 || offset > data.length - 4) {
            throw new CodedException(OMSManager.decode(""));
        }
        short length = ByteCodec.readLength(data, offset + 2);
        if (length < 0 || length > data.length - offset - 4) {
            throw new CodedException(OMSManager.decode(""));
        }
    }

    /**
     * Skipping returns the header plus the value size, so a length of 6 gives 10. A tag for which
     * hasBit8192 holds cannot be skipped, and the thrown message puts the tag number between the
     * two decode strings.
     */
    private int skipEntry(short tag, short length) throws CodedException {
        if (!GlConstants.hasBit8192(tag)) {
            return length + 4;
        }
        StringBuilder sb = new StringBuilder();
        sb.insert(0, OMSFingerPrintDesign.decode(""));
        sb.append(tag);
        sb.append(OMSManager.decode(""));
        throw new CodedException(sb.toString());
    }

    /**
     * One flag per tracked tag, set to true once that tag is parsed. It is per instance and
     * rebuilt by initSeenTags in each parse call, and every handler reads it, so the handlers
     * depend on parse having run initSeenTags first.
     */
    private Hashtable<Short, Boolean> seenTags;

    private void initSeenTags() {
        seenTags = new Hashtable<>();
        seenTags.put((short) 15876, Boolean.FALSE);
        seenTags.put((short) 11787, Boolean.FALSE);
        seenTags.put((short) 11790, Boolean.FALSE);
        seenTags.put((short) 11791, Boolean.FALSE);
        seenTags.put((short) 11786, Boolean.FALSE);
        seenTags.put((short) 11785, Boolean.FALSE);
        seenTags.put((short) 11792, Boolean.FALSE);
        seenTags.put((short) 11789, Boolean.FALSE);
        seenTags.put((short) 11782, Boolean.FALSE);
    }

    /**
     * Accepted only once and only directly under 15874. Children are parsed with 15876 as parent
     * until their sizes reach the declared value length, and they must land on it exactly: a value
     * length of 17 holding a 9-byte and an 8-byte child ends at 17, while children that overrun to
     * 18 throw.
     */
    private int parseNested(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        int offset2 = offset;
        if (seenTags.get((short) 15876).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (parentTag != 15874) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        int valueLength = ByteCodec.readLength(data, offset2 + 2);
        int offset3 = offset2 + 4;
        int consumed = 0;
        do {
            int n = parseEntry(request, data, offset3, (short) 15876);
            consumed += n;
            offset3 += n;
        } while (consumed < valueLength);
        if (consumed != valueLength) {
            throw new CodedException(OMSManager.decode(""));
        }
        // The flag is set only after all children parse, so a failure inside leaves 15876 unseen.
        seenTags.put((short) 15876, Boolean.TRUE);
        int totalLength = valueLength + 4;
        // The challenge keeps the whole entry, header included: totalLength bytes starting at the
        // tag, for example 21 bytes for a value length of 17.
        request.setChallenge(ByteCodec.copyRange(data, offset2, totalLength));
        return totalLength;
    }

    private int parseTag11785(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11785).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSManager.decode(""));
        }
        // No fixed size here; the copy takes whatever length the header declares, which
        // checkEntryBounds has already held within the array.
        short valueLength = ByteCodec.readLength(data, offset + 2);
        request.setPublicKey(ByteCodec.copyRange(data, offset + 4, valueLength));
        seenTags.put((short) 11785, Boolean.TRUE);
        return valueLength + 4;
    }

    private int parseTriple(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        int offset2 = offset;
        if (seenTags.get((short) 11790).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSManager.decode(""));
        }
        int valueLength = ByteCodec.readLength(data, offset2 + 2);
        // The value must be exactly 5 bytes.
        if (valueLength != 5) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        int valueOffset = offset2 + 4;
        // Layout relative to valueOffset: bytes 0-1 are the version, byte 2 is the flag, and bytes
        // 3-4 are the mode.
        request.setVersion(ByteCodec.readShort(data, valueOffset));
        request.setFlag(data[valueOffset + 2]);
        request.setMode(ByteCodec.readShort(data, valueOffset + 3));
        seenTags.put((short) 11790, Boolean.TRUE);
        return valueLength + 4;
    }

    private int parseIntValue(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11789).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        short valueLength = ByteCodec.readLength(data, offset + 2);
        // Exactly 4 bytes, read as one int.
        if (valueLength != 4) {
            throw new CodedException(OMSManager.decode(""));
        }
        request.setTimestamp(Integer.valueOf(ByteCodec.readInt(data, offset + 4)));
        seenTags.put((short) 11789, Boolean.TRUE);
        return valueLength + 4;
    }

    /**
     * Every tracked tag except 11792 must have been seen. The checks run in a fixed order, so the
     * first missing tag in that order decides which exception is thrown.
     */
    private void checkRequiredTags() throws CodedException {
        if (!seenTags.get((short) 15876).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (!seenTags.get((short) 11787).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (!seenTags.get((short) 11790).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (!seenTags.get((short) 11791).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (!seenTags.get((short) 11786).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (!seenTags.get((short) 11785).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (!seenTags.get((short) 11789).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (!seenTags.get((short) 11782).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
    }

    /**
     * 11792 is the one optional tracked tag; parse later checks its presence against the flag.
     */
    private int parseBlobL(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11792).booleanValue()) {
            throw new CodedException(OMSManager.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        short valueLength = ByteCodec.readLength(data, offset + 2);
        // Stored as a copy of the value bytes only, without the 4-byte header.
        request.setExtra(ByteCodec.copyRange(data, offset + 4, valueLength));
        seenTags.put((short) 11792, Boolean.TRUE);
        return valueLength + 4;
    }

    private int parseTag11786(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11786).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSManager.decode(""));
        }
        short valueLength = ByteCodec.readLength(data, offset + 2);
        // The value length is not fixed for this tag; the whole declared value is copied.
        byte[] value = ByteCodec.copyRange(data, offset + 4, valueLength);
        request.setAppId(value);
        seenTags.put((short) 11786, Boolean.TRUE);
        return valueLength + 4;
    }

    private int parseNineBytes(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11787).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSManager.decode(""));
        }
        int valueLength = ByteCodec.readLength(data, offset + 2);
        // The key handle must be exactly 9 bytes, so the entry always consumes 13.
        if (valueLength != 9) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        byte[] value = ByteCodec.copyRange(data, offset + 4, valueLength);
        request.setKeyHandle(value);
        seenTags.put((short) 11787, Boolean.TRUE);
        return valueLength + 4;
    }

    private int parseTag11791(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11791).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15876) {
            throw new CodedException(OMSManager.decode(""));
        }
        short valueLength = ByteCodec.readLength(data, offset + 2);
        // The value is copied at its declared length, with no fixed size.
        byte[] value = ByteCodec.copyRange(data, offset + 4, valueLength);
        request.setCertificate(value);
        seenTags.put((short) 11791, Boolean.TRUE);
        return valueLength + 4;
    }

    /**
     * Besides 15876, this is the only tracked tag accepted directly under the outer 15874 entry.
     */
    private int parseTag11782(SignRequest request, byte[] data, int offset, short parentTag) throws CodedException {
        if (seenTags.get((short) 11782).booleanValue()) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (parentTag != 15874) {
            throw new CodedException(OMSManager.decode(""));
        }
        short valueLength = ByteCodec.readLength(data, offset + 2);
        // The value is copied without its header, unlike the challenge, which keeps the header.
        byte[] value = ByteCodec.copyRange(data, offset + 4, valueLength);
        request.setAttestation(value);
        seenTags.put((short) 11782, Boolean.TRUE);
        return valueLength + 4;
    }

    @SneakyThrows
    public SignRequest parse(byte[] data) {
        int offset = 0;
        SignRequest request = new SignRequest();
        // Bounds are checked before the outer tag is read, so a short array throws here instead of
        // reading past its end.
        checkEntryBounds(data, 0);
        if (ByteCodec.readTag(data, 0) != 15874) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        // Rebuilt for each call, after the outer header checks, so each parse starts with no tags
        // seen.
        initSeenTags();

        short length = ByteCodec.readLength(data, 2);
        int consumed = 0;
        int offset2 = offset + 4;
        // Same exact-fit rule as parseNested. The loop stops once consumed reaches the outer
        // length, so bytes beyond 4 + length are never read.
        do {
            int n = parseEntry(request, data, offset2, (short) 15874);
            consumed += n;
            offset2 += n;
        } while (consumed < length);
        if (consumed != length) {
            throw new CodedException(OMSManager.decode(""));
        }

        try {
            checkRequiredTags();
        } catch (CodedException e) {
            throw e;
        }

        // Flag 1 forbids the extra value and flag 2 requires it; any other flag value accepts
        // either.
        if (request.getFlag() == 1 && request.getExtra() != null) {
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        if (request.getFlag() == 2 && request.getExtra() == null) {
            throw new CodedException(OMSManager.decode(""));
        }
        return request;
    }
}
