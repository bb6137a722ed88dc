/*
 * Turns raw certificate bytes into an X509Certificate through a CertificateFactory whose type
 * string comes from a decode helper. One method returns the whole certificate and the other
 * returns only its serial number. Both methods log any exception and then rethrow it as an
 * OPException with code 206039 and the original message. The exception can come from parsing, from
 * the cast, or from null input.
 */
package com.priretec.onepass.token;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateParser {
    private static final String EMPTY = "";

    public static String getNullValue() {
        return null;
    }

    /**
     * The serial number is a BigInteger, so toString gives its base-10 form with no padding, e.g.
     * a serial of 0x1F comes back as "31".
     */
    public static String getCertificateSerial(byte[] bytes) throws OPException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance(PatternAccuracyDescriptor.decodeString(""));
            InputStream inputStream = new ByteArrayInputStream(bytes);
            // If the factory yields a certificate that is not X.509, the cast throws
            // ClassCastException, which the catch below turns into OPException 206039 like any
            // parse error.
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(inputStream);
            return certificate.getSerialNumber().toString();

        } catch (Exception e) {
            OnePassLogger.e("", ResponseManager.decodeXor(""), new StringBuilder().insert(0, PatternAccuracyDescriptor.decodeString("")).append(e.getMessage()).toString());
            throw new OPException(206039, e.getMessage());
        }
    }

    public static X509Certificate parseCertificate(byte[] bytes) throws OPException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance(ResponseManager.decodeXor(""));
            InputStream inputStream = new ByteArrayInputStream(bytes);
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(inputStream);
            return certificate;

        } catch (Exception e) {
            OnePassLogger.e("", PatternAccuracyDescriptor.decodeString(""), new StringBuilder().insert(0, ResponseManager.decodeXor("")).append(e.getMessage()).toString());
            throw new OPException(206039, e.getMessage());
        }
    }
}
