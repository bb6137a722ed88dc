/*
 * Parses and serializes a nine-byte nested message carrying one status byte: an outer tag 13318
 * and length, wrapping an inner tag 10253, length 1 and the status value. parse checks each header
 * field in order and builds an instance whose status comes from index 8. toBytes goes the other
 * way through getEncodedLength, which calls validateStatus, so serializing fails with
 * CodedException while status is unset. The only state is the status field, set by parse or
 * setStatus and read by toBytes and toString.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;

public class OpenSettingsCommand {
    private static final String TAG = "OpenSettingsCmd";

    /**
     * Boxed so that null can mean "not set"; validateStatus rejects null before serialization.
     */
    private Byte status;

    /**
     * Every malformed input ends in CodedException. Header mismatches throw directly, and reads
     * past the end of a short array are converted by the catch below.
     */
    public static OpenSettingsCommand parse(byte[] bs) throws CodedException {
        OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                RandomKeyGenerator.decodeString(""));
        try {
            OpenSettingsCommand command = new OpenSettingsCommand();
            // Null input is rejected before any offset is read.
            if (bs == null) {
                OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                throw new CodedException();
            }
            if (ByteCodec.readShort(bs, 0) != 13318) {
                OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                throw new CodedException(RegisterIn.decryptString(""));
            }
            // The outer length counts only the bytes after the four-byte outer header. For the
            // expected message it is 5, and 5 + 4 matches the array length 9.
            if (ByteCodec.readLength(bs, 2) + 4 != bs.length) {
                OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""),
                        RegisterIn.decryptString(""));
                OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
                throw new CodedException(RandomKeyGenerator.decodeString(""));
            }
            if (ByteCodec.readShort(bs, 4) != 10253) {
                OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                throw new CodedException(RegisterIn.decryptString(""));
            }
            // The inner length must be 1 because the inner value is the single status byte.
            short length = ByteCodec.readShort(bs, 6);
            if (length != 1) {
                OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""),
                        RegisterIn.decryptString(""));
                OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
                throw new CodedException(RandomKeyGenerator.decodeString(""));
            }
            // status is stored before the final size check, but on failure the new object is
            // discarded and only the exception leaves the method.
            command.setStatus(Byte.valueOf(bs[8]));
            // With length 1 this is 4 + (1 + 4) = 9: the outer header plus the inner tag, inner
            // length and one value byte. Any other total size is rejected.
            if (4 + (length + 4) != bs.length) {
                OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                        RandomKeyGenerator.decodeString(""));
                throw new CodedException(RegisterIn.decryptString(""));
            }
            OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
            return command;
        } catch (IndexOutOfBoundsException e) {
            // Index errors, such as a two-byte array failing the read at offset 2, are logged and
            // replaced by CodedException so callers see a single exception type.
            OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""),
                    new StringBuilder()
                    .insert(0,
                    RegisterIn.decryptString(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""),
                    RegisterIn.decryptString(""));
            OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
            throw new CodedException(RandomKeyGenerator.decodeString(""));
        }
    }

    public Byte getStatus() {
        return status;
    }

    /**
     * Package-private. It checks that status is set before returning the fixed size of 9, so
     * toBytes never allocates a buffer for a missing status.
     */
    short getEncodedLength() throws CodedException {
        OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                RandomKeyGenerator.decodeString(""));
        try {
            validateStatus();
        } catch (CodedException e) {
            OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                    new StringBuilder().insert(0, RandomKeyGenerator.decodeString(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            throw e;
        }
        OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                RandomKeyGenerator.decodeString(""));
        // outer tag and length, then the inner tag, length and status byte
        return (short) ((short) 4 + 5);
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    /**
     * Either returns true or throws; it never returns false.
     */
    boolean validateStatus() throws CodedException {
        OnePassLogger.d(TAG,
                RegisterIn.decryptString(""),
                RandomKeyGenerator.decodeString(""));
        if (status == null) {
            OnePassLogger.e(TAG,
                    RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            OnePassLogger.d(TAG,
                    RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            throw new CodedException(RegisterIn.decryptString(""));
        }
        OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""),
                RegisterIn.decryptString(""));
        return true;
    }

    @Override
    public String toString() {
        // Places status between two fixed strings; StringBuilder.append renders a null status as
        // "null" instead of failing.
        return new StringBuilder().insert(0, RandomKeyGenerator.decodeString(""))
                .append(status).append(RegisterIn.decryptString("")).toString();
    }

    /**
     * Writes the fields in the same order and at the same offsets that parse reads them.
     */
    public byte[] toBytes() throws CodedException {
        OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
        try {
            short length = getEncodedLength();
            byte[] bs = new byte[length];
            ByteCodec.writeTag((short) 13318, bs, 0);
            // The outer length is the total minus the four-byte outer header: 9 - 4 = 5.
            ByteCodec.writeShort((short) (length - 4), bs, 2);
            ByteCodec.writeTag((short) 10253, bs, 4);
            ByteCodec.writeShort((short) 1, bs, 6);
            // Unboxing the Byte here depends on getEncodedLength having already rejected a null
            // status.
            bs[8] = status;
            // The status sits at index 8, so the computed length must be 9 for the layout to match
            // the buffer.
            if (9 != length) {
                OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""),
                        RegisterIn.decryptString(""));
                OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), RegisterIn.decryptString(""));
                throw new CodedException(RandomKeyGenerator.decodeString(""));
            }
            OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            return bs;
        } catch (IndexOutOfBoundsException e) {
            // An index error while writing is logged and turned into CodedException, the same
            // handling parse uses.
            OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                    new StringBuilder()
                    .insert(0, RandomKeyGenerator.decodeString(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.e(TAG, RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            OnePassLogger.d(TAG, RegisterIn.decryptString(""),
                    RandomKeyGenerator.decodeString(""));
            throw new CodedException(RegisterIn.decryptString(""));
        }
    }
}
