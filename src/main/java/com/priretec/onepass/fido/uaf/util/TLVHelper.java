package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * TAG, LEN, DATA <br>
 * TLV structure utility class
 *
 */
public class TLVHelper {

	public TLVHelper() {
	}

	/**
	 * byte array to short
	 * @param data
	 * @param offset
	 * @return
	 * @throws AuthException
	 */
	public static short readShort(byte[] data, int offset) throws AuthException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(data, offset, 2);
			return buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch(Exception e) {
			throw new AuthException(MetadataStatement.xorDecode(""));
		}
	}

	/**
	 * short to byte array
	 * @param value
	 * @param data
	 * @param offset
	 * @throws AuthException
	 */
	public static void writeShort(short value, byte[] data, int offset) throws AuthException {
		byte[] shortBytes = shortToBytes(value);
		try {
			System.arraycopy(shortBytes, 0, data, offset, 2);
		} catch(Exception e) {
			throw new AuthException(MetadataStatement.xorDecode(""));
		}
	}

	/**
	 * byte array to short
	 * @param data
	 * @param offset
	 * @return
	 * @throws AuthException
	 */
	public static short readShortAt(byte[] data, int offset) throws AuthException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(data, offset, 2);
			return buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch(Exception e) {
			throw new AuthException(VerificationMethodDescriptor.decodeXor(""));
		}
	}

	/**
	 * short to byte array
	 * @param value
	 * @param data
	 * @param offset
	 * @throws AuthException
	 */
	public static void writeShortAt(short value, byte[] data, int offset) throws AuthException {
		writeShort(value, data, offset);
	}

	/**
	 * byte array to int
	 * @param data
	 * @return
	 * @throws AuthException
	 */
	public static int readInt(byte[] data) throws AuthException {
		return readIntAt(data, 0);
	}

	/**
	 * byte array to int
	 * @param data
	 * @param offset
	 * @return
	 * @throws AuthException
	 */
	public static int readIntAt(byte[] data, int offset) throws AuthException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(data, offset, 4);
			return buf.order(ByteOrder.LITTLE_ENDIAN).getInt();
		} catch(Exception e) {
			throw new AuthException(VerificationMethodDescriptor.decodeXor(""));
		}
	}

	/**
	 * data[0] to data[1] byte array to short
	 * @param data
	 * @return
	 * @throws AuthException
	 */
	public static short readLeadingShort(byte[] data) throws AuthException {
		return readShort(data, 0);
	}

	/**
	 * byte array to short
	 * @param data
	 * @param offset
	 * @return
	 * @throws AuthException
	 */
	public static short readShortOffset(byte[] data, int offset) throws AuthException {
		try {
			ByteBuffer buf = ByteBuffer.wrap(data, offset, 2);
			return buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch(Exception e) {
			throw new AuthException(MetadataStatement.xorDecode(""));
		}
	}

	/**
	 * int to byte array
	 * @param value
	 * @param data
	 * @param offset
	 * @throws AuthException
	 */
	public static void writeInt(int value, byte[] data, int offset) throws AuthException {
		byte[] intBytes = intToBytes(value);
		try {
			System.arraycopy(intBytes, 0, data, offset, 4);
		} catch(Exception e) {
			throw new AuthException(VerificationMethodDescriptor.decodeXor(""));
		}
	}

	/**
	 * short to byte array
	 * @param value
	 * @param data
	 * @param offset
	 * @throws AuthException
	 */
	public static void writeShortValue(short value, byte[] data, int offset) throws AuthException {
		writeShort(value, data, offset);
	}

	/**
	 * byte array copy
	 * @param src
	 * @param dest
	 * @param offset
	 * @throws AuthException
	 */
	public static void writeBytes(byte[] src, byte[] dest, int offset) throws AuthException {
		try {
			System.arraycopy(src, 0, dest, offset, src.length);
		} catch(Exception e) {
			throw new AuthException(MetadataStatement.xorDecode(""));
		}
	}

	public static byte[] intToBytes(int value) {
		final ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(value);
		return buffer.array();
	}

	public static byte[] shortToBytes(short value) {
		final ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(value);
		return buffer.array();
	}

	/**
	 * Extracts part of the data e.g. preparing TLV for individual byte access.
	 * @param array source byte array
	 * @param offset start position(0~)
	 * @param length Length from start position
	 * @return
	 * @throws AuthException
	 */
	public static byte[] readBytes(byte[] array, int offset, int length) throws AuthException {
		if(length<0) {
			throw new AuthException(MetadataStatement.xorDecode(""));
		}
		if(length==0) {
			return null;
		}
		try {
			byte[] ret = new byte[length];
			System.arraycopy(array, offset, ret, 0, length);
			return ret;
		}catch(Exception e) {
			throw new AuthException(VerificationMethodDescriptor.decodeXor(""));
		}
	}

}
