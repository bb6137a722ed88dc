/*
 * Converts a user name byte array and a key byte array to and from nested tag-length-value bytes.
 * Every header is a two-byte tag followed by a two-byte length. An outer tag 14338 wraps a 10246
 * entry holding the user name and then a 10241 entry holding the key. parse reads the input with a
 * running offset, checking each tag and length and rejecting leftover bytes. encode sizes its
 * buffer through encodedLength, which runs validate first, so both arrays must be set before
 * encoding.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;

import java.util.Arrays;

/**
 * Holds references to the arrays it is given and hands the same references back from its getters
 * and setters.
 */
public class UserNameKeyHandle {
	private static final String TAG = "UserNameKeyHandle";
	
	private static final String EMPTY_TAG = "";
	
	public UserNameKeyHandle(byte[] userName, byte[] key){
		this.userName = userName;
		this.key = key;
	}
	
	/**
	 * Fills a new handle by reading the fields in a fixed order: outer tag, outer length, user
	 * name entry, key entry. Any mismatch throws CodedException, so a returned handle has a
	 * non-null user name and key.
	 */
	public static UserNameKeyHandle parse(byte[] data) throws CodedException{
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		try {
			UserNameKeyHandle r = new UserNameKeyHandle();	
			int offset = 0;
			
			if (data == null) {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				throw new CodedException();
			}			
			
			// The outer tag is checked before anything else is read, so data of an unexpected type
			// is rejected at once.
			if (ByteCodec.readTag(data, offset) != 14338) {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				throw new CodedException(ASMAccessDlgHelper.decodeString(""));
			}
			offset += 2;
			
			// The outer length counts every byte after the outer four-byte header. For a 3-byte
			// user name and a 5-byte key, the data is 20 bytes long and the outer length is 16, so
			// 16 + 4 = 20 passes.
			if (((ByteCodec.readLength(data, offset)) + 4) != data.length) {
				OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
				OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
				throw new CodedException(ErrorMessages.decodeString(""));
			}
			offset += 2;
			
			if (ByteCodec.readTag(data, offset) != 10246) {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				throw new CodedException(ASMAccessDlgHelper.decodeString(""));
			}
			offset += 2;
			// The inner length field gives the size of the user name that follows. The user name
			// can be zero bytes long.
			int valueLength = ByteCodec.readLength(data, offset);
			offset += 2;
			
			r.setUserName(ByteCodec.subArray(data, offset, valueLength));
			offset += valueLength;
			
			if(ByteCodec.readTag(data, offset) != 10241){ 
				OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
				OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
				throw new CodedException(ErrorMessages.decodeString(""));
			}
			offset += 2;
			int keyLength = ByteCodec.readLength(data, offset);
			offset += 2;
			
			r.setKey(ByteCodec.subArray(data, offset, keyLength));
			offset += keyLength;
			
			// Inner lengths can add up to less than the outer length even after the outer length
			// has matched the array size. This check rejects those extra bytes after the key.
			if(offset != data.length){
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				throw new CodedException(ASMAccessDlgHelper.decodeString(""));
			}
			
			return r;
		} catch (IndexOutOfBoundsException e) {
			// An IndexOutOfBoundsException thrown by any read above, such as from an inner length
			// larger than the bytes left, is logged and turned into a CodedException. Callers
			// therefore only need to handle CodedException.
			OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString("") + e.getMessage());
			OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			throw new CodedException(ErrorMessages.decodeString(""));
		}	
	}
	
	/**
	 * Computes the exact buffer size encode needs. It calls validate first so that null arrays
	 * raise CodedException here rather than a NullPointerException when their lengths are read.
	 */
	short encodedLength() throws CodedException{
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		try {
			validate();
		} catch (CodedException e) {
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
			throw e;
		}
		
		short length = 0;
		
		length += 4;	// tag + byte count
		// Each inner entry costs its data plus its own four-byte header. A 3-byte user name adds 7
		// and a 5-byte key adds 9, which with the outer header gives 20.
		length += userName.length + 4; 
		length += key.length + 4;
		
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		return length;
	}
	
	public void setUserName(byte[] userName) {
		this.userName = userName;
	}
	
	/**
	 * Never returns false. It either returns true or throws for the first null field it finds,
	 * checking the user name before the key.
	 */
	boolean validate() throws CodedException {
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		
		if(userName == null){
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
			throw new CodedException(ASMAccessDlgHelper.decodeString(""));
		}
		
		if(key == null){
			OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			throw new CodedException(ErrorMessages.decodeString(""));
		}
		
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		return true;
	}
	
	/**
	 * Two handles match only when both the user name and the key compare equal. A null target
	 * never matches.
	 */
	public boolean matches(UserNameKeyHandle compareTarget) {
		if(compareTarget == null){
			return false;
		}
		
		if( ByteArrayUtil.isEqual(userName, compareTarget.getUserName()) == false ){
			return false;
		}
		
		if( ByteArrayUtil.isEqual(key, compareTarget.getKey()) == false ){
			return false;
		}
		
		return true;
	}
	
	public byte[] getUserName() {
		return userName;
	}
	
	/**
	 * Used by parse, which fills the fields through the setters.
	 */
	public UserNameKeyHandle(){;}
	
	public void setKey(byte[] key) {
		this.key = key;
	}
	
	public byte[] getKey() {
		return key;
	}

	public byte[] encode() throws CodedException {
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
		try{
			int offset = 0;
			byte[] r = new byte[encodedLength()];
			
			ByteCodec.writeTag((short) 14338, r, offset);
			offset += 2;
			
			// Writes the outer length as the buffer size minus the outer header. This is the value
			// parse checks by adding 4 back.
			ByteCodec.writeLength((short)(r.length - 4), r, offset);
			offset += 2;
			
			ByteCodec.writeTag((short) 10246, r, offset);
			offset += 2;
			
			ByteCodec.writeLength((short)userName.length, r, offset);
			offset += 2;
		
			ByteCodec.copyInto(userName, r, offset);
			offset += userName.length;
			
			ByteCodec.writeTag((short) 10241, r, offset);
			offset += 2;
			
			ByteCodec.writeLength((short)key.length, r, offset);
			offset += 2;
			
			ByteCodec.copyInto(key, r, offset);
			offset += key.length;
			
			// Confirms that the layout written above used exactly as many bytes as encodedLength
			// reserved.
			if(offset != r.length){
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), ErrorMessages.decodeString(""));
				throw new CodedException(ASMAccessDlgHelper.decodeString(""));
			}
			
			OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));			
			return r;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			OnePassLogger.d(TAG, ErrorMessages.decodeString(""), ASMAccessDlgHelper.decodeString(""));
			throw new CodedException(ErrorMessages.decodeString(""));
		}	
	}

	@Override
	public String toString(){
		String message;
		// Prints the raw bytes of both arrays in Arrays.toString form.
		message = ErrorMessages.decodeString("") + Arrays.toString(userName) + ASMAccessDlgHelper.decodeString("") + Arrays.toString(key) + ErrorMessages.decodeString("");
		return message;
	}	

	private byte[] userName;
	private byte[] key;	
}
