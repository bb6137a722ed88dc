/*
 * Converts a deregister command between an object and a tag-length-value byte layout in both
 * directions. parse reads the parts in a fixed order: the outer command TLV, a one-byte header TLV
 * holding the mode, an optional TLV, the main-data TLV, then the trailer TLV. It checks each tag
 * and length and fills the fields through the setters. encode writes the same layout back from the
 * fields, first calling getEncodedLength, which runs validate so that mode, main data and trailer
 * are set before anything is written. An IndexOutOfBoundsException in the try block of either
 * method is logged and rethrown as a CodedException.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.storage.ConfigReader;

import java.util.Arrays;

/**
 * Holds the parts of one command; only optionalData may legitimately be null when encoding, since
 * validate rejects a missing mode, main data or trailer.
 */
public class DeregisterCommand {

    private static final String EMPTY_TEXT = "";

    /**
     * Value bytes of the 0x2804 TLV; null means the TLV is absent, and encode then writes no tag
     * for it.
     */
    private byte[] optionalData;
    private byte[] mainData;
    private byte[] trailer;

    /**
     * Boxed so that an unset mode (null) can be told apart from a zero byte; encode unboxes it at
     * output[8], which validate guards.
     */
    private Byte mode;

    /**
     * Returns a fully populated command or throws CodedException on null input, a wrong tag or
     * length, or leftover or missing bytes.
     */
    public static DeregisterCommand parse(final byte[] data) throws CodedException {
        OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));

        try {
            final DeregisterCommand cmd = new DeregisterCommand();
            if (data == null) {
                OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                throw new CodedException();
            }

            // Read cmd
            int offset = 0;
            // The first two bytes must be the command tag; everything else is nested inside its
            // value.
            final short cmdTag = ByteCodec.readShort(data, offset);
            if (cmdTag != 0x3404) {
                OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                throw new CodedException(ConfigReader.xorDecode(""));
            }
            offset += 2;
            final int cmdValueLen = ByteCodec.readLength(data, offset);
            // The outer length counts every byte after the 4-byte tag and length, so a 30-byte
            // message must declare 26; a truncated or padded buffer fails here.
            if (cmdValueLen + 4 != data.length) {
                OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                throw new CodedException(OMSFingerPrintDesign.decode(""));
            }

            // Read header
            offset += 2;
            final short headerTag = ByteCodec.readShort(data, offset);
            if (headerTag != 0x280D) {
                OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                throw new CodedException(ConfigReader.xorDecode(""));
            }
            offset += 2;
            // The header value is exactly one byte (the mode), so any other declared length is
            // rejected rather than skipped.
            final short headerValueLen = ByteCodec.readShort(data, offset);
            if (headerValueLen != 0x0001) {
                OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                throw new CodedException(OMSFingerPrintDesign.decode(""));
            }
            offset += 2;
            cmd.setMode(data[offset]);

            // Read optional data
            offset += 1;
            // The next tag is read speculatively: if it is not the optional tag, those same two
            // bytes are treated as the main-data tag and offset is not advanced.
            final short optionalDataTag = ByteCodec.readShort(data, offset);
            short mainDataTag = optionalDataTag;
            if (optionalDataTag == 0x2804) {
                offset += 2;
                final short optionalDataLen = ByteCodec.readShort(data, offset);
                offset += 2;
                final byte[] optionalData = ByteCodec.readBytes(data, offset, optionalDataLen);
                cmd.setOptionalData(optionalData);
                // After skipping the optional value, offset again points at a tag, which must then
                // be the main-data tag.
                offset += optionalDataLen;
                mainDataTag = ByteCodec.readShort(data, offset);
            }

            // Read and validate main data
            if (mainDataTag != 0x2E09) {
                OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
                throw new CodedException(ConfigReader.xorDecode(""));
            }
            offset += 2;
            // The declared length comes straight from the input; a length past the end of data is
            // caught below as IndexOutOfBoundsException.
            final short mainDataLen = ByteCodec.readShort(data, offset);
            offset += 2;
            final byte[] mainData = ByteCodec.readBytes(data, offset, mainDataLen);
            cmd.setMainData(mainData);

            // Read and validate trailer
            offset += mainDataLen;
            // The trailer TLV is mandatory and must follow the main data directly.
            final short trailerTag = ByteCodec.readShort(data, offset);
            if (trailerTag != 0x2805) {
                OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                throw new CodedException();
            }
            offset += 2;
            final short trailerLen = ByteCodec.readShort(data, offset);
            offset += 2;
            final byte[] trailer = ByteCodec.readBytes(data, offset, trailerLen);
            cmd.setTrailer(trailer);

            offset += trailerLen;
            // Ensures the nested lengths add up to the whole buffer, so no stray bytes remain
            // after the trailer even when the outer length check passed.
            if (offset != data.length) {
                OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                throw new CodedException(OMSFingerPrintDesign.decode(""));
            }
            OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            return cmd;
        } catch (IndexOutOfBoundsException e) {
            // Short buffers surface as index errors from the byte reads; this converts them to the
            // method's declared CodedException.
            OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), new StringBuilder().insert(0, OMSFingerPrintDesign.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            throw new CodedException(ConfigReader.xorDecode(""));
        }
    }

    public Byte getMode() {
        return mode;
    }

    /**
     * Computes the total byte size encode will produce; with no optional data, 10 bytes of main
     * data and 3 of trailer give 9 + 14 + 7 = 30.
     */
    short getEncodedLength() throws CodedException {
        OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
        try {
            validate();
        } catch (CodedException e) {
            OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), new StringBuilder().insert(0, ConfigReader.xorDecode("")).append(e.getMessage()).toString());
            OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
            throw e;
        }

        // cmd tag and length + header TLV; each further TLV adds tag and length (4 bytes)
        short encodedLength = (short) (4 + 5);

        // The optional TLV adds its 4-byte tag and length only when present, matching the
        // conditional write in encode.
        if (optionalData != null) {
            encodedLength = (short) (encodedLength + (optionalData.length + 4));
        }

        // mainData and trailer are dereferenced without a null check because validate above has
        // already thrown if either is null.
        encodedLength = (short) (encodedLength + (mainData.length + 4));
        encodedLength = (short) (encodedLength + (trailer.length + 4));
        OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
        return encodedLength;
    }

    public void setMode(final Byte mode) {
        this.mode = mode;
    }

    public void setOptionalData(final byte[] optionalData) {
        this.optionalData = optionalData;
    }

    /**
     * Checks that the three mandatory fields are set; it either returns true or throws, so callers
     * rely on the exception, not the result.
     */
    boolean validate() throws CodedException {
        OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
        if (mode == null) {
            OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
            OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }

        if (mainData == null) {
            OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            throw new CodedException(ConfigReader.xorDecode(""));
        }

        if (trailer == null) {
            OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
            OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
            throw new CodedException(OMSFingerPrintDesign.decode(""));
        }
        OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
        return true;
    }

    public byte[] getMainData() {
        return mainData;
    }

    public void setTrailer(final byte[] trailer) {
        this.trailer = trailer;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public void setMainData(final byte[] mainData) {
        this.mainData = mainData;
    }

    public byte[] getOptionalData() {
        return optionalData;
    }

    /**
     * Serializes the fields in the same order parse reads them, so encode followed by parse yields
     * the same mode and byte contents.
     */
    public byte[] encode() throws CodedException {
        OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
        try {
            final short encodedLength = getEncodedLength();
            // The buffer is sized from getEncodedLength, so each write below must land inside it;
            // the check at the end confirms the offsets matched the computed size.
            final byte[] output = new byte[encodedLength];
            ByteCodec.writeTag((short) 0x3404, output, 0);
            // The outer length excludes its own 4-byte tag and length, mirroring the cmdValueLen +
            // 4 check in parse; for a 30-byte output it is 26.
            ByteCodec.writeShort((short) (encodedLength - 4), output, 2);
            ByteCodec.writeTag((short) 0x280D, output, 4);
            ByteCodec.writeShort((short) 0x0001, output, 6);
            // Mode sits at a fixed position: 4 bytes of command tag and length, then 4 bytes of
            // header tag and length.
            output[8] = mode;

            // Offset 9 is the first byte after the header TLV, where the optional or main-data tag
            // starts.
            int offset = 9;
            if (optionalData != null) {
                ByteCodec.writeTag((short) 0x2804, output, offset);
                ByteCodec.writeShort((short) optionalData.length, output, offset + 2);
                ByteCodec.writeBytes(optionalData, output, offset + 4);
                offset += optionalData.length + 4;
            }

            ByteCodec.writeTag((short) 0x2E09, output, offset);
            ByteCodec.writeShort((short) mainData.length, output, offset + 2);
            ByteCodec.writeBytes(mainData, output, offset + 4);
            offset += mainData.length + 4;
            ByteCodec.writeTag((short) 0x2805, output, offset);
            ByteCodec.writeShort((short) trailer.length, output, offset + 2);
            ByteCodec.writeBytes(trailer, output, offset + 4);
            offset += trailer.length + 4;
            // Guards against getEncodedLength and the write sequence drifting apart when either is
            // changed.
            if (offset != encodedLength) {
                OnePassLogger.e("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                OnePassLogger.d("DeregisterCmd", OMSFingerPrintDesign.decode(""), ConfigReader.xorDecode(""));
                throw new CodedException(OMSFingerPrintDesign.decode(""));
            }
            OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            return output;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), new StringBuilder().insert(0, OMSFingerPrintDesign.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            OnePassLogger.d("DeregisterCmd", ConfigReader.xorDecode(""), OMSFingerPrintDesign.decode(""));
            throw new CodedException(ConfigReader.xorDecode(""));
        }
    }

    @Override
    public String toString() {
        // Builds a readable summary with each byte array shown through Arrays.toString, which
        // prints "null" for an absent array such as missing optional data.
        return new StringBuilder().insert(0, OMSFingerPrintDesign.decode("")).append(mode).append(ConfigReader.xorDecode("")).append(Arrays.toString(optionalData)).append(OMSFingerPrintDesign.decode("")).append(Arrays.toString(mainData)).append(ConfigReader.xorDecode("")).append(Arrays.toString(trailer)).append(OMSFingerPrintDesign.decode("")).toString();
    }
}
