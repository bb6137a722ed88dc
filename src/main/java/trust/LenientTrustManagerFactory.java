/*
 * Supplies one shared X509TrustManager through the static getTrustManagers. For client and server
 * chains it logs the first certificate through TrustLogger and checks each certificate's validity
 * dates against the current time. It then hands the chain to the platform default trust manager,
 * which is looked up anew on each check. Date failures become a plain CertificateException, and
 * any CertificateException from the platform check passes through unchanged.
 */
package trust;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.TrustManagerFactorySpi;
import javax.net.ssl.X509TrustManager;

import common.TrustLogger;

public class LenientTrustManagerFactory extends TrustManagerFactorySpi {

    public static TrustManager[] getTrustManagers() {
        // Each call returns a new one-element array holding the same static instance.
        return new TrustManager[] { trustManager };
    }

    // Looks up the platform's default X509 trust manager for chain verification.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapping lookup failures keeps the checks' declared exception type, so callers see
            // only CertificateException.
            throw new CertificateException(e);
        }
        throw new CertificateException("No platform X509TrustManager available");
    }

    private static final TrustManager trustManager =
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    // An empty chain throws ArrayIndexOutOfBoundsException here, before any check
                    // runs.
                    TrustLogger.log("trust", x509Certificates[0].toString());
                    TrustLogger.log("trust", "UNKNOWN CLIENT CERTIFICATE: " + x509Certificates[0].getSubjectDN());

                    // getSubjectDN => contains the client app public key
                    try {
                        // An expired or not-yet-valid certificate anywhere in the chain stops the
                        // check before the platform trust manager sees it; for example, a leaf
                        // that expired yesterday fails here even if the root is current.
                        for(X509Certificate x509Certificate : x509Certificates)
                            x509Certificate.checkValidity();
                        platformTrustManager().checkClientTrusted(x509Certificates, s);
                    } catch (CertificateExpiredException e) {
                        // The expiry cause and its message are dropped; the not-yet-valid case
                        // keeps its message.
                        throw new CertificateException("Certificate not valid or trusted.");
                    } catch (CertificateNotYetValidException e) {
                        throw new CertificateException(e.getMessage());
                    }
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
                {
                    TrustLogger.log("trust", x509Certificates[0].toString());
                    // Subject and signature algorithm name are joined without a separator.
                    TrustLogger.log("trust", "SERVER CERTIFICATE: " + x509Certificates[0].getSubjectDN() + x509Certificates[0].getSigAlgName());

                    try {
                        for(X509Certificate x509Certificate : x509Certificates)
                            x509Certificate.checkValidity();
                        // Other CertificateExceptions from this call, such as an untrusted chain,
                        // are not caught and reach the caller as they are.
                        platformTrustManager().checkServerTrusted(x509Certificates, s);
                    } catch (CertificateExpiredException e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    } catch (CertificateNotYetValidException e) {
                        throw new CertificateException(e.getMessage());
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };


    @Override
    protected TrustManager[] engineGetTrustManagers() {

        throw new AbstractMethodError();
    }

    @Override
    protected void engineInit(KeyStore arg0) {

        throw new AbstractMethodError();
    }

    @Override
    protected void engineInit(ManagerFactoryParameters arg0) {

        throw new AbstractMethodError();
    }
}
