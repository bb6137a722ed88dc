/*
 * Parses and builds a tag-length-value response made of an outer header, a status element and,
 * only when the status is zero, either a run of UserNameKeyHandle elements or one signature
 * element. The parse method walks the input with a running offset, checking each tag and length,
 * and fills a new instance through its setters. The encode method goes the other way: totalLength
 * sizes the buffer after validate checks that the state is consistent, then headers and payload
 * are written at fixed offsets. The measure method computes its own size independently, matches
 * compares two instances, and every step logs through OnePassLogger.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.SignRequest;
import com.priretec.onepass.fido.tlv.TlvParser2;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.auth.AuthDeregister;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 서명 명령 응답을 처리하는 클래스.
 */
public class SignCmdResp {

	/**
	 * Passed to every decodeString call that supplies log and exception text.
	 */
	private static final String empty = "";
	private SignRequest signature;
	/**
	 * Boxed so that null means no status has been set yet, which validate rejects.
	 */
	private Short status;
	/**
	 * Only parse sets this, to the signature element's body without its 4-byte header.
	 */
	private byte[] raw;
	/**
	 * When the status is zero, exactly one of items and signature may be set, as validate
	 * enforces.
	 */
	private UserNameKeyHandle[] items;

	/**
	 * 응답을 파싱한다.
	 * @param b 파싱할 응답 데이터
	 * @return 파싱한 서명 명령 응답 객체
	 * @throws CodedException 응답을 파싱하는 도중 오류가 발생했을 경우
	 */
	static public SignCmdResp parse(byte[] b) throws CodedException {
		// Layout read here: outer tag and length at 0, status tag at 4, its length at 6, the
		// 2-byte status at 8, and the payload from 10. Any read past the end becomes a
		// CodedException in the catch below.
		OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
		try {
			SignCmdResp resp = new SignCmdResp();
			int offset = 0;

			if(b == null) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				throw new CodedException();
			}

			if(!(ByteCodec.readTag(b, offset) == 13827)) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				throw new CodedException(AuthDeregister.decodeString(empty));
			}
			offset += 2;
			short sc = ByteCodec.readLength(b, offset);

			// The outer length counts everything after the 4-byte outer header, so a 44-byte input
			// must declare 40.
			if(!(4 + sc == b.length)) {
				OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				throw new CodedException(ErrorMessages.decodeString(empty));
			}
			offset += 2;

