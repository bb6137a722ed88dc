/*
 * Handles a deregistration request for one authenticator key. The request bytes are parsed into a
 * DeregisterCommand, and the authenticator is looked up by the command's mode byte. The stored key
 * record is then looked up by that authenticator's AAID and the command's main data, and it is
 * deleted only when the command's trailer equals the stored blob. Outcomes are returned as encoded
 * DeregisterResponse2 bytes whose handle carries a status code, mostly built through encodeStatus.
 * deregisterWithTee first removes the key from a supplied TEE under the same matching rules, then
 * runs the full deregister path on the same request.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.authdb.TokenBlobHolder;
import com.priretec.onepass.oms.deregister.DeregisterCommand;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;

import java.util.Arrays;

public class AuthDeregister {

    private static final String TAG = "Auth_Deregister";

    // Decodes an obfuscated string by XOR-ing its characters from the end with alternating keys
    public static String decodeString(String s) {
        // Walks from the last index down two at a time: the character at the current index is
        // XORed with 0xb and the one before it with 0x41. For length 3, index 2 gets 0xb, index 1
        // gets 0x41 and index 0 gets 0xb, so the key used depends on distance from the end, not
        // from the start.
        int length = s.length();
        char[] chars = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char charAt = s.charAt(index);
            int next = index - 1;
            chars[index] = (char)(charAt ^ 0xb);
            // For odd lengths the loop stops here, after index 0 has taken 0xb. For even lengths
            // it ends at the while check, after index 0 has taken 0x41.
            if (next < 0) {
                break;
            }
            index = next - 1;
            chars[next] = (char)(s.charAt(next) ^ 0x41);
        }

        return new String(chars);
    }

    /**
     * Builds a DeregisterResponse2 whose handle is the given status code and returns its encoded
     * bytes. If encoding throws CodedException, the error is logged and null is returned, and
     * callers pass that null straight back to their own caller.
     */
    private static byte[] encodeStatus(short handle) {
        OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
        OnePassLogger.i(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(handle).toString());
        DeregisterResponse2 response = new DeregisterResponse2();
        response.setHandle(Short.valueOf(handle));
        byte[] encoded;
        try {
            encoded = response.toBytes();
        } catch (CodedException e) {
            OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(e.getMessage()).toString());
            encoded = null;
        }

        OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
        return encoded;
    }

    /**
     * The handle in the returned bytes is 0 when the key record was deleted and 2 when the stored
     * blob differs from the command trailer. It is 1 for a parse error, an unknown authenticator,
     * a missing key record or a delete that reports false.
     */
    public byte[] deregister(Context context, byte[] request) {
        OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), ByteCodec.decodeString(""));
        OnePassLogger.i(TAG, RandomKeyGenerator.decodeString(""), new StringBuilder().insert(0, ByteCodec.decodeString("")).append(ByteArrays.toHexString(request)).toString());
        DeregisterCommand command;
        try {
            // A malformed request never reaches the database; it is answered at once with status
            // 1.
            command = DeregisterCommand.parse(request);
        } catch (CodedException e) {
            byte[] failure = encodeStatus((short)1);
            OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""), new StringBuilder().insert(0, ByteCodec.decodeString("")).append(ByteArrays.toHexString(failure)).toString());
            OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""), new StringBuilder().insert(0, ByteCodec.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, RandomKeyGenerator.decodeString(""), ByteCodec.decodeString(""));
            return failure;
        }

        AuthDBHelper dbHelper = AuthDBHelper.getInstance(context);
        // The command's mode byte serves as the authenticator index for the database lookup.
        RegistrationDataHolder authenticator = dbHelper.findAuthenticatorByIndex(command.getMode().byteValue());
        byte[] response;
        if(authenticator == null) {
            response = encodeStatus((short)1);
            OnePassLogger.e(TAG, RandomKeyGenerator.decodeString(""), new StringBuilder().insert(0, ByteCodec.decodeString("")).append(command.getMode()).append(RandomKeyGenerator.decodeString("")).append(ByteArrays.toHexString(response)).toString());
        } else {
            TokenBlobHolder keyInfo = dbHelper.findKeyInfo(authenticator.getAaid(), command.getMainData());
            String message;
            StringBuilder builder;
            if(keyInfo == null) {
                response = encodeStatus((short)1);
                message = ByteCodec.decodeString("");
                builder = new StringBuilder().insert(0, RandomKeyGenerator.decodeString(""));
                OnePassLogger.e(TAG, message, builder.append(ByteArrays.toHexString(response)).toString());
            } else if(!Arrays.equals(command.getTrailer(), keyInfo.getBlob())) {
                response = encodeStatus((short)2);
                message = ByteCodec.decodeString("");
                builder = new StringBuilder().insert(0, RandomKeyGenerator.decodeString(""));
                OnePassLogger.e(TAG, message, builder.append(ByteArrays.toHexString(response)).toString());
            } else if(dbHelper.deleteKeyInfo(authenticator.getAaid(), command.getMainData())) {
                int index = 0;

                // Keys of authenticators kept in the TEE are removed from the key chain too
                while(true) {
                    // The loop stops at the first entry of ASMConst.aaidsInTee whose bytes equal
                    // the authenticator's AAID. So FingerKeyChain.removeKey runs at most once, and
                    // not at all for other authenticators.
                    if(index >= ASMConst.aaidsInTee.length) {
                        break;
                    }

                    if(Arrays.equals(authenticator.getAaid(), ASMConst.aaidsInTee[index].getBytes())) {
                        (new FingerKeyChain()).removeKey(command.getMainData());
                        break;
                    }

                    ++index;
                }

                // initConfig is called only when this deletion left no key records, because the &&
                // skips it while any records remain. If it returns false, a status-1 response is
                // built and logged, yet execution continues and the status-0 response below is
                // still returned.
                if(dbHelper.countKeyInfos() == 0 && !dbHelper.initConfig(authenticator.getAaid())) {
                    byte[] failure = encodeStatus((short)1);
                    OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(ByteArrays.toHexString(failure)).toString());
                }

                // Status 0 is encoded directly here. If that encoding throws, a status-1 response
                // from encodeStatus is returned in its place.
                DeregisterResponse2 success = new DeregisterResponse2();
                success.setHandle(Short.valueOf((short)0));

                try {
                    response = success.toBytes();
                } catch (CodedException e) {
                    byte[] failure = encodeStatus((short)1);
                    OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(ByteArrays.toHexString(failure)).toString());
                    OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(e.getMessage()).toString());
                    OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
                    return failure;
                }

                OnePassLogger.i(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(ByteArrays.toHexString(response)).toString());
            } else {
                response = encodeStatus((short)1);
                message = ByteCodec.decodeString("");
                builder = new StringBuilder().insert(0, RandomKeyGenerator.decodeString(""));
                OnePassLogger.e(TAG, message, builder.append(ByteArrays.toHexString(response)).toString());
            }
        }

        OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
        return response;
    }

    /**
     * Repeats the parse and both lookups of deregister. When the key record exists and its blob
     * equals the trailer, the key is removed from the given TEE before any database change. The
     * unchanged request then goes to deregister, which parses and looks up again, performs the
     * deletion and builds the response. A parse failure here returns status 1 without calling
     * deregister.
     */
    public byte[] deregisterWithTee(Context context, byte[] request, TEE tee) {
        OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));

        DeregisterCommand command;
        try {
            command = DeregisterCommand.parse(request);
        } catch (CodedException e) {
            byte[] failure = encodeStatus((short)1);
            OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(ByteArrays.toHexString(failure)).toString());
            OnePassLogger.e(TAG, ByteCodec.decodeString(""), new StringBuilder().insert(0, RandomKeyGenerator.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
            return failure;
        }

        AuthDBHelper dbHelper = AuthDBHelper.getInstance(context);
        RegistrationDataHolder authenticator = dbHelper.findAuthenticatorByIndex(command.getMode().byteValue());
        if(authenticator != null) {
            TokenBlobHolder keyInfo = dbHelper.findKeyInfo(authenticator.getAaid(), command.getMainData());
            if(keyInfo != null && Arrays.equals(command.getTrailer(), keyInfo.getBlob())) {
                tee.removeKey(command.getMainData());
            }
        }
        OnePassLogger.d(TAG, ByteCodec.decodeString(""), RandomKeyGenerator.decodeString(""));
        return this.deregister(context, request);
    }
}
