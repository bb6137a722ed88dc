/*
 * Keeps HTTP settings in static fields shared by the whole process, so a setter call changes what
 * every later reader sees. RaonTrustManager reads the CA bytes only in its constructor, so they
 * must be set before one is built.
 */
package com.priretec.onepass.common.http;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class RaonHttpManager {

    private static int readTimeoutSec = 30;
    private static int connectionTimeoutSec = 10;

    private static SSLSocketFactory sslSocketFactory;
    /**
     * When non-null, RaonTrustManager adds a CA check built from these bytes; when null, only the
     * platform default check is used.
     */
    private static byte[] certificationCA;
    private static HashMap<String, String> requestProperty;

    public static int getReadTimeoutSec() {
        return readTimeoutSec;
    }
    public static void setReadTimeoutSec(int input) {
        readTimeoutSec = input;
    }
    public static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }
    public static void setConnectionTimeoutSec(int input) {
        connectionTimeoutSec = input;
    }
    public static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }
    public static void setSSLSocketFactory(SSLSocketFactory input) {
        sslSocketFactory = input;
    }
    public static byte[] getCertificationCA() {
        return certificationCA;
    }
    public static void setCertificationCA(byte[] input) {
        certificationCA = input;
    }
    public static HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }
    /**
     * Creates the map on first call, so getRequestProperty returns null until then; a repeated key
     * replaces its earlier value.
     */
    public static void setRequestProperty(String key, String value) {
        if (requestProperty == null) {
            requestProperty = new HashMap<String, String>();
        }
        requestProperty.put(key, value);
    }
}
