package json;

/** Stored JSON that does not read back as the expected type. */
public class ThemeParseException extends RuntimeException {
    public ThemeParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
