/*
 * Finds user certificates on external storage. After checking the storage state and creating the
 * expected folder tree with initDir, it lists each subdirectory of the certificate root, scans its
 * USER folder with scanUserCertDir, and gathers one KSCertificate per certificate folder whose
 * file can be read and parsed. The overload taking a KSHsmNet also reads each found certificate's
 * data and keeps only those that checkPolicy accepts against the network's acceptable issuer and
 * subject list, building the kept certificate from a second file in the same folder. A folder that
 * fails to read or parse is printed and skipped, so one bad folder does not stop the scan.
 */
package com.priretec.onepass.common.crypto.ks;

import android.os.Environment;

import com.priretec.onepass.common.context.struct.CertInfo;

import java.io.File;
import java.util.Vector;

public class KSCertificateLoader implements KSCertificateDirectory {
	/**
	 * Accepts every certificate when no policies are configured; otherwise it needs one entry
	 * whose issuer part equals the certificate's issuer organization plus a fixed suffix, and
	 * whose subject part equals the raw subject bytes byte for byte.
	 */
	private static boolean checkPolicy(byte[] certData, KSHsmNet hsmNet) throws KSException {
		boolean result = false;

		int i, numOfPolicy = hsmNet.getNumberOfPolicy();
		KSLogger.trace(CertInfo.decodeString("") + numOfPolicy);
		if (numOfPolicy == 0)
			return true;

		KSX509Util xUtil = new KSX509Util(certData);
		byte[] subject = xUtil.x509.signatureValue.subjectBytes;
		
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(xUtil.getIssuerOrg());
		strBuf.append(KSDH.decodeXor(""));
		String issuerOrg = strBuf.toString();

		byte[][] policyList = hsmNet.getAcceptablelist();
		// The first matching entry ends the loop; if none matches, result stays false.
		for (i = 0; i < numOfPolicy; i++) {
			// each entry is "issuer;subject"
			int j = 0;
			// Splits the entry at its first ';'. For the entry "A;B" (length 3), j stops at 1, so
			// the issuer part is "A" (1 byte) and the subject part has 3 - 1 - 1 = 1 byte, "B".
			for (j = 0; j < policyList[i].length; j++) {
				if (policyList[i][j] == ';')
					break;
			}

			byte[] policyIssuer = new byte[j];
			byte[] policySubject = new byte[policyList[i].length - j - 1];
			
			System.arraycopy(policyList[i], 0, policyIssuer, 0, j);
			System.arraycopy(policyList[i], j + 1, policySubject, 0, policyList[i].length - j - 1);

			StringBuilder ibuf = new StringBuilder();
			ibuf.append(new String(policyIssuer));
			String policyIssuerOrg = ibuf.toString();

			if (policyIssuerOrg.compareTo(issuerOrg) == 0
				&& KSUtil.byteCmp(policySubject, subject)) {
				result = true;
				break;
			}
		}

		return result;
	}

	public static Vector<KSCertificate> getUserCertificateList() throws KSException {
		// Throws unless external storage reports the expected state, so nothing below runs against
		// storage that is absent or unmounted.
		if (!Environment.getExternalStorageState().equals(CertInfo.decodeString("")))
			throw new KSException(KSDH.decodeXor(""));

		KSCertificateLoader.initDir();

		Vector<KSCertificate> vtCert = new Vector<KSCertificate>();
		Vector<KSCertificate> vtCertOrg = new Vector<KSCertificate>();
		String []certDirList = new File("/sdcard/NPKI").list();
		// File.list returns null when the root is missing, is not a directory or cannot be read,
		// so the caller gets an empty list.
		if (certDirList == null)
			return vtCert;

		for (int i = 0; i < certDirList.length; i++) {
			// The path is a prefix, then the issuer folder name, a separator and "USER";
			// scanUserCertDir returns an empty list for a missing folder.
			vtCertOrg = KSCertificateLoader.scanUserCertDir(new StringBuilder().append(CertInfo.decodeString("")).append(certDirList[i]).append(KSDH.decodeXor("")).append("USER").toString());
			for (int j = 0; j < vtCertOrg.size(); j++) {
				vtCert.addElement(vtCertOrg.elementAt(j));
			}
		}

		return vtCert;
	}