			if(!(ByteCodec.readTag(b, offset) == 10248)) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				throw new CodedException(AuthDeregister.decodeString(empty));
			}
			offset += 2;
			short auth_sc = ByteCodec.readLength(b, offset);

			// The status element must carry exactly 2 bytes, which is the status value read next.
			if(!(auth_sc == 2)) {
				OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				throw new CodedException(ErrorMessages.decodeString(empty));
			}
			offset += 2;
			short s = ByteCodec.readStatus(b, offset);
			resp.setStatus(s);
			offset += 2;

			// A non-zero status ends parsing here with no payload, and any trailing bytes go
			// unchecked.
			if(s != 0) {
				OnePassLogger.w("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty)+s);
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				return resp;
			}

			switch(ByteCodec.readTag(b, offset)) {
				// Each element is passed to UserNameKeyHandle.parse with its own 4-byte header;
				// for example, a declared length of 20 at offset 10 takes bytes 10 to 33 and moves
				// the offset to 34. The loop stops at the end of the input or at the first
				// different tag.
				case 14338:{
					ArrayList<UserNameKeyHandle> al = new ArrayList<UserNameKeyHandle>();
					do {
						short u_sc = ByteCodec.readLength(b, offset+2);
						byte[] u = ByteArrays.subArray(b, offset, u_sc + 4);
						UserNameKeyHandle user = UserNameKeyHandle.parse(u);
						al.add(user);
						offset += u_sc + 4;
					} while(offset != b.length && ByteCodec.readTag(b, offset) == 14338);
					resp.setItems(al.toArray(new UserNameKeyHandle[0]));
					break;
				}
				// Only the body after the 4-byte header goes to TlvParser2, and the same bytes are
				// kept as raw.
				case 10255:{
					short as_sc = ByteCodec.readLength(b, offset+2);
					byte[] a_s = ByteArrays.subArray(b, offset+4, as_sc);
					resp.setSignature(new TlvParser2().parse(a_s));
					resp.setRaw(a_s);
					offset += a_s.length + 4;
					break;
				}
				default: {
					OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
					OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
					throw new CodedException(AuthDeregister.decodeString(empty));
				}
			}

			// Rejects input with bytes left over after the single payload, such as a second
			// signature element or an item placed after a signature.
			if(offset != b.length) {
				OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				throw new CodedException(ErrorMessages.decodeString(empty));
			}

			OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
			return resp;
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty)+e.getMessage());
			OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
			OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
			throw new CodedException(AuthDeregister.decodeString(empty));
		}
	}

	/**
	 * Validates first so that the branch below finds exactly one payload when the status is zero.
	 */
	private short totalLength() throws CodedException{
		OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
		short retval = 0;
		try {
			this.validate();
		} catch (CodedException e) {
			OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty)+e.getMessage());
			OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			throw e;
		}

		// The 4-byte outer header plus 6 bytes for the status element (tag, length, value) give
		// 10, which is the whole size when the status is non-zero.
		retval = 4;
		retval += 6;
		if(this.status != 0) {
			OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty)+status);
		} else {
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					// Each item's encodedLength must equal the length of its encode() output, or
					// the final offset check in encode fails.
					retval += items[i].encodedLength();
				}
			} else {
				// Adds the signature element's 4-byte tag and length header to the encoded
				// signature length.
				retval += signature.getEncodedLength() + 4;
			}
		}
		OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
		return retval;
	}

	/**
	 * 응답에 포함된 서명값을 반환한다.
	 * @return 응답에 포함된 서명값
	 */
	public SignRequest getSignature() {
		return signature;
	}

	/**
	 * 응답의 상태코드를 반환한다.
	 * @return 응답의 상태코드
	 */
	public short getStatus() {
		return status;
	}

	/**
	 * 서명값을 추가한다.
	 * @param signature 서명값
	 */
	public void setSignature(SignRequest signature) {
		this.signature = signature;
	}

	/**
	 * 응답 상태코드를 추가한다.
	 * @param status 상태코드
	 */
	public void setStatus(short status) {
		this.status = status;
	}

	void setRaw(byte[] a_s) {
		raw = a_s;
	}

	/**
	 * 서명 명령 결과를 추가한다.
	 * @param items 사용자/공개키 핸들 쌍 배열
	 */
	public void setItems(UserNameKeyHandle[] items) {
		this.items = items;
	}

	/**
	 * Either returns true or throws; it never returns false.
	 */
	boolean validate() throws CodedException {
		OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
		if(status == null) {
			OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
			OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
			throw new CodedException(AuthDeregister.decodeString(empty));
		}
		// A non-zero status only logs, so a response carrying an error code needs neither items
		// nor a signature.
		if(status != 0) {
			OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty)+status);
		} else {
			if(items != null && signature != null) {
				OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				throw new CodedException(ErrorMessages.decodeString(empty));
			}
			if(items == null && signature == null) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				throw new CodedException(AuthDeregister.decodeString(empty));
			}
		}
		OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
		return true;
	}

	/**
	 * 이 응답 객체와 다른 응답 객체의 동일성을 비교한다.
	 * @param resp 비교할 다른 응답 객체
	 * @return 두 응답 객체가 같은 값을 나타낼 경우 true
	 */
	public boolean matches(SignCmdResp resp) {
		OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));

		if(resp == null) {
			OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			return false;
		}
		// Statuses must be equal first; after that, items are compared when this object has them,
		// and otherwise the signatures are compared.
		if(ByteArrayUtil.isEqual(status, resp.getStatus())) {
			if(items != null) {
				if(!ByteArrayUtil.equalsArrays(items, resp.getItems())) {
					OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
					OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
					return false;
				}
			} else if(signature == null ? resp.getSignature() != null : !signature.matches(resp.getSignature())) {
				OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
				return false;
			}
		} else {
			OnePassLogger.w("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			return false;
		}

		OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
		return true;
	}

	/**
	 * 파싱 시 저장한 서명 데이터를 반환한다.
	 * @return 서명 데이터
	 */
	public byte[] getRaw() {
		return raw;
	}

	/**
	 * 사용자/공개키 핸들 쌍 배열을 반환한다.
	 * @return 사용자/공개키 핸들 쌍 배열
	 */
	public UserNameKeyHandle[] getItems() {
		return items;
	}

	/**
	 * 객체의 크기를 반환한다.
	 * @return 객체의 크기
	 */
	public short measure() {
		// Starts with 2, adds a 4-byte header and each name and key with 2 extra bytes when items
		// are present, and adds the serialized signature plus 4 when a signature is present. For
		// example, one item with a 5-byte name and a 16-byte key gives 2 + 4 + 7 + 18 = 31.
		OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
		short length = 0;
		length += 2;

		if(items != null) {
			length += 4;
			for(int i = 0; i < items.length; i++) {
				length += items[i].getUserName().length + 2;
				length += items[i].getKey().length + 2;
			}
		}

		if(signature != null) {
			byte[] s = null;
			try {
				s = signature.toBytesWithAttestation();
			} catch (CodedException e) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty)+e.getMessage());
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				// A signature that cannot be serialized makes the whole size 0 instead of an
				// exception.
				return 0;
			}
			length += s.length;
			length += 4;
		}
		OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
		return length;
	}

	/**
	 * 응답을 인코딩한다.
	 * @return 응답 데이터
	 * @throws CodedException 응답을 인코딩하는 도중 오류가 발생했을 경우
	 */
	public byte[] encode() throws CodedException {
		OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
		try {
			// Throws through validate when no status is set, or when a zero status has both or
			// neither payload.
			short length = totalLength();
			byte[] b = new byte[length];

			ByteCodec.writeTag((short)13827, b, 0);
			// The outer length excludes its own 4-byte header, as parse expects.
			ByteCodec.writeLength((short)(length-4), b, 2);
			ByteCodec.writeTag((short)10248, b, 4);
			ByteCodec.writeLength((short)(2), b, 6);
			ByteCodec.writeStatus(this.status, b, 8);

			// An error status yields only the 10 bytes of headers and status, matching the size
			// from totalLength.
			if(this.status != 0) {
				OnePassLogger.w("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty)+status);
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				return b;
			}

			int offset = 10;
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					byte[] item = items[i].encode();
					// Items are written back to back from offset 10, each already carrying its own
					// header.
					ByteCodec.writeBytes(item, b, offset);
					offset += item.length;
				}
			} else {
				// The signature element's header goes at 10 and 12 and its body at 14; with a
				// 30-byte body the final offset is 10 + 34 = 44.
				byte[] s = signature.toBytesWithAttestation();
				ByteCodec.writeTag((short)10255, b, 10);
				ByteCodec.writeLength((short)(s.length), b, 12);
				ByteCodec.writeBytes(s, b, 14);
				offset = 10 + (s.length + 4);
			}

			// Catches a disagreement between the size from totalLength and the bytes actually
			// written.
			if(offset != length) {
				OnePassLogger.e("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				OnePassLogger.d("SignCmdResp", AuthDeregister.decodeString(empty), ErrorMessages.decodeString(empty));
				throw new CodedException(AuthDeregister.decodeString(empty));
			}
			OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			return b;
		} catch (IndexOutOfBoundsException ie) {
			OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty)+ie.getMessage());
			OnePassLogger.e("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			OnePassLogger.d("SignCmdResp", ErrorMessages.decodeString(empty), AuthDeregister.decodeString(empty));
			throw new CodedException(ErrorMessages.decodeString(empty));
		}
	}

	@Override
	public String toString() {
		// Joins decoded label strings with the status, the items, the signature and the raw bytes.
		return ErrorMessages.decodeString(empty)+status+
				AuthDeregister.decodeString(empty)+Arrays.toString(items)+
				ErrorMessages.decodeString(empty)+signature+
				AuthDeregister.decodeString(empty)+Arrays.toString(raw)+
				ErrorMessages.decodeString(empty);
	}
}
