/*
 * Validates TLS certificate chains by first asking a trust manager built from a single configured
 * CA certificate and, when that one rejects the chain, asking the platform's default trust
 * manager. The constructor builds the CA manager only when RaonHttpManager supplies CA bytes, and
 * always builds the system manager, throwing IOException if none is found. Each check method keeps
 * the same order: the CA manager if present, then the system manager on its CertificateException
 * or when no CA manager exists, so an exception from the system manager is what reaches the
 * caller. Server checks also log each certificate's index, issuer and subject when log writing is
 * enabled.
 */
package com.priretec.onepass.common.http;

import android.annotation.TargetApi;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * X509ExtendedTrustManager is available from Android API level 24, so the class is marked for that
 * level.
 */
@TargetApi(24)
public class RaonExtendedTrustManager extends X509ExtendedTrustManager {
    private static final String TAG = "X509ExtendedTrustManager";
    /**
     * Trust manager whose only anchor is the configured CA; null when no CA bytes were supplied,
     * which sends every check straight to the system manager.
     */
    private X509ExtendedTrustManager caTrustManager = null;
    private X509Certificate[] acceptedIssuers = null;
    /**
     * Trust manager backed by the platform's default trust store; never null once the constructor
     * returns, since a null result makes the constructor throw.
     */
    private X509ExtendedTrustManager systemTrustManager;

