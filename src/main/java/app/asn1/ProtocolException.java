package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * A KswException, so handlers that catch KswException also catch it.
 */
public class ProtocolException extends KswException {
    public ProtocolException(String message) {
        super(message);
    }
}
