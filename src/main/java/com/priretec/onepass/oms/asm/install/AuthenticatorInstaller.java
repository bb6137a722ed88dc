package com.priretec.onepass.oms.asm.install;

import android.content.Context;

import com.priretec.onepass.fido.common.DeviceProfile;
import com.priretec.onepass.fido.common.ShortPair;
import com.google.gson.Gson;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.io.AssetReader;

public class AuthenticatorInstaller
{
	/**
	 * Copies profile fields under other names: label to aaid, level to authenticationAlg, rank to
	 * attachmentHint, mode to matcherProtection, count to userVerification, slot to
	 * authenticatorIndex and note to icon. codes and pngInfos are stored as Gson JSON in
	 * attestationTypes and asmVersions. userLevel becomes the counter.
	 */
	static AuthenticatorRecord buildRegistrationRecord(DeviceProfile details, int userLevel, String tcDisplayContentType, String tcDisplayPNGCharacteristics)
	{
		AuthenticatorRecord rst = new AuthenticatorRecord();

		rst.setAaid(details.getLabel());
		ShortPair[] valAuth = new ShortPair[1];
		// The authenticator type is stored as the Gson JSON of a one-element array holding the
		// pair (1, 0).
		valAuth[0] = new ShortPair((short)0x0001, (short)0x0000);
		Gson gson = new Gson();
		rst.setAuthenticatorType(gson.toJson(valAuth));
		rst.setSecondFactorOnly(true);
		rst.setUserEnrolled(false);
		rst.setTitle("");
		rst.setAuthenticationAlg(details.getLevel());
		rst.setAttestationTypes(gson.toJson(details.getCodes()));
		rst.setCounter(userLevel);
		rst.setAttachmentHint(details.getRank());
		rst.setMatcherProtection(details.getMode());
		rst.setUserVerification(details.getCount());
		rst.setRoamingAuthenticator(false);
		rst.setHasSettings(false);
		rst.setAssertionScheme(RegisterOut.decryptString(""));
		rst.setAuthenticatorIndex(details.getSlot());
		rst.setIcon(details.getNote());
		rst.setAsmVersions(gson.toJson(details.getPngInfos()));
		rst.setTcContentType(tcDisplayContentType);
		rst.setDescription(tcDisplayPNGCharacteristics);
		rst.setSupportedExtensionIds(details.getSummary());

		return rst;
	}

	/**
	 * 프로그램을 설치한다.
	 * @param context Android Context
	 * @param details 설치할 프로그램의 프로파일
	 * @param userLevel 사용자 수준
	 * @param tcDisplayContentType Trusted Confirmation Display의 컨텐츠 타입
	 * @param tcDisplayPNGCharacteristics Trusted Confirmation Display의 PNG 특성
	 * @return 설치 성공 여부
	 */
	public static boolean install(Context context, DeviceProfile details, int userLevel, String tcDisplayContentType, String tcDisplayPNGCharacteristics)
	{
		AuthenticatorRecord record = buildRegistrationRecord(details, userLevel, tcDisplayContentType, tcDisplayPNGCharacteristics);
		if (record == null) return false;

		AsmDbHelper dbHelper = AsmDbHelper.getInstance(context);
		// The stored next index becomes this record's tcDisplay, and the counter then advances by
		// one. A first install gets 0 and leaves 1 stored. The cast to short wraps 32767 + 1 to
		// -32768.
		short tcDisplayPNGRes = dbHelper.getNextIndex();
		record.setTcDisplay(tcDisplayPNGRes);

		// The aaid is the table's primary key, so installing the same aaid twice fails here and
		// leaves the index as it was.
		if (!dbHelper.insertRecord(record)) return false;
		// Insert and advance are separate statements; a false from here means the row is already
		// stored.
		if (!dbHelper.updateNextIndex((short)(tcDisplayPNGRes + 1))) return false;

		return true;
	}

	/**
	 * Installs the authenticator described by the metadata asset into the ASM database.
	 * @param context Android Context
	 * @return 설치 성공 여부
	 */
	public static boolean install(Context context)
	{
		DeviceProfile details = AssetReader.readAssetRecord(context, "");
		if (details == null) return false;

		// The profile's count goes in as userLevel, its note as the content type and its title as
		// the PNG characteristics.
		return install(context, details, details.getCount(), details.getNote(), details.getTitle());
	}

	/**
	 * 등록된 프로그램을 삭제한다.
	 * @param context Android Context
	 * @param aaid 프로그램의 AAID
	 * @return 삭제 성공 여부
	 */
	public static boolean uninstall(Context context, String aaid)
	{
		AsmDbHelper dbHelper = AsmDbHelper.getInstance(context);

		// Also deletes the aaid's token row; true only if an authenticator row was removed.
		return dbHelper.deleteRecord(aaid);
	}
}
