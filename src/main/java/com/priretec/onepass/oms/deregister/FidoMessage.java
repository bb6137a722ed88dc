/*
 * Converts a tagged binary record to and from a plain object: a 2-byte tag that must equal 0x280B,
 * a 2-byte length, 13 bytes of fixed fields (timestamp, counter, then five single bytes), and zero
 * or more 6-byte entries of three shorts each. parse checks the tag and that the length leaves a
 * whole number of entries, while toBytes sizes its buffer from computeLength, so both follow the
 * same layout. Both map IndexOutOfBoundsException to CodedException.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.api.OMSManager;

import java.util.Arrays;

public class FidoMessage {

	private byte flags;
	private byte status;
	private byte level;
	private byte kind;
	private byte mode;
	private int counter;
	private int timestamp;
	private ShortTriple[] entries;

	public static FidoMessage parse(byte[] raw) throws CodedException {

		try {
			FidoMessage message = new FidoMessage();

			if (raw == null)
				throw new CodedException();

			// The tag is checked before any other field is read, so a wrong tag fails even when
			// the rest is well formed.
			if (ByteCodec.readUnsignedShort(raw, 0) != 0x280B)
				throw new CodedException();

			// length counts only the body after this 4-byte header. Entries are read only up to 4
			// + length, so any trailing bytes in raw are ignored.
			short length = ByteCodec.readShort(raw, 2);

			message.setTimestamp(ByteCodec.readInt(raw, 4));
			message.setCounter(ByteCodec.readInt(raw, 8));
			message.setMode(raw[12]);
			message.setKind(raw[13]);
			message.setLevel(raw[14]);
			message.setStatus(raw[15]);
			message.setFlags(raw[16]);

			int bodySize = 0;
			bodySize += 4; // timestamp
			bodySize += 4; // counter
			bodySize += 1; // mode
			bodySize += 1; // kind
			bodySize += 1; // level
			bodySize += 1; // status
			bodySize += 1; // flags

			// entries follow the tag and length header and the fixed fields
			int offset = 4 + bodySize;

			// A length of exactly 13 means no entries, stored as null rather than an empty array;
			// toBytes and computeLength treat null as zero entries.
			if (length == bodySize) {
				message.setEntries(null);
			} else {

				// Example: length 25 leaves 12 bytes, 12 % 6 is 0, so count is 2 and entries start
				// at offsets 17 and 23, ending at byte 28. Length 20 leaves 7 and is rejected, as
				// is any length below 13, including a negative short.
				if (length < bodySize || (length - bodySize) % 6 != 0)
					throw new CodedException();

				int count = (length - bodySize) / 6;

				ShortTriple[] entries = new ShortTriple[count];

				for (int i = 0; i < count; i++) {
					ShortTriple dimEntry = new ShortTriple();
					Short obj = null;

					obj = ByteCodec.readShortValue(raw, offset);
					offset += 2;
					dimEntry.setFirstValue(obj.shortValue());

					obj = ByteCodec.readShortValue(raw, offset);
					offset += 2;
					dimEntry.setSecondValue(obj.shortValue());

					obj = ByteCodec.readShortValue(raw, offset);
					offset += 2;
					dimEntry.setThirdValue(obj.shortValue());

					entries[i] = dimEntry;
				}

				message.setEntries(entries);
			}

			return message;
		} catch (IndexOutOfBoundsException e) {
			throw new CodedException();
		}
	}

	public byte[] toBytes() throws CodedException {

		try {

			byte[] raw = null;
			// The buffer is length + 4 so the header fits; with two entries computeLength gives 25
			// and the array holds 29 bytes.
			final int length = computeLength();

			raw = new byte[length + 4];

			ByteCodec.writeTag((short) 0x280B, raw, 0);
			// The length is cast to short, so the body must stay at or below 32767 bytes, which
			// allows at most 5459 entries.
			ByteCodec.writeLength((short) length, raw, 2);

			int offset = 4;

			ByteCodec.writeInt(timestamp, raw, offset);

			offset += 4;

			ByteCodec.writeInt(counter, raw, offset);

			offset += 4;

			raw[offset] = mode;

			offset += 1;

			raw[offset] = kind;

			offset += 1;

			raw[offset] = level;

			offset += 1;

			raw[offset] = status;

			offset += 1;

			raw[offset] = flags;

			offset += 1;

			// Without entries, the 17 bytes written so far are the whole record.
			if (entries == null)
				return raw;

			for (int i = 0; i < entries.length; i++) {

				ByteCodec.writeShort(entries[i].getFirstValue(), raw, offset);

				offset += 2;

				ByteCodec.writeShort(entries[i].getSecondValue(), raw, offset);

				offset += 2;

				ByteCodec.writeShort(entries[i].getThirdValue(), raw, offset);

				offset += 2;

			}

			return raw;
		} catch (IndexOutOfBoundsException e) {
			throw new CodedException();
		}
	}

	/**
	 * Returns the body size only, 13 plus 6 per entry, excluding the 4-byte header; it must match
	 * the field order written by toBytes and read by parse.
	 */
	int computeLength() {

		int ret = 0;

		ret += 4; // timestamp
		ret += 4; // counter
		ret += 1; // mode
		ret += 1; // kind
		ret += 1; // level
		ret += 1; // status
		ret += 1; // flags

		if (entries == null) {
			return ret;
		}

		ret += entries.length * 6;

		return ret;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getKind() {
		return kind;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public byte getLevel() {
		return level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public ShortTriple[] getEntries() {
		return entries;
	}

	public void setEntries(ShortTriple[] entries) {
		this.entries = entries;
	}

	@Override
	public String toString() {
		// Joins every field with separator text decoded by two helpers in turn; entries print
		// through Arrays.toString, which gives "null" when there are none.
		return StringDecoder.decodeString("") + timestamp + OMSManager.decodeString("")
				+ counter + StringDecoder.decodeString("")
				+ mode + OMSManager.decodeString("")
				+ kind + StringDecoder.decodeString("")
				+ level + OMSManager.decodeString("")
				+ status + StringDecoder.decodeString("")
				+ flags + OMSManager.decodeString("")
				+ Arrays.toString(entries) + StringDecoder.decodeString("");
	}

}
