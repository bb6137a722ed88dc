/*
 * Stores a certificate chain as base64url strings, so Gson writes them as a plain string array
 * under attCerts, and turns them back into bytes on demand. The constructor's encode and
 * getAttCertsAsBytes' decode use the matching OPBase64URLHelper pair, so each entry round-trips.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

public class AttestationCertificateChain {

    private String[] attCerts;

    public AttestationCertificateChain(byte[][] attestationCerts) {
        attCerts = new String[attestationCerts.length];
        for (int i = 0; i < attestationCerts.length; ++i) {
            attCerts[i] = OPBase64URLHelper.encodeUrlToString(attestationCerts[i]);
        }
    }

    /**
     * Ignores the current instance and returns a new object parsed from json.
     */
    public AttestationCertificateChain fromJson(String json) {
        return Util.gson.fromJson(json, AttestationCertificateChain.class);
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    public String[] getAttCerts() { return this.attCerts; }

    /**
     * Decodes in order, so index i of the result is the bytes behind attCerts[i].
     */
    public byte[][] getAttCertsAsBytes() {
        int numCerts = this.attCerts.length;
        byte[][] resultCerts = new byte[numCerts][];
        for (int i = 0; i < numCerts; i++) {
            resultCerts[i] = OPBase64URLHelper.decodeUrlString(this.attCerts[i]);
        }

        return resultCerts;
    }
}
