/*
 * Answers a get-info request with a serialized GetInfoResponse2 describing the registrations
 * returned by loadAllAuthenticators. processRequest validates the payload, then collectRecords
 * builds one RegistrationRecord per stored authenticator. For each record, fillRecord copies its
 * registration fields and fillSubRecords attaches its extension messages and their device property
 * triples. A rejected payload or a serialization failure gets a bare response with status 1 from
 * buildStatusPayload, while a successful reply carries version 1 and status 0. Load failures below
 * the top level are logged and leave the affected entries unset rather than failing the request.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.common2.MediaConstants;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.AuthDataHolder;
import com.priretec.onepass.oms.authdb.DeviceRecord;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.deregister.FidoMessage;
import com.priretec.onepass.oms.deregister.GetInfoCommand;
import com.priretec.onepass.oms.deregister.GetInfoResponse2;
import com.priretec.onepass.oms.deregister.RegistrationRecord;
import com.priretec.onepass.oms.deregister.ShortTriple;

public class AuthInfoProvider {
	private static final String TAG = "Auth_GetInfo";

	/**
	 * Copies the registration fields one to one, with the version taken from getByteJ and the
	 * signature always set to empty bytes.
	 */
	private static void fillRecord(RegistrationDataHolder regData, 
			RegistrationRecord regRecord) {

		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		regRecord.setVersion(regData.getByteJ());
		//Key Handle
		regRecord.setKeyHandle(regData.getKeyHandle());		
		regRecord.setFlag(regData.getFlag());
		regRecord.setMode(regData.getMode());
		regRecord.setSequence(regData.getSequence());
		regRecord.setStatus(regData.getStatus());
		regRecord.setReserved(regData.getReserved());
		regRecord.setAlgorithm(regData.getAlgorithm());
		regRecord.setCount(regData.getCount());
		regRecord.setExtension(regData.getExtension());
		regRecord.setSignature(MediaConstants.EMPTY_BYTES);				
		
		// Counters get 15879 for the primary type and 15880 for the secondary, in that order when
		// both are enabled; with neither enabled, setCounters is not called.
		boolean primaryType = regData.isPrimaryTypeEnabled();
		boolean secondaryType = regData.isSecondaryTypeEnabled();
		if(primaryType && secondaryType){
			Short[] enrollTypes = {(short) 15879,
					(short) 15880};
			regRecord.setCounters(enrollTypes);
		}else if(primaryType){					
			Short[] enrollTypes = {(short) 15879};
			regRecord.setCounters(enrollTypes);
		}else if(secondaryType){					
			Short[] enrollTypes = {(short) 15880};
			regRecord.setCounters(enrollTypes);
		}
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
	}

	/**
	 * Loads extension holders by the record's key handle, which fillRecord must already have set,
	 * and turns each into a FidoMessage carrying its device property triples.
	 */
	private static void fillSubRecords(
			AuthDBHelper authDBHelper, RegistrationRecord registrationRecord) {
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		AuthDataHolder[] authDataHolder = null;

		try {
			authDataHolder = authDBHelper.loadExtensions(registrationRecord.getKeyHandle());
		} catch (CodedException e) {
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(e.getMessage()).toString());
		}
		// A null result, whether from a caught exception or returned by the helper, leaves
		// registrationRecord's entries unset; a non-null array, even of length zero, is converted
		// and set.
		if (authDataHolder == null) {
			OnePassLogger.w(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		} else {
			FidoMessage[] fidoMessages = new FidoMessage[authDataHolder.length];

			for (int i = 0; i < authDataHolder.length; i++) {
				fidoMessages[i] = new FidoMessage();
				fidoMessages[i].setTimestamp(authDataHolder[i].getTimestamp());
				fidoMessages[i].setCounter(authDataHolder[i].getCounter());
				fidoMessages[i].setMode(authDataHolder[i].getMode());
				fidoMessages[i].setKind(authDataHolder[i].getKind());
				fidoMessages[i].setLevel(authDataHolder[i].getLevel());
				fidoMessages[i].setStatus(authDataHolder[i].getStatus());
				fidoMessages[i].setFlags(authDataHolder[i].getFlags());

				DeviceRecord[] devicePropertiesDB = null;
				try {
					// Loaded per holder by its record id and record index; a failure leaves this
					// message without entries but keeps it in the array.
					devicePropertiesDB = authDBHelper.loadPalettes(
							authDataHolder[i].getRecordId(),
							authDataHolder[i].getRecordIndex());
				} catch (CodedException e) {
					OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
					OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(e.getMessage()).toString());
				}

				if (devicePropertiesDB != null) {
					ShortTriple[] deviceProperties = new ShortTriple[devicePropertiesDB.length];
					for (int j = 0; j < devicePropertiesDB.length; j++) {
						deviceProperties[j] = new ShortTriple();
						// Triple order is kind, minor, major: minor fills the second slot and
						// major the third.
						deviceProperties[j].setFirstValue(devicePropertiesDB[j].getKind());
						deviceProperties[j].setSecondValue(devicePropertiesDB[j].getMinor());
						deviceProperties[j].setThirdValue(devicePropertiesDB[j].getMajor());
					}
					fidoMessages[i].setEntries(deviceProperties);
				}
			}
			registrationRecord.setEntries(fidoMessages);
		}
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
	}

	/**
	 * Builds a response carrying only status 1, with no version or records set; returns null if
	 * serialization throws.
	 */
	private static byte[] buildStatusPayload() {
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		byte[] respoonseMessage=null;
		GetInfoResponse2 getInfoResp2 = new GetInfoResponse2();

		short status = (short)  1;
		getInfoResp2.setStatus(status);

		try {
			respoonseMessage = getInfoResp2.toBytes();
		} catch (CodedException e) {
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(e.getMessage()).toString());
		}
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		return respoonseMessage;
	}

	/**
	 * A null array from loadAllAuthenticators is passed on as null, and processRequest still sets
	 * it as the records before serializing.
	 */
	private static RegistrationRecord[] collectRecords(Context ctx) {
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		AuthDBHelper authDBHelper = AuthDBHelper.getInstance(ctx);		
		RegistrationDataHolder[] registrationDataHolder = authDBHelper.loadAllAuthenticators();

		if (registrationDataHolder == null) {
			OnePassLogger.w(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			return null;
		}

		RegistrationRecord[] records = new RegistrationRecord[registrationDataHolder.length];

		for (int i = 0; i < registrationDataHolder.length; i++) {
			records[i] = new RegistrationRecord();
			// fillRecord must run before fillSubRecords, which reads the key handle copied in
			// here.
			fillRecord(registrationDataHolder[i], records[i]);
			fillSubRecords(authDBHelper, records[i]);
		}
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		return records;
	}

	/**
	 * Returns the status-1 bytes when the payload fails validation or the full response fails to
	 * serialize; the result can be null if that fallback also fails to serialize.
	 */
	public byte[] processRequest(Context ctx, byte[] payload) {
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		OnePassLogger.i(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(ByteArrays.toReadableString(payload)).toString());	
		//Create Response Variable
		byte[] respoonseMessage=null;
		
		//Parse Request						
		GetInfoResponse2 getInfoResp2 = new GetInfoResponse2();

		try{			
			// Only a thrown CodedException matters here; any return value is not used.
			GetInfoCommand.isValidResponse(payload);
		}catch(CodedException e){
			respoonseMessage = buildStatusPayload();
			OnePassLogger.i(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(ByteArrays.toReadableString(respoonseMessage)).toString());
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			return respoonseMessage;
		}
				
		// Version and status are set only on this success path; the error paths serialize a
		// separate response from buildStatusPayload.
		getInfoResp2.setVersion((byte) 0x01); 

		RegistrationRecord[] records = null;

		records = collectRecords(ctx);

		getInfoResp2.setRecords(records);
		getInfoResp2.setStatus((short) 0);
		try {
			respoonseMessage = getInfoResp2.toBytes();
		}catch (CodedException e) {
			respoonseMessage = buildStatusPayload();
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(ByteArrays.toReadableString(respoonseMessage)).toString());
			OnePassLogger.e(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(e.getMessage()).toString());
			OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
			return respoonseMessage;
		}
		OnePassLogger.i(TAG, RequestServiceContext.decrypt(""), new StringBuilder().insert(0, AuthenticateOut.xorTransform("")).append(ByteArrays.toReadableString(respoonseMessage)).toString());
		OnePassLogger.d(TAG, RequestServiceContext.decrypt(""), AuthenticateOut.xorTransform(""));
		return respoonseMessage;
	}
}
