/*
 * Receives an HTTP outcome: a status code with response body, or a failure message.
 */
package com.priretec.onepass.fido.client.https;

public interface IHTTPCallback {
    void onResponse(int statusCode, String response);

    void onFailure(String errorMessage);
}
