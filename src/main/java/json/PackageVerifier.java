package json;

/** An object that cannot be written as JSON. */
public class PackageVerifier extends RuntimeException {
    public PackageVerifier(String message, Throwable cause) {
        super(message, cause);
    }
}
