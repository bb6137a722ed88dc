/*
 * Checks an authenticator setup by reading a profile record and three byte blobs from the app's
 * assets and passing them, with fixed numeric settings, to ValidationHelper.checkAuthentication;
 * install returns that outcome unchanged. In verifyFingerprint and checkSupport, each failure logs
 * a warning and a debug line and returns false rather than throwing, so callers see only a
 * boolean. configureSensor fills a DeviceProfile in place with constant values, and checkSupport
 * runs a separate signature check on bytes built from a literal. All methods are static and no
 * state is kept between calls.
 */
package com.priretec.onepass.oms.asm.install;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.BiometricSample;
import com.priretec.onepass.fido.common.DeviceProfile;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.ShortPair;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.auth.AuthDeregister;
import com.priretec.onepass.oms.io.AssetReader;
import com.priretec.onepass.oms.io.ValidationHelper;

public class AuthenticatorDataInstaller {

	private static final String privateTag = "";

	public static final String labelP = "";
	public static final String labelD = "";
	public static final String labelW = "";
	public static final String labelY = "";
	public static final String labelA = "";
	public static final String labelB = "";
	public static final String labelK = "";
	public static final String labelI = "";
	public static final String labelE = "";

	/**
	 * Installs the authenticator's own data (profile, attestation certificate and keys) into the authenticator database.
	 */
	public static boolean install(Context context) {
		// The result is exactly verifyFingerprint's, so install succeeds only when every asset
		// loads and checkAuthentication returns true.
		return verifyFingerprint(context);
	}

	/**
	 * Steps run in a fixed order and stop at the first failure: the profile record, then the three
	 * byte blobs, then the validation call, so later assets are never read once an earlier one is
	 * missing.
	 */
	public static boolean verifyFingerprint(Context context) {

		OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));

		DeviceProfile profile = AssetReader.readAssetRecord(context, "");

		if (profile == null) {
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		// The first blob is held in a one-element byte[][] because checkAuthentication takes that
		// parameter shape; the assignment inside the condition both stores the array and tests it
		// for null.
		byte[][] acc = new byte[1][];
		if ((acc[0] = AssetReader.readAssetBytes(context, "")) == null) {
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		byte[] keyEnc = null;
		if ((keyEnc = AssetReader.readAssetBytes(context, "")) == null) {
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		byte[] in = null;
		if ((in = AssetReader.readAssetBytes(context, "")) == null) {
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		// Fixed arguments for checkAuthentication: capacity 64, level 10 and channel 4, passed as
		// they are with no range check here.
		short capacity = 64;
		byte level = 10;
		short channel = 4;

		if (ValidationHelper.checkAuthentication(context, profile, keyEnc, acc, in, capacity, level, channel) == false)
		{
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));

		return true;
	}

	/**
	 * Overwrites the given profile's fields with constants, among them one version entry 1.0, two
	 * codes 15879 and 15880, one sample of quality 4 and one PNG descriptor of 320 by 240; weight
	 * 257 is 0x0101. A null profile throws NullPointerException at the first setter, and otherwise
	 * the method always returns true.
	 */
	private static boolean configureSensor(DeviceProfile profile) {

		OnePassLogger.d(privateTag, AuthDeregister.decodeString(""), OMSFingerPrintDesign.decodeString(""));

		profile.setLabel("");
		profile.setTitle(AuthDeregister.decodeString(""));
		profile.setFlags((short) 0x0001);

		ShortPair[] versions = new ShortPair[1];

		ShortPair v = new ShortPair();
		v.setMajor((short) 1);
		v.setMinor((short) 0);
		versions[0] = v;

		profile.setEntries(versions);
		profile.setTag("");
		profile.setLevel((short) 2);
		profile.setWeight((short) (257));

		short[] ids = new short[2];
		ids[0] = 15879;
		ids[1] = 15880;

		profile.setCodes(ids);

		BiometricSample[][] samples = new BiometricSample[1][];
		BiometricSample[] sample = new BiometricSample[1];
		BiometricSample s = new BiometricSample();
		s.setQuality(4);
		sample[0] = s;
		samples[0] = sample;

		profile.setSampleGrid(samples);
		profile.setRank((short) 1);
		profile.setMode((short) 1);
		profile.setCount(1);
		profile.setEnabled(false);
		profile.setSlot((short) 3);
		profile.setNote("");

		DisplayPNGCharacteristicsDescriptor[] pngs = new DisplayPNGCharacteristicsDescriptor[1];
		DisplayPNGCharacteristicsDescriptor o = new DisplayPNGCharacteristicsDescriptor();

		o.setWidth(320);
		o.setHeight(240);
		o.setBitDepth((byte) 0x10);
		o.setColorType((byte) 0x02);
		o.setCompression((byte) 0);
		o.setFilter((byte) 0);
		o.setInterlace((byte) 0);

		pngs[0] = o;

		profile.setPngInfos(pngs);

		OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));

		return true;
	}

	public static boolean checkSupport(Context context) {

		OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));

		// getBytes uses the platform default charset, so the array passed to checkSignature
		// depends on that charset for any non-ASCII text.
		byte[] array = ("").getBytes();

		// A false signature check is the only failure path in this method; it logs and returns
		// false.
		if (ValidationHelper.checkSignature(context, array) == false) {
			OnePassLogger.w(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));
			return false;
		}

		OnePassLogger.d(privateTag, OMSFingerPrintDesign.decodeString(""), AuthDeregister.decodeString(""));

		return true;
	}

}
