package crypto;

/**
 * A signature file of the SDK's fallback check (FileVerifier.checkSignature): hex text of the
 * signature, surrounding white space ignored.
 */
public final class SignedData {

    private final byte[] signature;

    public SignedData(byte[] body) throws SignatureFormatException {
        if (body == null) {
            throw new SignatureFormatException("no signature data");
        }
        // Trimming drops surrounding white space such as a final newline, so a saved file still
        // decodes.
        byte[] decoded = CodecUtils.decode(new String(body).trim().getBytes());
        // Odd-length, non-hex or empty text is refused here.
        if (decoded == null || decoded.length == 0) {
            throw new SignatureFormatException("signature is not hex text");
        }
        this.signature = decoded;
    }

    public byte[] getSignature() {
        return signature;
    }
}