    public RaonExtendedTrustManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        OnePassLogger.d(TAG,"RaonTrustManager",CertInfo.decodeString(""));
        this.caTrustManager = null;
        // Without CA bytes the CA manager stays null and only the system trust store is consulted.
        if (RaonHttpManager.getCertificationCA() != null) {
            this.caTrustManager = createCaTrustManager();
        }
        this.systemTrustManager = createSystemTrustManager();
        // Without a system manager no check would have a fallback, so construction is abandoned
        // instead of leaving the field null.
        if (this.systemTrustManager == null) {
            OnePassLogger.e(TAG, "RaonTrustManager",KSHsm.decodeString(""));
            OnePassLogger.d(TAG,"RaonTrustManager",CertInfo.decodeString(""));
            throw new IOException(KSHsm.decodeString(""));
        }
        OnePassLogger.d(TAG, "RaonTrustManager",CertInfo.decodeString(""));
    }

    /**
     * Parses the CA bytes into one X509Certificate, stores it in a fresh, empty key store of the
     * default type and initializes a trust manager factory with that store, so the resulting
     * manager accepts only chains that lead to this CA.
     */
    private X509ExtendedTrustManager createCaTrustManager() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        OnePassLogger.d(TAG, KSHsm.decodeString(""),CertInfo.decodeString(""));
        if (RaonHttpManager.getCertificationCA() == null) {
            OnePassLogger.e(TAG,KSHsm.decodeString(""),CertInfo.decodeString(""));
            OnePassLogger.d(TAG,KSHsm.decodeString(""),CertInfo.decodeString(""));
            return null;
        }
        InputStream inputStream = new ByteArrayInputStream(RaonHttpManager.getCertificationCA());
        X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("").generateCertificate(inputStream);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty key store; without this call setCertificateEntry
        // would throw because the store is not initialized.
        store.load(null);
        store.setCertificateEntry(KSHsm.decodeString(""), ca);
        factory.init(store);
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
        return findX509TrustManager(factory);
    }

    /**
     * Scans the factory's trust managers in order and returns the first one that is an
     * X509TrustManager, or null when none is; for a factory yielding a single X509 manager, the
     * one at index 0 is returned.
     */
    private X509ExtendedTrustManager findX509TrustManager(TrustManagerFactory factory) {
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
        TrustManager[] trustManagers = factory.getTrustManagers();
        int length = trustManagers.length;
        TrustManager tm = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            TrustManager tm2 = trustManagers[i];
            if (tm2 instanceof X509TrustManager) {
            	tm = tm2;
                OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
                break;
            }
            i++;
        }
        if (tm == null) {
            OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
            return null;
        }
        return (X509ExtendedTrustManager) tm;
    }

    private void addAcceptedIssuers(ArrayList<X509Certificate> certificates, X509TrustManager tm) {
        OnePassLogger.d(TAG,CertInfo.decodeString(""), KSHsm.decodeString(""));
        X509Certificate[] issuers = tm.getAcceptedIssuers();
        int length = issuers.length;
        for (int i = 0; i < length; i++) {
            X509Certificate certificate = issuers[i];
            certificates.add(certificate);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
    }

    /**
     * Passing a null KeyStore makes the factory use the platform's default trust anchors.
     */
    private X509ExtendedTrustManager createSystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        OnePassLogger.d(TAG,CertInfo.decodeString(""), KSHsm.decodeString(""));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return findX509TrustManager(factory);
    }

    /**
     * Client chains follow the same order as server chains: a rejection by the CA manager is
     * logged and the chain is retried with the system manager, whose exception propagates to the
     * caller.
     */
    @Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        OnePassLogger.d(TAG,CertInfo.decodeString(""), KSHsm.decodeString(""));
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString("")+ex.getMessage());
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
                this.systemTrustManager.checkClientTrusted(chain, authType);
            }
        } else {
        	this.systemTrustManager.checkClientTrusted(chain, authType);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
    }

    /**
     * Same CA-then-system order as the two-argument form, with the socket handed on unchanged to
     * whichever manager runs.
     */
    @Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkClientTrusted(chain, authType, socket);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString("")+ex.getMessage());
                this.systemTrustManager.checkClientTrusted(chain, authType, socket);
            }
        } else {
        	this.systemTrustManager.checkClientTrusted(chain, authType, socket);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
    }

    /**
     * Same CA-then-system order, with the SSLEngine handed on unchanged to whichever manager runs.
     */
    @Override
	public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        OnePassLogger.d(TAG,CertInfo.decodeString(""), KSHsm.decodeString(""));
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkClientTrusted(chain, authType, engine);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG, CertInfo.decodeString(""),KSHsm.decodeString(""));
                OnePassLogger.e(TAG, CertInfo.decodeString(""),KSHsm.decodeString("")+ex.getMessage());
                this.systemTrustManager.checkClientTrusted(chain, authType, engine);
            }
        } else {
        	this.systemTrustManager.checkClientTrusted(chain, authType, engine);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
    }

    @Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        OnePassLogger.d(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
        // Chain details are logged only when log writing is enabled; ix counts certificates from
        // 0, so a three-certificate chain logs indices 0, 1 and 2.
        if (OPLoggerManager.GetIsWritableLog()) {
            int ix = 0;
            for (X509Certificate x509Certificate : chain) {
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + ix);
                ++ix;
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + x509Certificate.getIssuerDN());
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + x509Certificate.getSubjectDN());
            }
        }
        // Example: a chain issued by a public CA but not by the configured one makes the CA
        // manager throw; the system manager then accepts it and the method returns normally, while
        // a chain that neither manager accepts ends with the system manager's exception.
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString("")+ex.getMessage());
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
                this.systemTrustManager.checkServerTrusted(chain, authType);
            }
        } else {
        	this.systemTrustManager.checkServerTrusted(chain, authType);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""),KSHsm.decodeString(""));
    }

    /**
     * Socket variant of the server check with the same logging and fallback order; the socket is
     * passed unchanged to each manager called.
     */
    @Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        OnePassLogger.d(TAG,KSHsm.decodeString(""),CertInfo.decodeString(""));
        if (OPLoggerManager.GetIsWritableLog()) {
            int ix = 0;
            for (X509Certificate x509Certificate : chain) {
                OnePassLogger.i(TAG, KSHsm.decodeString(""), CertInfo.decodeString("") + ix);
                ++ix;
                OnePassLogger.i(TAG, KSHsm.decodeString(""), CertInfo.decodeString("") + x509Certificate.getIssuerDN());
                OnePassLogger.i(TAG, KSHsm.decodeString(""), CertInfo.decodeString("") + x509Certificate.getSubjectDN());
            }
        }
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkServerTrusted(chain, authType, socket);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG, KSHsm.decodeString(""), CertInfo.decodeString(""));
                OnePassLogger.e(TAG,KSHsm.decodeString(""),CertInfo.decodeString("")+ex.getMessage());
                this.systemTrustManager.checkServerTrusted(chain, authType, socket);
            }
        } else {
        	this.systemTrustManager.checkServerTrusted(chain, authType, socket);
        }
        OnePassLogger.d(TAG,KSHsm.decodeString(""),CertInfo.decodeString(""));
    }

    /**
     * SSLEngine variant of the server check with the same logging and fallback order.
     */
    @Override
	public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        OnePassLogger.d(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
        if (OPLoggerManager.GetIsWritableLog()) {
            int ix = 0;
            for (X509Certificate x509Certificate : chain) {
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + ix);
                ++ix;
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + x509Certificate.getIssuerDN());
                OnePassLogger.i(TAG, CertInfo.decodeString(""), KSHsm.decodeString("") + x509Certificate.getSubjectDN());
            }
        }
        if (this.caTrustManager != null) {
            try {
                this.caTrustManager.checkServerTrusted(chain, authType, engine);
            } catch (CertificateException ex) {
                OnePassLogger.e(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
                OnePassLogger.e(TAG,CertInfo.decodeString(""),KSHsm.decodeString("")+ex.getMessage());
                this.systemTrustManager.checkServerTrusted(chain, authType, engine);
            }
        } else {
        	this.systemTrustManager.checkServerTrusted(chain, authType, engine);
        }
        OnePassLogger.d(TAG, CertInfo.decodeString(""), KSHsm.decodeString(""));
    }

	/**
	 * Reports only one manager's issuers: the CA manager's when it exists, otherwise the system
	 * manager's, so the result never mixes the two sets even though checks can fall back to the
	 * system store.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
        X509ExtendedTrustManager tm;
        OnePassLogger.d(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
        if (this.caTrustManager != null) {
            OnePassLogger.i(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
            tm = this.caTrustManager;
        } else {
            OnePassLogger.i(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
            tm = this.systemTrustManager;
        }
        X509Certificate[] issuers = tm.getAcceptedIssuers();
        OnePassLogger.d(TAG,CertInfo.decodeString(""),KSHsm.decodeString(""));
        return issuers;
    }
}
