package common;

/** Failure of the UPNS MQTT client, carrying the MQTT reason code. */
public class PushException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the message and cause, which go to Exception.
     */
    private final int reasonCode;

    public PushException(int reasonCode, String message, Throwable cause) {
        super(message, cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
