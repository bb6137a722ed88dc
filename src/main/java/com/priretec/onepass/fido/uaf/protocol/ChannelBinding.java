/*
 * Holds the TLS channel-binding values a client reports, namely TLS unique, server certificate,
 * server end point and cid_pubkey, and compares two such sets. setCertificateBytes derives two of
 * these values from raw certificate bytes. matches mostly treats a missing value as unknown rather
 * than as a mismatch, and the rule differs per field.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class ChannelBinding implements UAFObject {
    private final static String CLASS_NAME = "RaonHTTPRequest";

    /**
     * The fields are package-private, and Gson uses their names, including cid_pubkey, as the JSON
     * keys.
     */
    String tlsUnique;
    String tlsServerCertificate;
    String serverEndPoint;
    String cid_pubkey;

    public String getTlsUnique() {
        return tlsUnique;
    }

    public void setCidPubkey(String cidPubkey) {
        cid_pubkey = cidPubkey;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    @Override
    public void fromJSON(String json) {
        ChannelBinding parsed = Util.gson.fromJson(json, this.getClass());
        this.serverEndPoint = parsed.getServerEndPoint();
        this.tlsServerCertificate = parsed.getTlsServerCertificate();
        this.tlsUnique = parsed.getTlsUnique();
        this.cid_pubkey = parsed.getCidPubkey();
    }

    public String getCidPubkey() {
        return cid_pubkey;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    /**
     * Sets serverEndPoint to the base64url SHA-256 hash of the certificate and
     * tlsServerCertificate to the base64url certificate itself. If hashing throws AuthException,
     * the error is logged and serverEndPoint keeps its old value.
     */
    public void setCertificateBytes(byte[] certificate) {
        byte[] hash = null;
        try {
            hash = CryptoHelper.sha256(certificate);
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, OPBioAuthKeyManager.decodeString(""), e.getMessage());
        }
        if (hash != null) {
            this.serverEndPoint = OPBase64URLHelper.encodeUrlToString(hash);
        }
        this.tlsServerCertificate = OPBase64URLHelper.encodeUrlToString(certificate);
    }

    /**
     * serverEndPoint and tlsServerCertificate are compared only when set on this object, so a
     * value here with null on the other side fails. tlsUnique and cid_pubkey are compared only
     * when both sides are set. For example, this object with tlsUnique "a" against other with
     * tlsUnique null passes that check. other must not be null.
     */
    public boolean matches(ChannelBinding other) {
        if (this.serverEndPoint != null) {
            if (!this.serverEndPoint.equals(other.getServerEndPoint())) {
                return false;
            }
        }
        if (this.tlsServerCertificate != null) {
            if (!this.tlsServerCertificate.equals(other.getTlsServerCertificate())) {
                return false;
            }
        }
        if (this.tlsUnique != null && other.getTlsUnique() != null) {
            if (!this.tlsUnique.equals(other.getTlsUnique())) {
                return false;
            }
        }
        if (this.cid_pubkey == null || other.getCidPubkey() == null) {
            return true;
        }
        return this.cid_pubkey.equals(other.getCidPubkey());
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    @Override
    public void validate() {

    }
}
