/*
 * The single callback through which every check reports a result code and message.
 */
package com.dalleria.wellavik_anticapture.manager;

public interface ICallbackListener {
    void onCompleted(int resultCode, String message);
}
