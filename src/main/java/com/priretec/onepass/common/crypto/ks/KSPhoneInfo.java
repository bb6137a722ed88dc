package com.priretec.onepass.common.crypto.ks;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSPhoneInfo {
	public final static int RUN_MODE_PHONE = 0;
	public final static int RUN_MODE_EMUL = 1;

	private static KSPhoneInfo instance = null;

	// Phone Number of Phone
	private static String phoneNumber = null;
	// Communication Protocol of the Phone.
	public static byte Protocol = 0;

	// 1. Getting the singleton instance of the KSPhoneInfo
	public static KSPhoneInfo getInstance() {
		if (instance == null)
			instance = new KSPhoneInfo();
		return instance;
	}

	// 5.Return Phone Number of the phone
	public static String getPhoneNumber() {
		
		return phoneNumber;
	}

	public static void setPhoneNumber(String ph, Context context) {
		// get the Operator Name of the phone
		String owndServ = ((TelephonyManager) context
				.getSystemService(KSCertificateManager.decodeLiteral(""))).getNetworkOperatorName();
		
		if (owndServ.indexOf(CertInfo.decodeString("")) != -1)
			Protocol = 83;
		else if ((owndServ.indexOf(KSCertificateManager.decodeLiteral("")) == -1)
				&& ((owndServ.indexOf(CertInfo.decodeString("")) != -1)
				|| (owndServ.indexOf(KSCertificateManager.decodeLiteral("")) == -1))) {
			owndServ.indexOf(CertInfo.decodeString(""));
			Protocol = 76;
		}
		else
			Protocol = 75;

		phoneNumber = ph;

		KSLogger.trace(KSCertificateManager.decodeLiteral("")
				+ Protocol
				+ CertInfo.decodeString("")
				+ phoneNumber
				+ KSCertificateManager.decodeLiteral(""));

	}

	public static void setPhoneInfo(Context context) {
		// 폰기종이랑 미춍 번호 가져오기 !!
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(CertInfo.decodeString(""));
		
		phoneNumber = tm.getLine1Number();

		if (phoneNumber == null
				|| phoneNumber.equals(KSCertificateManager.decodeLiteral(""))
				|| phoneNumber.equals(CertInfo.decodeString("")))
			phoneNumber = "";

		if (phoneNumber.startsWith(KSCertificateManager.decodeLiteral("")))
			phoneNumber = phoneNumber.replace(CertInfo.decodeString(""), "");

		// get the Name of the Phone Operator
		String owndServ = tm.getNetworkOperatorName();

		if (owndServ.indexOf(KSCertificateManager.decodeLiteral("")) != -1)
			Protocol = 83;
		else if ((owndServ.indexOf(CertInfo.decodeString("")) == -1)
				&& ((owndServ.indexOf(KSCertificateManager.decodeLiteral("")) != -1)
				|| (owndServ.indexOf(CertInfo.decodeString("")) == -1))) {
			owndServ.indexOf(KSCertificateManager.decodeLiteral(""));
			Protocol = 76;
		}
		else
			Protocol = 75;

		KSLogger.trace(CertInfo.decodeString("")
				+ Protocol
				+ KSCertificateManager.decodeLiteral("")
				+ phoneNumber
				+ CertInfo.decodeString("")
				+ tm.getNetworkOperator()
				+ KSCertificateManager.decodeLiteral("")
				+ tm.getNetworkOperatorName()
				+ CertInfo.decodeString(""));
	}

	// 6. Return the protocol header of the Phone Operator.
	public static byte getProtocolHeader() {
		return 75;
	}

	// 7. Return the mode in which the application is running.
	public static int getRunMode() {
		int runmode;
		runmode = RUN_MODE_PHONE;

		return runmode;
	}

	// 8. Return the Pohone Operator Protocol of the Phone.
	public static byte getTelecomCompany() {
		return Protocol;
	}
}
