/*
 * Carries one status entry, made of a status value, an effective date, a certificate and a URL,
 * and maps it to and from JSON through the shared Util.gson instance. Gson fills the private
 * fields by their names, and the setters let callers build an entry in code before calling toJson.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

public class StatusReport {
    public static StatusReport fromJson(String s) throws Exception {
        try {
            return Util.gson.fromJson(s, StatusReport.class);
        } catch (JsonSyntaxException ex) {
            // Malformed JSON surfaces as a plain Exception, so callers see neither the
            // JsonSyntaxException type nor its cause.
            throw new Exception(AuthException.decryptString(""));
        }
    }

    private AuthenticatorStatus status;
    /**
     * Kept as the raw JSON string; nothing here parses or checks the date, the certificate or the
     * URL.
     */
    private String effectiveDate;
    private String certificate;
    private String url;

    // Decodes a string by XOR-ing alternating characters with two keys, from the end
    public static String decodeXor(String src) {
        final char key1 = 0x20, key2 = 0x6B;
        final char chars[] = new char[src.length()];
        // The last char takes key1, the one before it takes key2, and so on downward. For an even
        // length such as 2, index 1 uses key1 and the first char ends up with key2.
        for (int i = src.length() - 1; i >= 0; i -= 1) {
            chars[i] = (char) (src.charAt(i) ^ key1);
            if (i - 1 < 0)
                break;
            chars[i - 1] = (char) (src.charAt(i - 1) ^ key2);
            i -= 1;
        }
        return new String(chars);
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AuthenticatorStatus getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setStatus(AuthenticatorStatus status) {
        this.status = status;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String xorDecode(final String s) {
        return s;
    }
}
