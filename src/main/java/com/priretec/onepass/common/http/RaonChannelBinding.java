/*
 * Holds four channel-binding strings and converts them to and from JSON through the shared OPGson
 * instance. setTLSServerCertificate derives two of them from raw certificate bytes, while fromJSON
 * replaces all four from a parsed JSON copy.
 */
package com.priretec.onepass.common.http;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RaonChannelBinding {
    private static final String TAG = "RaonChannelBinding";
    String cidPubkey;
    String serverEndPoint;
    String tlsServerCertificate;
    String tlsUnique;

    public RaonChannelBinding() {
    }

    /**
     * Returns the SHA-256 digest of data, or null after logging when the algorithm is unavailable,
     * so callers must check for null.
     */
    private byte[] sha256(byte[] data) {
        MessageDigest digestSHA256 = null;
        try {
            digestSHA256 = MessageDigest.getInstance("SHA-256");
            digestSHA256.update(data);
            return digestSHA256.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG,KSCertificateManager.decodeLiteral(""),e.getMessage());
            return null;
        }
    }

    /**
     * Gson builds a separate instance of the runtime class, and its four fields are copied onto
     * this one, replacing every current value, with null wherever the JSON omits a field.
     */
    public void fromJSON(String jsonData) {
        RaonChannelBinding binding = OPGson.gson.fromJson(jsonData, getClass());
        this.serverEndPoint = binding.getServerEndPoint();
        this.tlsServerCertificate = binding.getTlsServerCertificate();
        this.tlsUnique = binding.getTlsUnique();
        this.cidPubkey = binding.getCidPubkey();
    }

    public String getCidPubkey() {
        return this.cidPubkey;
    }

    public String getServerEndPoint() {
        return this.serverEndPoint;
    }

    public String getTlsServerCertificate() {
        return this.tlsServerCertificate;
    }

    public String getTlsUnique() {
        return this.tlsUnique;
    }

    public void setCidPubkey(String cidPubkey) {
        this.cidPubkey = cidPubkey;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    /**
     * The end point becomes the 32-byte SHA-256 digest of the certificate in Base64URL form; if
     * hashing fails the previous end point stays, while the certificate field is still replaced.
     */
    public void setTLSServerCertificate(byte[] certificate) {
        byte[] endPoint = sha256(certificate);
        if (endPoint != null) {
            this.serverEndPoint = OPBase64URLHelper.encodeToString(endPoint);
        }
        this.tlsServerCertificate = OPBase64URLHelper.encodeToString(certificate);
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}
