package app.asn1;

import com.dalleria.keystore.KswException;

public class ProtocolException2 extends KswException {
    public ProtocolException2(String message) {
        super(message);
    }
}
