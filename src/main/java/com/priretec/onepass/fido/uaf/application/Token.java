/*
 * Holds an authentication token as a plain pair of type and value strings, with predefined type
 * names kept as constants.
 */
package com.priretec.onepass.fido.uaf.application;

public class Token {
    private String type;
    private String value;

    public static final String Saml11 = "SAML1_1";
    public static final String Saml2 = "SAML2";
    public static final String Oauth2 = "OAUTH2";
    public static final String OpenID = "OPENID_CONNECT";
    public static final String Cookie = "HTTP_COOKIE";
    public static final String Oauth = "OAUTH";
    public static final String Jwt = "";

    public Token() {
    }

    /**
     * Leaves type null until setType is called.
     */
    public Token(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    /**
     * Accepts any string, not only the constants above.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
