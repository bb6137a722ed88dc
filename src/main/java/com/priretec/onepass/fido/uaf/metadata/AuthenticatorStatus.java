package com.priretec.onepass.fido.uaf.metadata;

/**
 * Status of an authenticator model in a metadata status report.
 */
public enum AuthenticatorStatus {
    /**
     * Reordering changes ordinal(), and renaming changes name() and valueOf(); keep both stable.
     */
    NOT_FIDO_CERTIFIED,
    FIDO_CERTIFIED,
    USER_VERIFICATION_BYPASS,
    ATTESTATION_KEY_COMPROMISE,
    USER_KEY_REMOTE_COMPROMISE,
    USER_KEY_PHYSICAL_COMPROMISE,
    UPDATE_AVAILABLE,
    REVOKED,
    SELF_ASSERTION_SUBMITTED,
    FIDO_CERTIFIED_L1,
    FIDO_CERTIFIED_L2,
    FIDO_CERTIFIED_L3
}
