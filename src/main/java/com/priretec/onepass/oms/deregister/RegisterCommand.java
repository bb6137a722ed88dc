/*
 * Parses and rebuilds a registration command laid out as tag-length-value entries, each with a
 * 2-byte tag and a 2-byte length before its value. parse walks a byte array with one running
 * offset, checks each expected tag in a fixed order and fills the fields through the setters.
 * toBytes goes the other way: getLength runs validate and sizes the buffer, then the same entries
 * are written in the same order. Both directions end by checking that the offset lands exactly on
 * the array end. Any failure, including reads or writes past the end, comes out as a
 * CodedException.
 */
package com.priretec.onepass.oms.deregister;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.auth.AuthChange;

import java.util.Arrays;

public class RegisterCommand {

	private static final String TAG = "RegisterCmd";

	private byte[] challenge;

	private byte[] facetId;

	/**
	 * Boxed so an unset version stays null, which validate rejects; toBytes unboxes it.
	 */
	private Byte version;

	private byte[] extraData;

	/**
	 * Boxed for the same reason as version: null means the auth type entry was never read or set.
	 */
	private Short authType;

	private byte[] keyHandle;

	private byte[] attestation;

	// Layout: header, version, optional extra data, facet id, key handle, auth type, challenge, optional attestation
	public static RegisterCommand parse(final byte[] bytes) throws CodedException {
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		// The result is built before the null check, but it is only returned after every entry has
		// parsed.
		RegisterCommand register = new RegisterCommand();
		if (bytes == null) {
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			// A null input fails here with a CodedException that has no message, before any offset
			// is read.
			throw new CodedException();
		}

		try {
			int ix = 0;

			// An index past the end while parsing, such as bytes[ix + 2] on a truncated array,
			// raises an IndexOutOfBoundsException, which the catch at the end turns into a
			// CodedException.
			short tagValue = ByteCodec.readShort(bytes, 0);
			if (tagValue == 13314) {
				ix += 2;
			} else {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}

			// The declared length counts only the bytes after the 4-byte header, so a 101-byte
			// command must declare 97. This check also rejects trailing bytes before any entry is
			// read.
			int regLength = ByteCodec.readLength(bytes, ix) + 4;
			ix += 2;
			if (regLength != bytes.length) {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				throw new CodedException(ASMAccessDlgHelper.decode(""));
			}

			tagValue = ByteCodec.readShort(bytes, ix);
			if (tagValue != 10253) {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}
			ix += 2;
			short lengthValue  = ByteCodec.readShort(bytes, ix);
			// The version entry must declare exactly one value byte.
			if(lengthValue != 1) {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				throw new CodedException(ASMAccessDlgHelper.decode(""));
			}
			// The version byte sits after the entry's 2-byte tag and 2-byte length, hence ix + 2.
			register.setVersion(bytes[ix + 2]);
			ix += lengthValue;
			ix += 2;

			// The entry after the version is either the optional extra data or the facet id. If
			// extra data is present, the next tag is read again so that the facet id check below
			// sees it.
			tagValue = ByteCodec.readShort(bytes, ix);
			if (tagValue == 10244) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				register.setExtraData(ByteCodec.subBytes(bytes, ix + 2,
						lengthValue));
				ix += lengthValue;
				ix += 2;
				tagValue = ByteCodec.readShort(bytes, ix);
			}
			// The facet id, key handle, auth type and challenge entries are required in this
			// order; a tag out of place fails at once.
			if (tagValue == 11786) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				register.setFacetId(ByteCodec.subBytes(bytes, ix + 2, lengthValue));
				ix += lengthValue;
				ix += 2;
			} else {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}

