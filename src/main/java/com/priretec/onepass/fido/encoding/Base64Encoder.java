package com.priretec.onepass.fido.encoding;

// Base64 encoder (RFC 4648) for the flags Base64Codec2 passes: 1 no padding, 2 no line breaks,
// 4 CRLF line ends, 8 the URL-safe alphabet. Lines hold 76 characters (57 input bytes), and the
// last line ends with a break too. Base64Codec2 sizes the buffer and hands over the whole input.
class Base64Encoder extends BaseCoder
{
    private static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
    private static final int LINE_BYTES = 57;
    public final boolean encoding;
    public final boolean lineBreaks;
    public final boolean useCrLf;
    private final byte[] alphabet;
    
    public Base64Encoder(final int flags, final byte[] buffer) {
        this.buffer = buffer;
        this.encoding = (flags & 1) == 0;
        this.lineBreaks = (flags & 2) == 0;
        this.useCrLf = (flags & 4) != 0;
        this.alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
    }
    
    @Override
    public int getOutputSize(final int len) {
        // Covers 4 characters per 3 bytes plus line breaks: 57 bytes need 76 characters and a
        // CRLF, 78 in all, against 101 allowed.
        return len * 8 / 5 + 10;
    }
    
    @Override
    public boolean process(final byte[] input, final int offset, final int len, final boolean finish) {
        int pos = 0;
        final int end = offset + len;
        for (int i = offset; i < end; i += 3) {
            final int n = Math.min(3, end - i);
            int bits = (input[i] & 0xff) << 16;
            if (n > 1) {
                bits |= (input[i + 1] & 0xff) << 8;
            }
            if (n > 2) {
                bits |= input[i + 2] & 0xff;
            }
            for (int k = 0; k < 4; ++k) {
                // n bytes need n + 1 characters (1 gives 2, 2 give 3, 3 give 4); the remaining
                // places get '=' only when padding is on.
                if (k <= n) {
                    buffer[pos++] = alphabet[(bits >> (18 - 6 * k)) & 0x3f];
                }
                else if (encoding) {
                    buffer[pos++] = '=';
                }
            }
            // Counted from offset, so a break follows every 57 input bytes (19 groups) and the
            // last group; empty input gets no break.
            if (lineBreaks && ((i + n - offset) % LINE_BYTES == 0 || i + n == end)) {
                if (useCrLf) {
                    buffer[pos++] = '\r';
                }
                buffer[pos++] = '\n';
            }
        }
        position = pos;
        return true;
    }
}