	public static Vector<KSCertificate> getUserCertificateList(KSHsmNet hsmNet) throws KSException {
		if (!Environment.getExternalStorageState().equals(CertInfo.decodeString("")))
			throw new KSException(KSDH.decodeXor(""));

		KSCertificateLoader.initDir();

		Vector<KSCertificate> vtCertOrg = new Vector<KSCertificate>();
		Vector<KSCertificate> vtCert = new Vector<KSCertificate>();
		Vector<KSCertificate> vtCertRet = new Vector<KSCertificate>();

		String []certDirList = new File("/sdcard/NPKI").list();
		if (certDirList == null)
			return vtCertRet;

		for (int i = 0; i < certDirList.length; i++) {
			vtCert = KSCertificateLoader.scanUserCertDir(new StringBuilder().append(CertInfo.decodeString("")).append(certDirList[i]).append(KSDH.decodeXor("")).append("USER").toString());
			for (int j = 0; j < vtCert.size(); j++) {
				vtCertOrg.addElement((KSCertificate) vtCert.elementAt(j));
			}
		}

		// Second pass over every found folder: the policy check reads one file, and only on a
		// match is the other file read to build the returned certificate.
		for (int i = 0; i < vtCertOrg.size(); i++) {
			String strPath = ((KSCertificate) vtCertOrg.elementAt(i)).getPath();
			try {
				byte[] certData = KSUtil.readFile(new StringBuilder().append(strPath).append(CertInfo.decodeString("")).toString());
				if (KSCertificateLoader.checkPolicy(certData, hsmNet)) {
					certData = KSUtil.readFile(new StringBuilder().append(strPath).append(KSDH.decodeXor("")).toString());
					KSCertificate cert = new KSCertificate(certData, strPath);
					vtCertRet.addElement(cert);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return vtCertRet;
	}

	public static void initDir() {
		File dir = new File("/sdcard/NPKI");
		File kdir = new File("/sdcard/NPKI/KISA");
		File ydir = new File("/sdcard/NPKI/yessign");
		File yudir = new File("/sdcard/NPKI/yessign/USER");
		File sdir = new File("/sdcard/NPKI/SignKorea");
		File sudir = new File("/sdcard/NPKI/SignKorea/USER");
		File cdir = new File("/sdcard/NPKI/KICA");
		File cudir = new File("/sdcard/NPKI/KICA/USER");
		File xdir = new File("/sdcard/NPKI/CrossCert");
		File xudir = new File("/sdcard/NPKI/CrossCert/USER");
		File tdir = new File("/sdcard/NPKI/TradeSign");
		File tudir = new File("/sdcard/NPKI/TradeSign/USER");
		File mdir = new File("");
		File nudir = new File("/sdcard/NPKI/NCASign/USER");

		// Parents are checked before their children because mkdir creates only one level; mkdir
		// results are ignored, so a failure shows up only later as missing folders.
		if (!dir.exists())
			dir.mkdir();
		if (!kdir.exists())
			kdir.mkdir();
		if (!ydir.exists())
			ydir.mkdir();
		if (!yudir.exists())
			yudir.mkdir();
		if (!sdir.exists())
			sdir.mkdir();
		if (!sudir.exists())
			sudir.mkdir();
		if (!cdir.exists())
			cdir.mkdir();
		if (!cudir.exists())
			cudir.mkdir();
		if (!xdir.exists())
			xdir.mkdir();
		if (!xudir.exists())
			xudir.mkdir();
		if (!tdir.exists())
			tdir.mkdir();
		if (!tudir.exists())
			tudir.mkdir();
		if (!mdir.exists())
			mdir.mkdir();
		if (!nudir.exists())
			nudir.mkdir();
	}

	/**
	 * Treats each entry under path as a certificate folder and returns an empty list when path
	 * does not exist or cannot be listed.
	 */
	public static Vector<KSCertificate> scanUserCertDir(String path) {
		File kdir = new File(path);
		Vector<KSCertificate> vCerts = new Vector<KSCertificate>();

		if (kdir.exists()) {
			String dirList[] = kdir.list();
			String dir = "";
			for (int i = 0, einCount = dirList == null ? 0 : dirList.length; i < einCount; i++) {
				dir = new StringBuilder().append(path).append(CertInfo.decodeString("")).append(dirList[i]).toString();
				{
					try {
						// Entries that are plain files or lack the certificate file throw here and
						// are skipped after being printed.
						byte[] signCert = KSUtil.readFile(new StringBuilder().append(dir).append(KSDH.decodeXor("")).toString());
						KSCertificate cert = new KSCertificate(signCert, dir);
						vCerts.addElement(cert);
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			}
		}
		return vCerts;
	}
}
