/*
 * Receives an error as a result string, message, status code and trace-log bundle.
 */
package com.priretec.onepass.common.listener;

import android.os.Bundle;

public interface IOPAuthnrErrorListener {
    void onAuthnrError(final String result, final String message, final int statusCode, final Bundle traceLog);
}
