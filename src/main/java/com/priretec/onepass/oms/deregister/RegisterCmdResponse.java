/*
 * Parses and encodes a tag-length-value response. An outer element tagged 0x3602 wraps a 2-byte
 * status; only when the status equals STATUS_FINISH does it go on to a certificate element, parsed
 * into a SignResponse, and an optional extension element. parse walks the input with a running
 * offset and throws CodedException on any wrong tag, length or size, and on index errors raised
 * while reading. encode works the other way round: computeLength first calls validate and adds up
 * the element sizes, then encode fills an array of exactly that size and checks that the final
 * offset matches. matches compares two responses field by field, and getAppId and getKeyId expose
 * the extension bytes and the key's challenge.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;

import java.util.Arrays;

public class RegisterCmdResponse {
    private final static String TAG = "RegisterCmdResp";
    /**
     * Element tags and the fixed status length; every tag and length field is two bytes, which is
     * why the offset steps by 2 between header fields.
     */
    private static final short T_STATUS = (short) 0x2808;
    private static final short L_STATUS = 2;
    private static final short T_CERTIFICATE = (short) 0x280f;
    private static final short T_EXTENSION_DATA = (short) 0x2801;
    /**
     * Only this status is followed by certificate and extension elements; any other status ends
     * the message after the status value.
     */
    private static final short STATUS_FINISH = 0x0;

    /**
     * Set by parse to the certificate value bytes alone, not the whole response; encode never
     * reads it.
     */
    private byte[] rawResponse;
    private SignResponse publicKey;
    /**
     * Boxed so that validate can tell an unset status (null) from a status of zero.
     */
    private Short status; //2-byte long
    /**
     * Null when no extension element was present, in which case computeLength and encode leave the
     * extension out.
     */
    private byte[] extraData;

    /**
     * Reads in a fixed order: outer header, status, certificate, then optional extension. Example:
     * a finish response with a 32-byte certificate and no extension is 2+2 + 2+2+2 + 2+2+32 = 46
     * bytes, and its outer length field must read 42.
     */
    public static RegisterCmdResponse parse(byte[] bytes) throws CodedException {
        OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
        try {
            RegisterCmdResponse regCmdRes = new RegisterCmdResponse();
            if (bytes == null) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException();
            }

            int offset = 0;
            int curTag = ByteCodec.readTag(bytes, offset);

            offset += 2;
            if (curTag != 0x3602) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException(SignResponse.xorDecode(""));
            }

            // Get TLV Length
            short tlvLength = ByteCodec.readLength(bytes, offset);
            // The outer length counts everything after the 4-byte outer header, so it must equal
            // bytes.length minus 4.
            if ((tlvLength + offset + 2) != bytes.length) {
                OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                throw new CodedException(FidoConstants.xorChars(""));
            }

            offset += 2;
            curTag = ByteCodec.readTag(bytes, offset);

            offset += 2;
            if (curTag != T_STATUS) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException(SignResponse.xorDecode(""));
            }
            // The status element must declare exactly L_STATUS bytes, so the readShort below
            // covers its whole value.
            short statusLength = ByteCodec.readLength(bytes, offset);
            if (statusLength != L_STATUS) {
                OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                throw new CodedException(FidoConstants.xorChars(""));
            }

            offset += 2;
            short status = ByteCodec.readShort(bytes, offset);
            regCmdRes.setStatus(status);
            // Early return leaves publicKey and extraData null, which validate and computeLength
            // accept for a non-finish status; any bytes after the status are not read.
            if (status != STATUS_FINISH) {
                OnePassLogger.w(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars("") + status);
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                return regCmdRes;
            }

            offset += statusLength;

            //for certificate
            curTag = ByteCodec.readTag(bytes, offset);
            offset += 2;
            if (curTag != T_CERTIFICATE) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException(SignResponse.xorDecode(""));
            }
            short certSize = ByteCodec.readLength(bytes, offset);
            offset += 2;
            // The same certificate bytes are parsed into the key and kept as rawResponse; the
            // offset moves by the copied array's actual length.
            byte[] rawRes = ByteArrays.subArray(bytes, offset, certSize);
            SignResponse pubKey = (new TlvParser()).parse(rawRes);
            regCmdRes.setPublicKey(pubKey);
            regCmdRes.setRawResponse(rawRes);
            offset += rawRes.length;

            //for extension data
            if (offset < bytes.length) {
                curTag = ByteCodec.readTag(bytes, offset);
                offset += 2;
                if (curTag != T_EXTENSION_DATA) {
                    OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                    OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                    throw new CodedException(FidoConstants.xorChars(""));
                }

                short extensionSize = ByteCodec.readLength(bytes, offset);
                offset += 2;
                byte[] extraData = ByteCodec.copyBytes(bytes, offset, extensionSize);
                regCmdRes.setExtraData(extraData);
                offset += extensionSize;
            }

            // Rejects input with anything left after the last element, so the bytes consumed must
            // match the array length exactly.
            if (offset != bytes.length) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException(SignResponse.xorDecode(""));
            }

            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            return regCmdRes;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            throw new CodedException(FidoConstants.xorChars(""));
        }
    }

    /**
     * Returns the full message size, outer header included: 10 bytes for outer tag, outer length,
     * status tag, status length and status value; plus 4 and the key's encoded length for the
     * certificate; plus 4 and extraData.length when present. Example: a 32-byte key and 5 extra
     * bytes give 10 + 36 + 9 = 55.
     */
    private short computeLength() throws CodedException {
        OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
        try {
            // Runs first so that publicKey is known to be non-null before its length is read on
            // the finish path.
            validate();
        } catch (CodedException e) {
            OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars("") + e.getMessage());
            OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
            throw e;
        }

        short size = 2 + 2 + 2 + 2 + 2;
        // A non-finish status encodes as header and status only, the same shape parse returns
        // early on.
        if (status != STATUS_FINISH) {
            OnePassLogger.w(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars("") + status);
            OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
            return size;
        }

        size += 2 + 2 + publicKey.getEncodedLength();
        if (extraData != null) {
            size += 2 + 2 + extraData.length;
        }

        OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
        return size;
    }

    public SignResponse getPublicKey() {
        return publicKey;
    }

    public Short getStatus() {
        return status;
    }

    public void setPublicKey(SignResponse publicKey) {
        this.publicKey = publicKey;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public void setRawResponse(byte[] rawResponse) {
        this.rawResponse = rawResponse;
    }

    /**
     * Fails only on a missing status, or on a finish status without a public key. A non-finish
     * status passes with no key, and the method returns true whenever it does not throw.
     */
    boolean validate() throws CodedException {
        OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
        if (status == null) {
            OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
            OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
            throw new CodedException(SignResponse.xorDecode(""));
        } else if (status != STATUS_FINISH) {
            OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode("") + status);
            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
        } else {
            if (publicKey == null) {
                OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                throw new CodedException(FidoConstants.xorChars(""));
            }

            OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
        }

        return true;
    }

    /**
     * Two responses match when their statuses are equal, their keys are both null or the key's own
     * matches accepts the other, and their extraData compares equal through ByteArrayUtil.isEqual;
     * rawResponse is not compared.
     */
    public boolean matches(RegisterCmdResponse other) {
        OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
        if (other == null) {
            OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            return false;
        } else if (!ByteArrayUtil.isEqual(status, other.getStatus())) {
            OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode("") + status);
            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            return false;
        } else {
            // A null key matches only another null key; a non-null key hands the other key to
            // SignResponse.matches even when that key is null.
            if (publicKey == null) {
                if (other.getPublicKey() != null) {
                    OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                    OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                    return false;
                }
            } else if (!publicKey.matches(other.getPublicKey())) {
                OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                return false;
            }

            if (!ByteArrayUtil.isEqual(extraData, other.getExtraData())) {
                OnePassLogger.w(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
                return false;
            }

            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            return true;
        }
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte[] encode() throws CodedException {
        OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));

        try {
            // The size includes the 4-byte outer header, so the array holds the whole message and
            // the outer length written below is lengthForValue - 4, the same relation parse
            // checks.
            short lengthForValue = computeLength();

            int offset = 0;
            byte[] encodedRes = new byte[lengthForValue];

            ByteCodec.writeTag((short) 0x3602, encodedRes, offset);
            offset += 2;

            ByteCodec.writeLength((short) (lengthForValue - 4), encodedRes, offset);
            offset += 2;

            ByteCodec.writeTag(T_STATUS, encodedRes, offset);
            offset += 2;

            ByteCodec.writeLength((short) 2, encodedRes, offset);  // 2 bytes
            offset += 2;

            ByteCodec.writeShort(this.status, encodedRes, offset);
            offset += 2;

            // For a non-finish status the array was sized to 10 bytes, so it is already full here.
            if (this.status != STATUS_FINISH) {
                OnePassLogger.w(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars("") + status);
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                return encodedRes;
            }

            // The certificate is written from toBytes, while the array was sized from
            // getEncodedLength; the offset check after the last element catches a result that
            // falls short of the computed size.
            byte[] rawPublicKey = publicKey.toBytes();
            ByteCodec.writeTag(T_CERTIFICATE, encodedRes, offset);
            offset += 2;

            ByteCodec.writeLength((short) rawPublicKey.length, encodedRes, offset);
            offset += 2;

            ByteCodec.writeBytes(rawPublicKey, encodedRes, offset);
            offset += rawPublicKey.length;

            if (extraData != null) {
                ByteCodec.writeTag(T_EXTENSION_DATA, encodedRes, offset);
                offset += 2;

                ByteCodec.writeLength((short) extraData.length, encodedRes, offset);
                offset += 2;

                ByteCodec.writeBytes(extraData, encodedRes, offset);
                offset += extraData.length;
            }

            // Guards the agreement between computeLength and the bytes written, so a short or
            // padded message is never returned.
            if (offset != lengthForValue) {
                OnePassLogger.e(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                OnePassLogger.d(TAG, SignResponse.xorDecode(""), FidoConstants.xorChars(""));
                throw new CodedException(SignResponse.xorDecode(""));
            }

            return encodedRes;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            OnePassLogger.d(TAG, FidoConstants.xorChars(""), SignResponse.xorDecode(""));
            throw new CodedException(FidoConstants.xorChars(""));
        }
    }

    public byte[] getRawResponse() {
        return rawResponse;
    }

    @Override
    public String toString() {
        // Shows status, key, extra data and rawResponse, with the two byte arrays printed as
        // number lists.
        return FidoConstants.xorChars("") +
                status + SignResponse.xorDecode("") + publicKey +
                FidoConstants.xorChars("") + Arrays.toString(extraData) +
                SignResponse.xorDecode("") + Arrays.toString(rawResponse) + FidoConstants.xorChars("");
    }

    // Names the register handler uses: the wrapped key handle travels in the extra data, the key ID is the assertion's challenge
    public byte[] getAppId() {
        // Returns the same array as getExtraData, so changes to it show up in this object.
        return extraData;
    }

    public byte[] getKeyId() {
        // Null when no key was parsed, as after a non-finish status.
        return publicKey == null ? null : publicKey.getChallenge();
    }
}
