/*
 * Small helpers for stored certificates. Password change and check each make a new KSPkcs8Util and
 * return its result code. deleteCert removes a certificate folder and reports a status code.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;

import java.io.File;

public class KSCertificateManager {
	/**
	 * Walks from the last character backward, XORing it with 0x67 and the one before it with 0x08,
	 * then repeating. With a length of 3, indices 2 and 0 use 0x67 and index 1 uses 0x08.
	 */
	public static String decodeLiteral(String encoded) {
		char chars[] = new char[encoded.length()];
		for (int i = encoded.length() - 1; i >= 0; i--) {
			chars[i] = (char) (encoded.charAt(i) ^ 0x67);
			if (--i < 0)
				break;
			chars[i] = (char) (encoded.charAt(i) ^ 0x08);
		}
		return new String(chars);
	}

	public static int changePwd(String certStorage, byte[] oldPwd, byte[] newPwd) throws KSException {
		KSPkcs8Util pkcs8Util = new KSPkcs8Util();

		KSLogger.printHex(KSHsm.decodeText(""), oldPwd);
		KSLogger.printHex(CertInfo.decodeString(""), newPwd);

		return pkcs8Util.changePassword(certStorage, oldPwd, newPwd);
	}

	public static int checkPwd(String certStorage, byte[] pwd) throws KSException {
		KSPkcs8Util pkcs8Util = new KSPkcs8Util();
		return pkcs8Util.checkPassword(certStorage, pwd);
	}

	/**
	 * Deletes only the folder's direct files; returns -300 at the first file that won't delete,
	 * leaving the rest, -301 if the folder itself remains, and 0 on success.
	 */
	public static int deleteCert(String certPath) {
		File dir = new File(certPath);
		File fileList[] = dir.listFiles();

		for (int i = 0; i < fileList.length; i++) {
			if (!(new File(certPath + KSHsm.decodeText("") + fileList[i].getName())).delete())
				return -300;
		}

		boolean isDeleted = dir.delete();
		if (!isDeleted) {
			return -301;
		}

		return 0;
	}
    
    /**
     * Returns its input unchanged.
     */
    public static String decodeString(final String s) {
        return s;
    }
}