			if (ByteCodec.readShort(bytes, ix) == 10246) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				register.setKeyHandle(ByteCodec.subBytes(bytes, ix + 2, lengthValue));
				ix += lengthValue;
				ix += 2;
			} else {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				throw new CodedException(ASMAccessDlgHelper.decode(""));
			}

			if(ByteCodec.readShort(bytes, ix) == 10247) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				// The value is read as a short, but the offset then advances by the declared
				// length rather than a fixed 2, so the declared length decides where the next tag
				// is read.
				register.setAuthType(ByteCodec.readShortValue(bytes, ix + 2));
				ix += lengthValue;
				ix += 2;
			} else {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}

			if(ByteCodec.readShort(bytes, ix) == 10245) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				register.setChallenge(ByteCodec.subBytes(bytes, ix + 2, lengthValue));
				ix += lengthValue;
				ix += 2;
			} else {
				OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
				throw new CodedException(ASMAccessDlgHelper.decode(""));
			}

			// Ending right after the challenge is accepted, and the attestation stays null.
			if(ix == bytes.length) {
				OnePassLogger.w(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				register.setAttestation(null);
			} else if (ByteCodec.readShort(bytes, ix) == 10243) {
				ix += 2;
				lengthValue  = ByteCodec.readShort(bytes, ix);
				register.setAttestation(ByteCodec.subBytes(bytes, ix + 2, lengthValue));
				ix += lengthValue;
				ix += 2;
				// After the attestation the offset must sit exactly on the array end.
				if(ix != bytes.length) {
					OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
					OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
					throw new CodedException(ASMAccessDlgHelper.decode(""));
				}

			} else {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}
		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode("") + e.getMessage());
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			throw new CodedException(AuthChange.decode(""));
		}
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		return register;
	}

	public Byte getVersion() {
		return this.version;
	}

	public void setVersion(final Byte version) {
		this.version = version;
	}

	public byte[] getExtraData() {
		return this.extraData;
	}

	public void setExtraData(final byte[] extraData) {
		this.extraData = extraData;
	}

	public byte[] getChallenge() {
		return this.challenge;
	}

	public void setChallenge(final byte[] challenge) {
		this.challenge = challenge;
	}

	public byte[] getKeyHandle() {
		return this.keyHandle;
	}

	public void setKeyHandle(final byte[] keyHandle) {
		this.keyHandle = keyHandle;
	}

	public byte[] getFacetId() {
		return this.facetId;
	}

	public void setFacetId(final byte[] facetId) {
		this.facetId = facetId;
	}

	public byte[] getAttestation() {
		return this.attestation;
	}

	public void setAttestation(final byte[] attestation) {
		this.attestation = attestation;
	}

	/**
	 * Adds 2 per present facet id, challenge or key handle and 4 per present attestation or extra
	 * data, then casts to short. Facet id 10 and challenge 32 give 12 + 34 = 46.
	 */
	public short getExtraLength() {
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		int length = 0;
		if (this.facetId != null) {
			length += this.facetId.length + 2;
		}

		if (this.challenge != null) {
			length += this.challenge.length + 2;
		}

		if (this.keyHandle != null) {
			length += this.keyHandle.length + 2;
		}

		if (this.attestation != null) {
			length += this.attestation.length + 4;
		}

		if(this.extraData != null) {
			length += this.extraData.length + 4;
		}
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		return (short) length;
	}

	/**
	 * Either returns true or throws; it never returns false. Version, facet id, key handle, auth
	 * type and challenge are required, checked in that order, while extra data and attestation may
	 * be null.
	 */
	boolean validate() throws CodedException {
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));

		if (this.version == null) {
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			throw new CodedException(AuthChange.decode(""));
		}

		if (this.facetId == null) {
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			throw new CodedException(ASMAccessDlgHelper.decode(""));
		}

		if (this.keyHandle == null) {
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			throw new CodedException(AuthChange.decode(""));
		}

		if (this.authType == null) {
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			throw new CodedException(ASMAccessDlgHelper.decode(""));
		} else {
			// Only these two auth type values pass; any other value, even when set, is rejected.
			if (this.authType != 15879
					&& this.authType != 15880) {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}
		}

		if (this.challenge == null) {
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			throw new CodedException(ASMAccessDlgHelper.decode(""));
		}

		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		return true;
	}

	/**
	 * Returns the full encoded size, header included. A failed validate is logged and rethrown, so
	 * the later unguarded .length reads never see a null required field.
	 */
	short getLength() throws CodedException {
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		short ret;
		try {
			validate();
		} catch (CodedException e) {
			OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode("") + e.getMessage());
			OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
			throw e;
		}
		// command header plus the version entry
		ret = (short) (4 + 5);

		if (this.extraData != null) {
			ret += 4 + this.extraData.length;
		}

		ret += 4 + this.facetId.length;

		ret += 4 + this.keyHandle.length;

		// The auth type entry always carries a 2-byte value.
		ret += 4 + 2;

		// With facet id 10, key handle 32, challenge 32 and no optional entries the total is 9 +
		// 14 + 36 + 6 + 36 = 101.
		ret += 4 + this.challenge.length;

		if (this.attestation != null) {
			ret += 4 + this.attestation.length;
		}

		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		// The sum is kept in a short, so the total must stay within the short range for the buffer
		// size to be right.
		return ret;
	}

	public byte[] toBytes() throws CodedException {
		OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
		byte[] ext;

		try {
			// getLength validates first, so a missing required field fails here before anything is
			// written.
			ext = new byte[this.getLength()];
			// The header's length field excludes its own 4 bytes, the same rule that parse checks.
			short tagRegLength = (short) (ext.length - 4);

			ByteCodec.writeTag((short) 13314, ext, 0);
			ByteCodec.writeLength(tagRegLength, ext, 2);
			ByteCodec.writeTag((short) 10253, ext, 4);
			ByteCodec.writeLength((short) 1, ext, 6);
			// Offsets 0 to 7 hold the outer tag and length and the version's tag and length, so
			// the version byte goes at 8 and entries start at 9.
			ext[8] = version;
			int ix = 9;

			if (this.extraData != null) {
				ByteCodec.writeTag((short) 10244, ext, ix);
				ByteCodec.writeLength((short) this.extraData.length, ext, ix + 2);
				ByteCodec.writeBytes(this.extraData, ext, ix + 4);
				ix += this.extraData.length + 4;
			}
			ByteCodec.writeTag((short) 11786, ext, ix);
			ByteCodec.writeLength((short) this.facetId.length, ext, ix + 2);
			ByteCodec.writeBytes(this.facetId, ext, ix + 4);
			ix += this.facetId.length + 4;

			ByteCodec.writeTag((short) 10246, ext, ix);
			ByteCodec.writeLength((short) this.keyHandle.length, ext, ix + 2);
			ByteCodec.writeBytes(keyHandle, ext, ix + 4);
			ix += this.keyHandle.length + 4;


			ByteCodec.writeTag((short) 10247, ext, ix);
			ByteCodec.writeLength((short) 2, ext, ix + 2);
			// The auth type is always written with length 2, whatever length a parsed command
			// declared.
			ByteCodec.writeShort(this.authType, ext, ix + 4);
			ix += 6;
			ByteCodec.writeTag((short) 10245, ext, ix);
			ByteCodec.writeLength((short) this.challenge.length, ext, ix + 2);
			ByteCodec.writeBytes(this.challenge, ext, ix + 4);
			ix += this.challenge.length + 4;

			if(this.attestation != null) {
				ByteCodec.writeTag((short) 10243, ext, ix);
				ByteCodec.writeLength((short) this.attestation.length, ext, ix + 2);
				ByteCodec.writeBytes(this.attestation, ext, ix + 4);
				ix += this.attestation.length + 4;
			}

			// The final offset must equal the size from getLength; a mismatch means the two
			// methods disagree on the layout.
			if(ix != ext.length ) {
				OnePassLogger.e(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				OnePassLogger.d(TAG, AuthChange.decode(""), ASMAccessDlgHelper.decode(""));
				throw new CodedException(AuthChange.decode(""));
			}

		} catch (IndexOutOfBoundsException e) {
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode("") + e.getMessage());
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));
			throw new CodedException(ASMAccessDlgHelper.decode(""));
		}

		OnePassLogger.d(TAG, ASMAccessDlgHelper.decode(""), AuthChange.decode(""));

		return ext;
	}

	public void setAuthType(final Short talUafauthncounter) {
		this.authType = talUafauthncounter;
	}

	public Short getAuthType() {
		return this.authType;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for an absent array, so a partly filled command still
		// renders.
		return AuthChange.decode("") +
				this.version +
				ASMAccessDlgHelper.decode("") + Arrays.toString(this.facetId) +
				AuthChange.decode("") + Arrays.toString(this.challenge) +
				ASMAccessDlgHelper.decode("") + Arrays.toString(this.keyHandle) +
				AuthChange.decode("") + Arrays.toString(this.attestation) +
				ASMAccessDlgHelper.decode("") + Arrays.toString(this.extraData) +
				AuthChange.decode("") + this.authType +
				ASMAccessDlgHelper.decode("");
	}

	// Names the registration processor uses: the app ID travels in the extra data, the KHAccessToken in the attestation
	public byte[] getAppId() {
		return extraData;
	}

	/**
	 * Returns the same array reference as getAttestation, so changes made through either one are
	 * shared.
	 */
	public byte[] getAuthTag() {
		return attestation;
	}
}
