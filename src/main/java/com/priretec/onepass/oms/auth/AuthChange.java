/*
 * Re-wraps stored authenticator key handles under a new key and saves them back through the shared
 * database helper. verifyChange works on every key handle of the authenticator at a given index.
 * verifyChangeFor works on the single handle found for an AAID, the caller ID, the persona ID and
 * a key-meta string, and re-wraps only handles whose key meta matches. Each method sets the
 * service field, opens a transaction, and unwraps each Base64-decoded blob with the assigned
 * persona ID. It then copies the blob's parts into a fresh RawKeyHandle, wraps that with the new
 * key and stores it Base64-encoded with its key meta. They return 0, or -1 when a store is
 * refused; verifyChangeFor also returns -2 when nothing can be unwrapped.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.io.RawKeyHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthChange {
	private static final String TAG = "Auth_Change";
	/**
	 * Assigned from AsmDbHelper.getInstance at the start of each verify method; collectKeyBlobs
	 * reads it, so it must only run after that assignment.
	 */
	AsmDbHelper service;

	// Obfuscation String Utility Method
	public static String unscramble(String s) {
		// Fills the result from the last character backward, XORing characters alternately with
		// 0x25 and 0x19, starting with 0x25 at the end; for a three-character input, indices 2, 1
		// and 0 get 0x25, 0x19 and 0x25. The break ends the pass when an odd length leaves no
		// partner, and an empty input yields an empty string.
		char[] temp = new char[s.length()];

		int indexer = s.length()-1;
		while(indexer >= 0){
			temp[indexer] = (char) (s.charAt(indexer--) ^ 0x25);
			if (indexer < 0) break;
			temp[indexer] = (char) (s.charAt(indexer--) ^ 0x19); 
		}
		return new String(temp);	
	}

	/**
	 * Looks up one stored key blob by AAID, Base64 of the caller ID, Base64 of the persona ID and
	 * the key-meta string, and returns it decoded as a one-element array; returns null as soon as
	 * the caller ID, the persona ID or the lookup result is null.
	 */
	private byte[][] collectKeyBlobs(String aaidStr, String keyMetaStr, Context ctx) {
		byte[] callerId = ASMUtility.getCallerID(ctx);
		if (callerId==null) return null;
		String B64ci = Base64Codec.encode(callerId);
		
		byte[] personaId = ASMUtility.getPersonaId(ctx);
		if (personaId==null) return null;
		String B64pi = Base64Codec.encode(personaId);
		
		List<byte[]> aList = new ArrayList<byte[]>();
			
		String keyBlob = service.findKeyHandle(aaidStr, B64ci, B64pi, keyMetaStr);
		if (keyBlob==null) return null;
		aList.add(Base64Codec.decode(keyBlob));

		byte[][] decodedKeyBlob = new byte[aList.size()][];
		aList.toArray(decodedKeyBlob);
		return decodedKeyBlob;
	}

	/**
	 * Base64-decodes each entry into a parallel byte array, returning null rather than an empty
	 * array when the input has no entries.
	 */
	private byte[][] encodeEach(String[] biometricKeyBlob) {
		int length = biometricKeyBlob.length;

		if (length==0) {
			return null;
		}

		byte[][] B64encodedBlob = new byte[length][];
		for (int i = 0; i < length; i++) {
			B64encodedBlob[i] = Base64Codec.decode(biometricKeyBlob[i]);
		}
		return B64encodedBlob;
	}
	
	/**
	 * authIndex is a signed byte widened to int and then narrowed to short for the lookup, so an
	 * index byte of 0x80 arrives as -128.
	 */
	public int verifyChange(Context ctx, byte[] assignedPersonaId, byte[] key,
			byte authIndex) {
		int auth_index = authIndex;
		OnePassLogger.d(TAG, OPBase64URLHelper.decodeText(""), ASMAccessDlgHelper.decodeString(""));
		OnePassLogger.i(TAG, OPBase64URLHelper.decodeText(""), 
				new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString("")).append(auth_index).toString());	
		// Assigned before the try so the finally block ends the transaction on the same instance
		// that began it.
		service = AsmDbHelper.getInstance(ctx);
		try {
			service.beginTransaction();
			AuthenticatorRecord authenRecord = service
					.getAuthenticatorByIndex((short) auth_index);

			// Get key handle from DB with given Authenticator Index.
			byte[][] decodedKeyBlob = encodeEach(service
					.getKeyHandles(authenRecord.getId()));

			// Unwrap key blob and Obtain RawKeyHandle Instance List
			List<RawKeyHandle> rkhList = new ArrayList<RawKeyHandle>();
			// A blob that fails to unwrap is logged and skipped, so rkhList can hold fewer entries
			// than decodedKeyBlob.
			for (int idx = 0; idx < decodedKeyBlob.length; idx++)
				try {
					rkhList.add(RawKeyHandle.unwrap(assignedPersonaId,
							decodedKeyBlob[idx]));
				} catch (CodedException e) {
					OnePassLogger.e(TAG, OPBase64URLHelper.decodeText(""),
							new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString("")).append(e.getMessage()).toString());
				}

			// Wrap RawKeyHandle Instance with new key.
			for (int idx = 0; idx < decodedKeyBlob.length; idx++) {

				// The copy carries key handle, key blob, auth tag and key meta over unchanged;
				// only the key passed to wrap differs.
				RawKeyHandle rawKeyHandle = new RawKeyHandle();
				rawKeyHandle
						.setKeyHandle(rkhList.get(idx).getKeyHandle());

				rawKeyHandle
						.setKeyBlob(rkhList.get(idx).getKeyBlob());
				rawKeyHandle.setAuthTag(rkhList.get(idx).getAuthTag());
				rawKeyHandle.setKeyMeta(rkhList.get(idx).getKeyMeta());

				try {
					byte[] rawKeyHandleBytes = rawKeyHandle.wrap(key);
					// The unchanged key meta is passed first to storeKeyHandle alongside the newly
					// wrapped handle, both Base64-encoded.
					byte[] rawKeyMeta = rawKeyHandle.getKeyMeta();
					String keyHandleStr = Base64Codec.encode(rawKeyHandleBytes);
					String keyMetaStr = Base64Codec.encode(rawKeyMeta);
					//Stores key handle into DB
					boolean result = service.storeKeyHandle(keyMetaStr, keyHandleStr);

					// A refused store returns -1 from inside the try, before
					// setTransactionSuccessful, while the finally block still ends the
					// transaction.
					if (true != result) {
						OnePassLogger.e(TAG, OPBase64URLHelper.decodeText(""), new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString(""))
								.append(idx).append(OPBase64URLHelper.decodeText("")).toString());
						OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
						return -1;
					}

				} catch (CodedException e1) {
					// A wrap failure is only logged and the loop moves on, so that handle is not
					// re-stored and the method can still return 0.
					OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""),
							new StringBuilder().insert(0, OPBase64URLHelper.decodeText("")).append(e1.getMessage()).toString());
				}
			}

			// Reached only when every pass of both loops finished without an early return or an
			// escaping exception.
			service.setTransactionSuccessful();
		} catch (Exception e) {
			// Any other exception skips setTransactionSuccessful, is logged here, and the method
			// still falls through to return 0.
			OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeText("")).append(e.getMessage()).toString());
		} finally {
			// Runs on every exit from the try, including the early return of -1.
			service.endTransaction();
		}
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
		return 0;
	}

	/**
	 * keyMetaStr must be Base64 text, since it is both a lookup value in collectKeyBlobs and
	 * decoded below for the key-meta comparison.
	 */
	public int verifyChangeFor(Context ctx, byte[] assignedPersonaId,
			byte[] key, String aaidStr, String keyMetaStr) {
		OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
		OnePassLogger.i(TAG, ASMAccessDlgHelper.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeText("")).append(aaidStr).toString());
		OnePassLogger.i(TAG, ASMAccessDlgHelper.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeText("")).append(keyMetaStr).toString());
		service = AsmDbHelper.getInstance(ctx);
		try {
			service.beginTransaction();
			AuthenticatorRecord authenticatorRecord = service
					.getAuthenticatorByAaid(aaidStr);

			service.getKeyHandles(authenticatorRecord.getId());

			// Unwrap key blob and Obtain RawKeyHandle Instance List
			RawKeyHandle[] rkhList = null;
			byte[][] registerKeyBlobList = null;
			
						
			// Yields null, and so -2 here, when the caller ID, the persona ID or the stored blob
			// is missing.
			registerKeyBlobList = collectKeyBlobs(aaidStr, keyMetaStr, ctx);
			if (registerKeyBlobList==null) {
				OnePassLogger.w(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
				return -2;
			}
			
			List<RawKeyHandle> unwrappedRkh = new ArrayList<RawKeyHandle>();
			for (int idx = 0; idx < registerKeyBlobList.length; idx++) {
				try {

					RawKeyHandle rawKeyHandle = RawKeyHandle.unwrap(
							assignedPersonaId, registerKeyBlobList[idx]);
					unwrappedRkh.add(rawKeyHandle);
				} catch (CodedException e) {
					OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeText("")).append(e.getMessage()).toString());
				}
			}

			// -2 is also returned when the blob found fails to unwrap with assignedPersonaId.
			if (unwrappedRkh.size() <= 0) {
				OnePassLogger.w(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
				OnePassLogger.d(TAG, ASMAccessDlgHelper.decodeString(""), OPBase64URLHelper.decodeText(""));
				return -2;
			}

			rkhList = unwrappedRkh
					.toArray(new RawKeyHandle[unwrappedRkh.size()]);

			// Only unwrapped handles whose key meta bytes equal this decoded value are re-wrapped;
			// any others are left as stored.
			byte[] rawKeyMeta = Base64Codec.decode(keyMetaStr);
			for (int idx = 0; idx < rkhList.length; idx++) {

				if (Arrays.equals(rkhList[idx].getKeyMeta(),
						rawKeyMeta)) {
					// Wrap RawKeyHandle Instance with new key.
					RawKeyHandle rawKeyHandle = new RawKeyHandle();
					rawKeyHandle.setKeyHandle(rkhList[idx]
							.getKeyHandle());

					rawKeyHandle.setKeyBlob(rkhList[idx]
							.getKeyBlob());
					rawKeyHandle.setAuthTag(rkhList[idx]
							.getAuthTag());
					rawKeyHandle.setKeyMeta(rkhList[idx]
							.getKeyMeta());

					try {
						byte[] rawKeyHandleBytes = rawKeyHandle
								.wrap(key);
						String keyHandleStr = Base64Codec.encode(rawKeyHandleBytes);
						String keyMetaStr1 = Base64Codec.encode(rawKeyHandle.getKeyMeta());
						//Stores key handle into DB
						boolean result = service.storeKeyHandle(keyMetaStr1, keyHandleStr);

						// Same -1 path as verifyChange: returned before the transaction is marked
						// successful, with endTransaction still run by the finally block.
						if (true != result) {
							OnePassLogger.e(TAG, ASMAccessDlgHelper.decodeString(""), new StringBuilder()
									.insert(0, OPBase64URLHelper.decodeText("")).append(idx)
									.append(ASMAccessDlgHelper.decodeString("")).toString());
							
							OnePassLogger.d(TAG, OPBase64URLHelper.decodeText(""), ASMAccessDlgHelper.decodeString(""));
							return -1;
						}
					} catch (CodedException e1) {
						// Wrap failures are logged only, so 0 can be returned without anything new
						// having been stored.
						OnePassLogger.e(TAG, OPBase64URLHelper.decodeText(""), new StringBuilder()
								.insert(0, ASMAccessDlgHelper.decodeString("")).append(e1.getMessage()).toString());
					}
				}
			}

			// Reached only when no early return or escaping exception occurred above.
			service.setTransactionSuccessful();
		} catch (Exception e) {
			OnePassLogger.e(TAG, OPBase64URLHelper.decodeText(""), new StringBuilder().insert(0, ASMAccessDlgHelper.decodeString("")).append(e.getMessage()).toString());
		} finally {
			service.endTransaction();
		}
		OnePassLogger.d(TAG, OPBase64URLHelper.decodeText(""), ASMAccessDlgHelper.decodeString(""));
		return 0;
	}

	// Hidden-string decoders: hand back what they are given.
	public static String decode(String s) {
	    return s;
	}
}
