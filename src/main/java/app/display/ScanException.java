package app.display;

/**
 * Failure of an engine or database update session (ScanSession).
 */
public class ScanException extends Exception {

    /**
     * Failure of a session step, with no underlying cause.
     */
    public ScanException(String message) {
        super(message);
    }

    /**
     * Failure of a session step that keeps the exception behind it.
     */
    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }
}
