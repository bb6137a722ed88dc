package com.priretec.onepass.biocertmanager.callback;

import android.os.Bundle;

/**
 * Result of a bio-certificate request: 101200 is success (the certificate under "certificate").
 */
public interface OPBioCertResultCallback {
    /**
     * The Bundle can be empty when resultCode is not 101200.
     */
    void onResult(int resultCode, String resultMessage, Bundle result);
}
