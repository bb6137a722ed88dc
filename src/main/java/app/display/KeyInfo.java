package app.display;

/**
 * Thrown by a ScanSession whose state can't be read.
 */
public class KeyInfo extends ScanException {

    /**
     * UpdateSession throws it from isStarted and isFinished before the versions are checked.
     */
    public KeyInfo(String message) {
        super(message);
    }
}
