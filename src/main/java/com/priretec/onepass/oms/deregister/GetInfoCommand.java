/*
 * Builds and checks the fixed four-byte GetInfo message. buildRequest writes a two-byte tag
 * followed by a zero length field, and isValidResponse accepts a response only if it has exactly
 * that shape. Both methods are static and keep no state, so they can be called in any order.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.command.RegisterIn;

/**
 * GetInfo command.
 */
public class GetInfoCommand {

    private static final String TAG = "GetInfoCmd";

    /**
     * Either returns true or throws CodedException; it never returns false, so callers can treat a
     * normal return as success.
     */
    public static boolean isValidResponse(final byte[] response) throws CodedException {
        OnePassLogger.d(TAG, RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        // The size check runs first so that the reads at offsets 0 and 2 stay inside the array. A
        // null response fails here with NullPointerException rather than CodedException.
        if (response.length != 4) {
            OnePassLogger.e(TAG, RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            OnePassLogger.d(TAG, RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            throw new CodedException(RegisterIn.decryptString(""));
        }

        try {
            // Check the command tag
            final int opcode = ByteCodec.readShort(response, 0);
            // 13313 is 0x3401, the tag buildRequest writes, so the response must carry the
            // request's tag.
            if (opcode != 13313) {
                OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
                OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
                throw new CodedException(DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            }

            // The length field must be zero, so any response with a body is rejected.
            final int reserved = ByteCodec.readLength(response, 2);
            if (reserved != 0) {
                OnePassLogger.e(TAG, RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
                OnePassLogger.d(TAG, RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
                throw new CodedException(RegisterIn.decryptString(""));
            }
        } catch (CodedException e) {
            // Only CodedException is caught here; it is logged and rethrown unchanged.
            OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), (new StringBuilder()).insert(0, RegisterIn.decryptString("")).append(e.getMessage()).toString());
            OnePassLogger.e(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
            OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
            throw e;
        }

        return true;
    }

    public static byte[] buildRequest() throws CodedException {
        OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
        int byteArrayIndex = 0;
        // Four bytes: the tag at index 0 and the length at index 2, with no body.
        byte[] command = new byte[4];
        ByteCodec.writeTag((short) 0x3401, command, byteArrayIndex);

        // A length of 0 marks an empty body, matching the reserved check in isValidResponse.
        ByteCodec.writeShort((short) 0, command, byteArrayIndex + 2);
        OnePassLogger.d(TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
        return command;
    }
}
