/*
 * Static helpers for the ASM layer: wrap-key encryption and decryption handed to CryptoUtils,
 * SHA-256 hashing for access tokens, a caller identifier built from the app's signing certificate,
 * a reflective call that rewrites final-challenge parameters, and device, class and AAID checks.
 * The only shared state is the samsungPassLoaded flag, which isLoadedSamsungPass sets once a class
 * lookup succeeds and which is never cleared. Log texts, class names and algorithm names all come
 * from decoding calls, so the checks depend on those decoders' output.
 */
package com.priretec.onepass.oms.asm.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ASMUtility {
	private static final String LOG_TAG = "ASMUtility";

	/**
	 * Caches a successful class lookup; it only ever goes from false to true, so after one hit
	 * later calls skip Class.forName.
	 */
	private static boolean samsungPassLoaded = false;

	/**
	 * Works only through CryptoUtils.decrypt; a CodedException from it reaches the caller
	 * unchanged.
	 */
	public static byte[] decryptwithWrapKey(byte[] wrapKey, byte[] encryptedData) throws CodedException {
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
		byte[] decryptedData = CryptoUtils.decrypt(wrapKey, encryptedData);
		return decryptedData;
	}

	/**
	 * Mirrors decryptwithWrapKey through CryptoUtils.encrypt, so both sides must pass the same
	 * wrapKey for a round trip to work.
	 */
	public static byte[] encryptwithWrapKey(byte[] wrapKey, byte[] inputData) throws CodedException {
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
		byte[] encryptedData = CryptoUtils.encrypt(wrapKey, inputData);
		return encryptedData;
	}

	/**
	 * Generates the KH Access token
	 *
	 * @param aaid
	 *            ,
	 * @param hash
	 *            ,
	 * @param version
	 *            ,
	 * @param framework_id
	 *
	 * @return KH Acceess token, or null if hashing fails
	 */
	public static byte[] generateKHAccessToken(byte[] aaid, byte[] hash, byte[] version, byte[] framework_id) {
		OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

		// The fields are joined in the order aaid, hash, version, framework_id; any change to this
		// order gives a different token for the same inputs.
		byte[] concatByteArray = ByteArrays.concatenate(aaid, hash, version, framework_id);

		byte[] hashedArray = null;
		// A hashing failure is logged and swallowed, so callers get null instead of an exception
		// and must check for it.
		try {
			hashedArray = CryptoUtils.hashSha256(concatByteArray);
		} catch (CodedException e) {
			OnePassLogger.e(LOG_TAG, RequestServiceContext.decrypt(""),
					DisplayPNGCharacteristicsDescriptor.xorDecode("") + e.getMessage());
		}
		OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

		return hashedArray;
	}

	/**
	 *
	 * @param context
	 * @return
	 */
	public static byte[] getCallerID(Context context) {
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
		// The -1 is only a starting value: both catch blocks return early, so a failed lookup
		// never reaches getPackagesForUid.
		int applicationKeyUid = -1;
		try {
			String packageName = context.getPackageName();
			applicationKeyUid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;

		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			return null;
		} catch (Exception e) {
			OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			return null;
		}
		// Several packages can share a uid; only the first entry returned is used.
		String[] pkgUidArray = context.getPackageManager().getPackagesForUid(applicationKeyUid);
		if (pkgUidArray == null) {
			OnePassLogger.w(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			return null;
		} else {

			Signature[] sigs;
			try {
				String pkgName = pkgUidArray[0];
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				sigs = packageInfo.signatures;
				// Only the first signature is taken, even when the package has more than one.
				byte[] cert = sigs[0].toByteArray();
				// parse the signing certificate and hash its encoded form
				InputStream input = new ByteArrayInputStream(cert);
				// The certificate type and the digest algorithm at 480 are decoded names; the
				// result is the digest of the certificate's re-encoded form, not of the raw
				// signature bytes.
				CertificateFactory cf = CertificateFactory.getInstance(DisplayPNGCharacteristicsDescriptor.xorDecode(""));
				X509Certificate c = (X509Certificate) cf.generateCertificate(input);
				MessageDigest md = MessageDigest.getInstance(RequestServiceContext.decrypt(""));
				OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
				return md.digest(c.getEncoded());
			} catch (Exception ex) {
				// Any parsing or digest failure is logged here and the method falls through to
				// return null.
				OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt("") + ex.getMessage());
			}
		}
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
		return null;
	}

	/**
	 * Loads a class whose name is decoded at runtime, creates it with its no-argument constructor,
	 * and calls a decoded-name method that takes two Strings with (secret, fcParams).
	 */
	public static String getNewFinalChallengeParmas(String secret, String fcParams) {
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));

		Object newFCParams = null;
		try {
			String classNm = DisplayPNGCharacteristicsDescriptor.xorDecode("");
			Class<?> obj = Class.forName(classNm);
			Object clsObj = obj.newInstance();
			if (clsObj == null) {
				OnePassLogger.w(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
				OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
				return null;
			}

			Method s = clsObj.getClass().getMethod(RequestServiceContext.decrypt(""), String.class,
					String.class);
			if (s == null) {
				OnePassLogger.w(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
				OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
				return null;
			}

			// If lookup or invocation throws before this assignment finishes, newFCParams is still
			// null, so the catch block returns null.
			newFCParams = s.invoke(clsObj, secret, fcParams);

			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			return (String) newFCParams;
		} catch (Exception ex) {
			OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			return (String) newFCParams;
		}
	}

    /**
     *	Resource ID를 얻어오는 함수
     * @param strResName - 리소스 타입 (getIdentifier의 defType)
     * @param strImplementedPkgName - 리소스 이름 (getIdentifier의 name)
     * @param context - 컨텍스트
     * @return resource ID
     */
	public static int getResourceID(String strResName, String strImplementedPkgName, Context context) {

		// The name argument is strImplementedPkgName and the defType argument is strResName,
		// looked up in this app's own package; Android returns 0 when no resource matches.
		return context.getResources().getIdentifier(strImplementedPkgName, strResName, context.getPackageName());
	}

	public static byte[] getPersonaId(Context context) {
		// The context is not used; the bytes come from a decoded string in the platform default
		// charset.
		return DisplayPNGCharacteristicsDescriptor.xorDecode("").getBytes();
	}

	/**
	 * SHA-256 Hash code 생성하기
	 *
	 * @param bytesToBeHashed
	 * @return
	 * @throws CodedException
	 */
	public static byte[] hashWithSHA256(byte[] bytesToBeHashed) throws CodedException {
		OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));

		MessageDigest digest;
		byte[] hash;
		try {
			// The algorithm name is fixed here, unlike getCallerID. A missing provider becomes a
			// CodedException at 562, so callers deal with only one exception type.
			digest = MessageDigest.getInstance("SHA-256");
			digest.update(bytesToBeHashed);
			hash = digest.digest();
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));

			return hash;
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt("") + e.getMessage());
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			throw new CodedException(DisplayPNGCharacteristicsDescriptor.xorDecode(""));
		}
	}

	/**
	 * 클래스 로딩 여부를 확인하고, 성공하면 결과를 기억한다.
	 */
	public static boolean isLoadedSamsungPass() {
		OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
		boolean ret = false;
		// A cached positive returns at once without another lookup.
		if (samsungPassLoaded) {
			ret = true;
			OnePassLogger.i(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
			OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
			return ret;
		}
		try {
			// Success only means the class can be resolved. A failure is not cached, so each later
			// call tries the lookup again.
			Class.forName(RequestServiceContext.decrypt(""));
			OnePassLogger.i(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
			ret = true;
			samsungPassLoaded = ret;
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));

		} catch (Exception ex) {
			ret = false;
			OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""),
					RequestServiceContext.decrypt("") + ex.getMessage());
			OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptor.xorDecode(""), RequestServiceContext.decrypt(""));
		}

		return ret;
	}

	/**
	 * check if origin AAID is private certification Authenticator
	 *
	 * @return If it is responding, return true.
	 */
	public static boolean isPrivateCertAuthnr(String aaid) {
		// Case-sensitive exact match against each listed AAID; returns on the first hit, otherwise
		// false.
		for (String tempAaid : ASMConst.aaidsPrivAuthnr) {
			if (tempAaid.equals(aaid)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSamsungDevice() {
		OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

		boolean ret = false;
		String brandname = Build.BRAND;
		String manufacturer = Build.MANUFACTURER;

		OnePassLogger.i(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + brandname);
		OnePassLogger.i(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + manufacturer);
		OnePassLogger.d(LOG_TAG, RequestServiceContext.decrypt(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

		// Guards the compareToIgnoreCase calls below against null build fields.
		if (brandname == null || manufacturer == null) {
			return ret;
		}

		// Either a brand match or a manufacturer match is enough, and both compare without regard
		// to case.
		if ((brandname.compareToIgnoreCase(RequestServiceContext.decrypt("")) == 0)
				|| (manufacturer.compareToIgnoreCase(DisplayPNGCharacteristicsDescriptor.xorDecode("")) == 0)) {
			ret = true;
		} else {
			ret = false;
		}

		return ret;
	}

}
