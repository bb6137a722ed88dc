package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.common2.CodedException;

import java.util.ArrayList;

/**
 * GetInfo command response (TLV): status code, then on success the API version and one
 * authenticator record per authenticator.
 */
public class GetInfoResponse2 {

	private static final int TAG_GET_INFO_RESPONSE = 0x3601;
	private static final int TAG_STATUS_CODE = 0x2808;
	private static final int TAG_API_VERSION = 0x2802;
	private static final int TAG_AUTHENTICATOR_INFO = 0x3811;
	private static final int T_LENGTH = 2;
	private static final int L_LENGTH = 2;

	private Short status;
	private Byte version;
	private RegistrationRecord[] records;

	public GetInfoResponse2() {}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public void setVersion(Byte version) {
		this.version = version;
	}

	public void setRecords(RegistrationRecord[] records) {
		this.records = records;
	}

	public byte[] toBytes() throws CodedException {
		if (status == null) {
			throw new CodedException(1);
		}
		ArrayList<byte[]> encodedRecords = new ArrayList<byte[]>();
		// Body of the outer element, without its own tag and length. The status element is 2+2+2 =
		// 6 bytes. On success the version element adds 2+2+1 = 5, then the record bytes, so a
		// success with no records gives 11.
		int length = T_LENGTH + L_LENGTH + 2;
		// On a non-zero status, version and records are neither checked nor written.
		if (status == 0) {
			if (version == null) {
				throw new CodedException(1);
			}
			length += T_LENGTH + L_LENGTH + 1;
			if (records != null) {
				for (RegistrationRecord record : records) {
					// The bytes are copied as they are, with no header added. For parse to find
					// them again, encode must start with the TAG_AUTHENTICATOR_INFO tag and
					// length.
					byte[] encoded = record.encode();
					encodedRecords.add(encoded);
					length += encoded.length;
				}
			}
		}
		// The outer tag and length come on top of the body: 11 + 4 = 15 bytes for the example
		// above.
		byte[] bytes = new byte[T_LENGTH + L_LENGTH + length];
		int offset = 0;
		ByteCodec.writeTag((short) TAG_GET_INFO_RESPONSE, bytes, offset);
		ByteCodec.writeLength((short) length, bytes, offset + T_LENGTH);
		offset += T_LENGTH + L_LENGTH;
		ByteCodec.writeTag((short) TAG_STATUS_CODE, bytes, offset);
		ByteCodec.writeLength((short) 2, bytes, offset + T_LENGTH);
		ByteCodec.writeShort(status, bytes, offset + T_LENGTH + L_LENGTH);
		offset += T_LENGTH + L_LENGTH + 2;
		if (status == 0) {
			ByteCodec.writeTag((short) TAG_API_VERSION, bytes, offset);
			ByteCodec.writeLength((short) 1, bytes, offset + T_LENGTH);
			bytes[offset + T_LENGTH + L_LENGTH] = version;
			offset += T_LENGTH + L_LENGTH + 1;
			for (byte[] encoded : encodedRecords) {
				ByteCodec.writeBytes(encoded, bytes, offset);
				offset += encoded.length;
			}
		}
		return bytes;
	}

	public static GetInfoResponse2 parse(byte[] data) throws CodedException {
		if (data == null || data.length < T_LENGTH + L_LENGTH) {
			throw new CodedException(1);
		}
		try {
			GetInfoResponse2 resp = new GetInfoResponse2();
			// The declared length must cover exactly the rest of data. Both trailing and missing
			// bytes are refused.
			if (ByteCodec.readTag(data, 0) != TAG_GET_INFO_RESPONSE
					|| ByteCodec.readLength(data, T_LENGTH) + T_LENGTH + L_LENGTH != data.length) {
				throw new CodedException(1);
			}
			int offset = T_LENGTH + L_LENGTH;
			if (ByteCodec.readTag(data, offset) != TAG_STATUS_CODE || ByteCodec.readLength(data, offset + T_LENGTH) != 2) {
				throw new CodedException(1);
			}
			resp.setStatus(ByteCodec.readShort(data, offset + T_LENGTH + L_LENGTH));
			offset += T_LENGTH + L_LENGTH + 2;
			ArrayList<RegistrationRecord> list = new ArrayList<RegistrationRecord>();
			// Elements with other tags are skipped by their length, so they may appear in any
			// order after the status.
			while (offset < data.length) {
				int tag = ByteCodec.readTag(data, offset);
				int length = ByteCodec.readLength(data, offset + T_LENGTH);
				if (tag == TAG_API_VERSION) {
					// Only the first value byte is read, whatever length the element declares.
					resp.setVersion(data[offset + T_LENGTH + L_LENGTH]);
				} else if (tag == TAG_AUTHENTICATOR_INFO) {
					// The slice keeps the element's tag and length, so RegistrationRecord.parse
					// gets a whole element.
					list.add(RegistrationRecord.parse(ByteCodec.copySlice(data, offset, T_LENGTH + L_LENGTH + length)));
				}
				offset += T_LENGTH + L_LENGTH + length;
			}
			// With no records found, records stays null rather than an empty array.
			if (!list.isEmpty()) {
				resp.setRecords(list.toArray(new RegistrationRecord[0]));
			}
			return resp;
		} catch (IndexOutOfBoundsException e) {
			// Reading past the end of data is reported with the same code as every other format
			// error.
			throw new CodedException(1, e.getMessage());
		}
	}
}
