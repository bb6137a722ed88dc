package crypto;

/**
 * A signature file or a recovered signature block is malformed.
 */
public class SignatureFormatException extends Exception {

    /**
     * Used for malformed input, while a mismatch is reported by verify as -1.
     */
    public SignatureFormatException(String message) {
        super(message);
    }
}
