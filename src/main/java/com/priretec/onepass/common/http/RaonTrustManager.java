/*
 * Decides whether TLS certificate chains are trusted, trying an optional single-CA trust manager
 * first and the platform default trust manager second. The constructor builds the CA manager from
 * bytes stored earlier in RaonHttpManager and always builds the default one from the system trust
 * store. Both managers come from a TrustManagerFactory through one helper that picks its first
 * X509TrustManager. Client and server checks share one pattern: a chain passes if either manager
 * accepts it, otherwise the default manager's CertificateException propagates. RaonSSLFactory
 * passes an instance of this class into its SSLContext.
 */
package com.priretec.onepass.common.http;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RaonTrustManager implements X509TrustManager {

	private static final String logTag = "RaonTrustManager";

	private X509TrustManager caTrustManager = null;
	private X509Certificate[] acceptedCertificates = null;
	private X509TrustManager defaultTrustManager;

	/** 생성자. Default Trust Manger 와 Ca Trust Manager를 초기화한다. */
	public RaonTrustManager() throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {

		final String functionName = "RaonTrustManager";

		OnePassLogger.d(logTag, functionName, OPResultCode.decryptString(""));
				
		// caTrustManager is built only when CA bytes were set in RaonHttpManager beforehand;
		// otherwise it stays null and every check uses the default manager.
		caTrustManager = null;
		if (RaonHttpManager.getCertificationCA() != null) {
			caTrustManager = createCaTrustManager();
		}

		/*
		 * Default Trust Manager 초기화. 시스템 기본 KeyStore로 서버 인증서를 검증한다.
		 */
		defaultTrustManager = createDefaultTrustManager();

		// The check methods call defaultTrustManager without a null test, so construction fails
		// here with IOException rather than later with NullPointerException.
		if (defaultTrustManager == null) {
			OnePassLogger.e(logTag, functionName, OPUIDesign.xorDecode(""));
			OnePassLogger.d(logTag, functionName, OPResultCode.decryptString(""));
			throw new IOException(OPUIDesign.xorDecode(""));
		}
		OnePassLogger.d(logTag, functionName, OPResultCode.decryptString(""));
	}

	private X509TrustManager createDefaultTrustManager()
			throws KeyStoreException, NoSuchAlgorithmException {
		final String functionName = OPResultCode.decryptString("");
		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trust store.
		factory.init((KeyStore) null);

		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		return findX509TrustManager(factory);
	}

	private X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
		final String methodName = OPResultCode.decryptString("");
		OnePassLogger.d(logTag, methodName, OPUIDesign.xorDecode(""));

		// Returns the first X509TrustManager in the factory's list, or null when none is present;
		// both callers depend on handling that null.
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				OnePassLogger.d(logTag, methodName, OPUIDesign.xorDecode(""));
				return ((X509TrustManager) tm);
			}
		}
		
		OnePassLogger.d(logTag, methodName, OPUIDesign.xorDecode(""));
		return null;
	}

	private void addAcceptedIssuers(ArrayList<X509Certificate> issuers,
			X509TrustManager trustManager) {
		final String methodName = OPResultCode.decryptString("");
		OnePassLogger.d(logTag, methodName, OPUIDesign.xorDecode(""));

		// Appends every issuer of trustManager to the given list, keeping entries already there,
		// duplicates included.
		for (X509Certificate issuer : trustManager.getAcceptedIssuers())
			issuers.add(issuer);
		
		OnePassLogger.d(logTag, methodName, OPUIDesign.xorDecode(""));
	}

	private X509TrustManager createCaTrustManager() throws IOException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final String methodName = OPUIDesign.xorDecode("");

		OnePassLogger.d(logTag, methodName, OPResultCode.decryptString(""));

		// Null CA bytes give null rather than an exception, matching the constructor's treatment
		// of a missing CA.
		if (RaonHttpManager.getCertificationCA() == null) {
			OnePassLogger.e(logTag, methodName, OPResultCode.decryptString(""));
			OnePassLogger.d(logTag, methodName, OPResultCode.decryptString(""));
			return null;
		} else {
			// Parses the stored bytes as a single certificate; only the first certificate in the
			// stream is read, and unparsable bytes throw CertificateException out of the
			// constructor.
			ByteArrayInputStream certStream = new ByteArrayInputStream(RaonHttpManager.getCertificationCA());
			X509Certificate caCert = (X509Certificate) CertificateFactory.getInstance("").generateCertificate(certStream);
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			KeyStore trustedKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

			// load(null) creates an empty in-memory key store, so the resulting manager trusts
			// only the one CA entry added next.
			trustedKeyStore.load(null);
			trustedKeyStore.setCertificateEntry(OPUIDesign.xorDecode(""), caCert);
			factory.init(trustedKeyStore);
			OnePassLogger.d(logTag, OPResultCode.decryptString(""), OPUIDesign.xorDecode(""));

			return findX509TrustManager(factory);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		final String functionName = OPResultCode.decryptString("");
		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		// The CA manager is tried first; if it rejects the chain, the default manager decides, and
		// its exception, not the CA one, reaches the caller.
		if (caTrustManager != null) {
			try {
				caTrustManager.checkClientTrusted(chain, authType);
			} catch (CertificateException e) {
				OnePassLogger.e(logTag, functionName, OPUIDesign.xorDecode("") + e.getMessage());
				OnePassLogger.e(logTag, functionName, OPUIDesign.xorDecode(""));
				
				defaultTrustManager.checkClientTrusted(chain, authType);
			}
		} else {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}
		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		final String functionName = OPResultCode.decryptString("");

		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		// The issuer and subject of each chain entry, indexed from 0, are logged only when log
		// writing is enabled.
		if (OPLoggerManager.GetIsWritableLog()) {
			int i = 0;
			for (X509Certificate cert : chain) {
				OnePassLogger.i(logTag, functionName, OPUIDesign.xorDecode("") + i);
				i++;
				OnePassLogger.i(logTag, functionName, OPUIDesign.xorDecode("") + cert.getIssuerDN());
				OnePassLogger.i(logTag, functionName, OPUIDesign.xorDecode("") + cert.getSubjectDN());
			}
		}

		// Same order as checkClientTrusted: a chain signed by the configured CA passes without
		// consulting the system store.
		if (caTrustManager != null) {
			try {
				caTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				OnePassLogger.e(logTag, functionName, OPUIDesign.xorDecode("") + e.getMessage());
				OnePassLogger.e(logTag, functionName, OPUIDesign.xorDecode(""));
				defaultTrustManager.checkServerTrusted(chain, authType);
				
			}
		} else {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		final String functionName = OPResultCode.decryptString("");

		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		X509Certificate[] acceptedIssuers;
		// When a CA manager exists, only its issuers are reported, not those of the default
		// manager.
		if (caTrustManager != null) {
			OnePassLogger.i(logTag, functionName, OPUIDesign.xorDecode(""));
			acceptedIssuers = caTrustManager.getAcceptedIssuers();
		} else {
			OnePassLogger.i(logTag, functionName, OPUIDesign.xorDecode(""));
			acceptedIssuers = defaultTrustManager.getAcceptedIssuers();
		}
		OnePassLogger.d(logTag, functionName, OPUIDesign.xorDecode(""));

		return acceptedIssuers;
	}
}
