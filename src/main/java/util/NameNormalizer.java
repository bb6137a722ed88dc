package util;

import java.text.Normalizer;

/**
 * Brings a name to one form before it is compared: Unicode NFC (composed Hangul), trimmed.
 */
public final class NameNormalizer {

    public static final NameNormalizer INSTANCE = new NameNormalizer();

    private NameNormalizer() {
    }

    /**
     * NFC is applied before the trim. A null name throws NullPointerException.
     */
    public String normalize(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFC).trim();
    }
}
