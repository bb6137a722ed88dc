/*
 * Derives an identifier for the running app from its signing certificate and checks a
 * caller-supplied identifier against it. computeFacetId finds the first package sharing the app's
 * uid, digests the DER encoding of that package's first signature certificate, Base64-encodes the
 * digest and prefixes a decoded constant. The result is cached in the static mFacetID.
 * validateFacetId takes a supplied discovery value or falls back to computeFacetId. It then turns
 * an empty provided value into null, passes through values containing HttpsStr, and otherwise
 * requires a case-insensitive match. Both methods are static and share only that cache.
 */
package com.priretec.onepass.fido.client.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.common.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UAFFacetID {


    private static final String CLASS_NAME = "";
    /**
     * Cache shared by all callers for the life of the process; it is set on success and reset to
     * null after a failed computation, so the next call computes again.
     */
    private static String mFacetID;

    public static final String HttpsStr = "";

    public static String computeFacetId(Context context) throws PackageManager.NameNotFoundException {

        OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));

        // An empty cached string counts as no cache, so only a non-empty value skips the package
        // lookup.
        if (mFacetID != null && !mFacetID.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
            return mFacetID;
        }

        // This lookup sits outside the try block, so a NameNotFoundException here reaches the
        // caller instead of being logged and turned into null.
        int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).uid;
        String[] list = context.getPackageManager().getPackagesForUid(uid);

        if (list != null) {
            try {
                // Only the first package returned for the uid and its first signature are used;
                // other packages sharing the uid, or extra signers, do not change the result.
                PackageInfo pi = context.getPackageManager().getPackageInfo(list[0], PackageManager.GET_SIGNATURES);
                byte[] rawCert = pi.signatures[0].toByteArray();

                InputStream input = new ByteArrayInputStream(rawCert);
                CertificateFactory certificateFactory = CertificateFactory.getInstance(Registry.decodeXor(""));
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(input);

                MessageDigest md = MessageDigest.getInstance(StringDecoder.decodeXor(""));
                // The digest covers the DER re-encoding of the parsed certificate, not the raw
                // signature bytes passed in.
                byte[] der = cert.getEncoded();
                md.update(der);
                byte[] digest = md.digest();
                // NO_PADDING drops trailing '=' and NO_WRAP drops line breaks, so a digest whose
                // length is not a multiple of three, for example 32 bytes, gives 43 characters
                // instead of 44.
                String facetIDStr = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP);

                mFacetID = Registry.decodeXor("") + facetIDStr;

                OnePassLogger.d(CLASS_NAME, StringDecoder.decodeXor(""), Registry.decodeXor(""));
                return mFacetID;
            } catch (PackageManager.NameNotFoundException e) {
                OnePassLogger.e(CLASS_NAME, StringDecoder.decodeXor(""), Registry.decodeXor("") + e.getMessage());
            } catch (CertificateException e) {
                OnePassLogger.e(CLASS_NAME, StringDecoder.decodeXor(""), Registry.decodeXor("") + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, StringDecoder.decodeXor(""), Registry.decodeXor("") + e.getMessage());
            }

            // Every caught failure falls through to here, clearing the cache and returning null
            // instead of throwing.
            mFacetID = null;
            OnePassLogger.d(CLASS_NAME, StringDecoder.decodeXor(""), Registry.decodeXor(""));
            return null;

        } else {
            // A null package list also yields null, but leaves the cache as it was.
            OnePassLogger.w(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));

            OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
            return null;
        }
    }

    /**
     * Returns the provided value matched against the discovery value, or null when none was
     * provided; throws UAFException when no discovery value can be obtained or a provided value
     * does not match.
     */
    public static String validateFacetId(Context context, String providedFacetId, String discoFacetId) throws PackageManager.NameNotFoundException, UAFException {

        OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
        OnePassLogger.i(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor("") + providedFacetId);
        OnePassLogger.i(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor("") + discoFacetId);

        // A null discovery value is replaced by this app's own computed value, so callers without
        // one are checked against the local signature.
        if (discoFacetId == null) {
            discoFacetId = computeFacetId(context);

            if (discoFacetId == null) {
                OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
                OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
                throw new UAFException(208014);
            }
        }

        // Null and empty are both handed back to the caller as null.
        if (providedFacetId == null || providedFacetId.isEmpty()) {
            providedFacetId = null;
        } else if (!providedFacetId.contains(HttpsStr)) {

            // Reached only for values not containing HttpsStr; values that contain it skip this
            // comparison and are returned exactly as given.
            if (discoFacetId.equalsIgnoreCase(providedFacetId)) {
                // On a match the discovery value's spelling is returned, so a provided value that
                // differs only in letter case comes back in the computed casing.
                providedFacetId = discoFacetId;
            } else {
                OnePassLogger.e(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));

                OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
                throw new UAFException(209007);
            }
        }

        OnePassLogger.d(CLASS_NAME, Registry.decodeXor(""), StringDecoder.decodeXor(""));
        return providedFacetId;
    }
}
