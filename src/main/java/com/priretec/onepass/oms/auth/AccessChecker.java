package com.priretec.onepass.oms.auth;

import com.priretec.onepass.oms.authdb.AttestationRecord;

/**
 * Checks that an app may register with the authenticator: its configuration must exist.
 */
public class AccessChecker {

    /**
     * Only null checks are done here; the contents of the configuration and of appId are never
     * inspected.
     */
    public static boolean isAllowed(AttestationRecord config, byte[] appId) {
        return config != null && appId != null;
    }
}
