package internal;

/**
 * Result of an UpdateChecker run: 0 on success, else an error code (11115..11117, or the
 * SuiteServiceException code).
 */
public interface DebugConfig {

    /**
     * 0 means success, and any other value is an error code.
     */
    void onResult(int resultCode);
}
