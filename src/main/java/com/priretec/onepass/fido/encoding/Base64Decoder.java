package com.priretec.onepass.fido.encoding;

// Base64 decoder (RFC 4648): the URL-safe alphabet under flag 8, the standard one otherwise.
// Line breaks and spaces are skipped; padding is optional, but where it is given it must be
// complete and last. process() answers false on anything else. The whole input comes at once.
class Base64Decoder extends BaseCoder
{
    private final boolean urlSafe;
    
    public Base64Decoder(final int flags, final byte[] buffer) {
        this.buffer = buffer;
        this.urlSafe = (flags & 8) != 0;
    }
    
    @Override
    public int getOutputSize(final int len) {
        // Headroom over the exact size: 8 characters give 6 bytes, and 16 are allowed; whitespace
        // adds length but no bytes.
        return len * 3 / 4 + 10;
    }
    
    private int valueOf(final int c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        }
        if (c == (urlSafe ? '-' : '+')) {
            return 62;
        }
        if (c == (urlSafe ? '_' : '/')) {
            return 63;
        }
        return -1;
    }
    
    @Override
    public boolean process(final byte[] input, final int offset, final int len, final boolean finish) {
        int pos = 0;
        int bits = 0;
        int count = 0;
        int padding = 0;
        for (int i = offset; i < offset + len; ++i) {
            // Bytes are signed, so non-ASCII input is negative, has no value and fails.
            final int c = input[i];
            if (c == '\r' || c == '\n' || c == ' ' || c == '\t') {
                continue;
            }
            if (c == '=') {
                ++padding;
                continue;
            }
            final int value = valueOf(c);
            // Data after '=' fails, so padding can only end the input.
            if (value < 0 || padding > 0) {
                return false;
            }
            bits = bits << 6 | value;
            if (++count == 4) {
                buffer[pos++] = (byte)(bits >> 16);
                buffer[pos++] = (byte)(bits >> 8);
                buffer[pos++] = (byte)bits;
                bits = 0;
                count = 0;
            }
        }
        // One leftover character carries 6 bits, too few for a byte; padding needs a partial group
        // and must fill it to 4, so "QQ=" and "AAAA=" fail.
        if (count == 1 || padding > 0 && (count == 0 || count + padding != 4)) {
            return false;
        }
        if (count == 2) {
            // Two characters carry 12 bits: the top 8 make one byte and the low 4 are dropped.
            // Three characters carry 18 bits: two bytes, with the low 2 bits dropped.
            buffer[pos++] = (byte)(bits >> 4);
        }
        else if (count == 3) {
            buffer[pos++] = (byte)(bits >> 10);
            buffer[pos++] = (byte)(bits >> 2);
        }
        position = pos;
        return true;
    }
}
