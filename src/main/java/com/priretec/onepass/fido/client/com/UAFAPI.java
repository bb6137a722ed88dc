/*
 * Holds one message string, read and replaced through a getter and setter.
 */
package com.priretec.onepass.fido.client.com;

public interface UAFAPI {
    String getMessage();

    void setMessage(String message);
}
