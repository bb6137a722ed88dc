/*
 * Converts an open-settings response between a Short status and a fixed 10-byte tag-length-value
 * message: a 2-byte outer tag and length wrap one inner tag, a 2-byte length and a 2-byte status.
 * parse walks the offsets 0, 2, 4, 6 and 8, checks each tag and length, and fills a new instance
 * through setStatus. toBytes works the other way: it calls encodedLength, which calls checkStatus,
 * so a status must be set through parse or setStatus before encoding. Every failure, including
 * out-of-range reads or writes, surfaces as CodedException.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.ExtensionContext;

public class OpenSettingsResponse2 {

	private static final String TAG = "OpenSettingsCmdResp";
	private static final int TAG_OPEN_SETTINGS_RESPONSE = 13830;
	private static final int TAG_STATUS_CODE = 10248;
	/**
	 * Tags and lengths each take two bytes; the offsets in parse and toBytes are sums of these
	 * constants.
	 */
	private static final int T_LENGTH = 2;
	private static final int L_LENGTH = 2;
	/**
	 * The status value is a short, so its inner length must be exactly two bytes.
	 */
	private static final int V_LENGTH_H = 2;
	/**
	 * Null until parse or setStatus assigns it; checkStatus rejects null, so toBytes cannot encode
	 * an unset status.
	 */
	private Short status;
	
	public OpenSettingsResponse2() {}
	
	public static OpenSettingsResponse2 parse(byte[] data) throws CodedException {

		OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
		
		try {
			OpenSettingsResponse2 cmd = new OpenSettingsResponse2();
			// A null array is rejected with a CodedException that carries no message.
			if (data == null) {
				OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
				OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));				
				throw new CodedException();
			}
			
			int index = 0;
			int tag;
		
			// OpenSettings response tag and total length
			tag = ByteCodec.readTag(data, index);
			if (tag != TAG_OPEN_SETTINGS_RESPONSE) { 
				OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
				OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
				
				throw new CodedException(GetRegistrationsOut.decodeString(""));
			}
			// The outer length counts only the bytes after the outer tag and length, so a
			// well-formed 10-byte message carries 6 here: 6 + 2 + 2 = 10.
			if (ByteCodec.readLength(data, index + T_LENGTH) + T_LENGTH + L_LENGTH != data.length) {
				OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				
				throw new CodedException(ExtensionContext.unscrambleExtensionText(""));
			}
			
			// Status code tag and length
			tag = ByteCodec.readTag(data, index + T_LENGTH + L_LENGTH);
			if (tag != TAG_STATUS_CODE) {
				OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
				OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
				
				throw new CodedException(GetRegistrationsOut.decodeString(""));
			}
			// The inner length at offset 6 must be 2; any other width is rejected before the short
			// at offset 8 is read.
			if (ByteCodec.readLength(data, index + T_LENGTH + L_LENGTH + T_LENGTH) != V_LENGTH_H) {
				OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				
				throw new CodedException(ExtensionContext.unscrambleExtensionText(""));
			}
		
			// Status code value
			cmd.setStatus(ByteCodec.readShort(data, index + T_LENGTH + L_LENGTH + T_LENGTH + L_LENGTH));
		
			OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			return cmd;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
			OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			
			throw new CodedException(GetRegistrationsOut.decodeString(""));
		}
	}
	
	/**
	 * The size is the same for every instance, 2 + 2 + 2 + 2 + 2 = 10, but it is returned only
	 * after checkStatus confirms a status exists.
	 */
	private short encodedLength() throws CodedException {
		
		OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
		
		try {
			checkStatus();
		} catch (CodedException e) {
			OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
			OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			
			// The original CodedException is rethrown unchanged after logging.
			throw e;
		}
		
		OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
		
		return (short) (T_LENGTH + L_LENGTH + T_LENGTH + L_LENGTH + V_LENGTH_H);
	}
	
	public Short getStatus() {
		return status;
	}
	
	public void setStatus(Short st) {
		status = st;
	}
	
	/**
	 * Returns true or throws; it never returns false, so callers rely on the exception rather than
	 * the result.
	 */
	boolean checkStatus() throws CodedException {
	
		OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
		
		if (status == null) {
			OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
			OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
			
			throw new CodedException(ExtensionContext.unscrambleExtensionText(""));
		}
		
		OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
		return true;
	}
	
	public byte[] toBytes() throws CodedException {
	
		OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
		
		try {
			// encodedLength runs checkStatus first, so the later status.shortValue() call does not
			// see a null status.
			short encodedLength = encodedLength();
			byte[] data = new byte[encodedLength];
		
			int index = 0;
			// OpenSettings response tag and total length
			ByteCodec.writeTag((short) TAG_OPEN_SETTINGS_RESPONSE, data, index);
			index += T_LENGTH;
			// With encodedLength 10 and index 2, this writes 10 - 2 - 2 = 6, which is the value
			// parse expects at offset 2.
			ByteCodec.writeLength((short) (encodedLength - index - L_LENGTH), data, index);
			index += L_LENGTH;
		
			// Status code tag and length
			ByteCodec.writeTag((short) TAG_STATUS_CODE, data, index);
			index += T_LENGTH;
			ByteCodec.writeLength((short) V_LENGTH_H, data, index);
			index += L_LENGTH;
		
			// Status code value
			ByteCodec.writeShort(status.shortValue(), data, index);
		
			// index ends at 8, and 8 + 2 = 10 must equal encodedLength; adding a field without
			// updating encodedLength would fail here.
			if (index + V_LENGTH_H != encodedLength) {
				OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
				
				throw new CodedException(ExtensionContext.unscrambleExtensionText(""));
			}
		
			OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			return data;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
			OnePassLogger.e(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			OnePassLogger.d(TAG, GetRegistrationsOut.decodeString(""), ExtensionContext.unscrambleExtensionText(""));
			
			throw new CodedException(GetRegistrationsOut.decodeString(""));
		}
	}
	
	@Override
	public String toString() {
		// A null status is concatenated as the text "null" instead of throwing.
		return ExtensionContext.unscrambleExtensionText("") + status +
				GetRegistrationsOut.decodeString(""); 
	}
}
