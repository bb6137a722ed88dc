/*
 * Computes SHA-1 digests incrementally, 20 bytes at a time out. Bytes from either update method
 * gather in a 4-byte buffer and are packed big-endian into the 80-word schedule. Each 16th word
 * triggers processBlock, which folds the block into the five hash words. finish pads the input,
 * writes its bit length and runs the last block. doFinal then writes the digest and resets, so the
 * same instance can hash the next message; each instance keeps this state across calls.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSSha1 {
    private static final int digestLength = 0x14;
    private static final int roundConstant1 = 0x5A827999;
    private static final int roundConstant2 = 0x6ED9EBA1;
    private static final int roundConstant3 = 0x8F1BBCDC;
    private static final int roundConstant4 = 0xCA62C1D6;
    private int hash0;
    private int hash1;
    private int hash2;
    private int hash3;
    private int hash4;
    /**
     * Words 0 to 15 hold the current block; processBlock expands them into 16 to 79.
     */
    private int[] schedule;
    private byte[] buffer;
    private int bufferOffset;
    private int wordIndex;
    private long byteCount;

    public KSSha1() {
        this.schedule = new int[80];
        this.buffer = new byte[4];
        this.bufferOffset = 0;
        this.reset();
    }

    /**
     * The shift counts used here are 1, 5 and 30, so n2 stays within 1 to 31.
     */
    private int rotateLeft(final int n, final int n2) {
        return n >>> 32 - n2 | n << n2;
    }

    private int parity(final int n, final int n2, final int n3) {
        return n ^ n2 ^ n3;
    }

    private void writeWordBigEndian(final int n, final byte[] array, final int n2) {
        array[n2] = (byte)(n >>> 24);
        array[n2 + 1] = (byte)(n >>> 16);
        array[n2 + 2] = (byte)(n >>> 8);
        array[n2 + 3] = (byte)n;
    }

    private int choose(final int n, final int n2, final int n3) {
        return n & n2 | ~n & n3;
    }

    private int majority(final int n, final int n2, final int n3) {
        return n & n2 | n & n3 | n2 & n3;
    }

    /**
     * Runs the four 20-step rounds, each with its own constant and mixing function, then adds the
     * results into the chaining words.
     */
    protected void processBlock() {
        for (int i = 16; i <= 79; ++i) {
            this.schedule[i] = this.rotateLeft(this.schedule[i - 3] ^ this.schedule[i - 8] ^ this.schedule[i - 14] ^ this.schedule[i - 16], 1);
        }
        int hash0 = this.hash0;
        int hash2 = this.hash1;
        int hash3 = this.hash2;
        int hash4 = this.hash3;
        int hash5 = this.hash4;
        for (int j = 0; j <= 19; ++j) {
            final int n = 0x5A827999 + (this.rotateLeft(hash0, 5) + this.choose(hash2, hash3, hash4) + hash5 + this.schedule[j]);
            hash5 = hash4;
            hash4 = hash3;
            hash3 = this.rotateLeft(hash2, 30);
            hash2 = hash0;
            hash0 = n;
        }
        for (int k = 20; k <= 39; ++k) {
            final int n = 0x6ED9EBA1 + (this.rotateLeft(hash0, 5) + this.parity(hash2, hash3, hash4) + hash5 + this.schedule[k]);
            hash5 = hash4;
            hash4 = hash3;
            hash3 = this.rotateLeft(hash2, 30);
            hash2 = hash0;
            hash0 = n;
        }
        for (int l = 40; l <= 59; ++l) {
            final int n = 0x8F1BBCDC + (this.rotateLeft(hash0, 5) + this.majority(hash2, hash3, hash4) + hash5 + this.schedule[l]);
            hash5 = hash4;
            hash4 = hash3;
            hash3 = this.rotateLeft(hash2, 30);
            hash2 = hash0;
            hash0 = n;
        }
        for (int n2 = 60; n2 <= 79; ++n2) {
            final int n = -899497514 + (this.rotateLeft(hash0, 5) + this.parity(hash2, hash3, hash4) + hash5 + this.schedule[n2]);
            hash5 = hash4;
            hash4 = hash3;
            hash3 = this.rotateLeft(hash2, 30);
            hash2 = hash0;
            hash0 = n;
        }
        this.hash0 += hash0;
        this.hash1 += hash2;
        this.hash2 += hash3;
        this.hash3 += hash4;
        this.hash4 += hash5;
        // Clearing the schedule makes any words the next block leaves unfilled read as zero, which
        // the padding block depends on.
        this.wordIndex = 0;
        for (int n3 = 0; n3 != this.schedule.length; ++n3) {
            this.schedule[n3] = 0;
        }
    }

    /**
     * If padding has reached word 15, words 14 and 15 are not free, so this block is closed and
     * the length goes into a fresh all-zero block. For example, a 56-byte message fills 14 words,
     * the 0x80 padding word makes 15, and the digest then needs a second block.
     */
    protected void writeLengthBits(final long n) {
        if (this.wordIndex > 14) {
            this.processBlock();
        }
        this.schedule[14] = (int)(n >>> 32);
        this.schedule[15] = (int)(n & -1L);
    }

    protected void addBlockBytes(final byte[] array, final int n) {
        this.schedule[this.wordIndex++] = (array[n] & 0xFF) << 24 | (array[n + 1] & 0xFF) << 16 | (array[n + 2] & 0xFF) << 8 | (array[n + 3] & 0xFF);
        if (this.wordIndex == 16) {
            this.processBlock();
        }
    }

    /**
     * Feeds the whole array and finishes in one call.
     */
    public byte[] digest(final byte[] array) {
        final byte[] array2 = new byte[20];
        this.update(array, 0, array.length);
        this.doFinal(array2, 0);
        return array2;
    }

    /**
     * The output array comes first and the input second, the reverse of the digest argument order.
     */
    public void digestOut(final byte[] array, final byte[] array2) {
        this.update(array2, 0, array2.length);
        this.doFinal(array, 0);
    }

    /**
     * Writes the digest at offset n, so the array needs at least n + 20 bytes; the reset
     * afterwards clears all state.
     */
    public int doFinal(final byte[] array, final int n) {
        this.finish();
        this.writeWordBigEndian(this.hash0, array, n);
        this.writeWordBigEndian(this.hash1, array, n + 4);
        this.writeWordBigEndian(this.hash2, array, n + 8);
        this.writeWordBigEndian(this.hash3, array, n + 12);
        this.writeWordBigEndian(this.hash4, array, n + 16);
        this.reset();
        return 20;
    }

    public void finish() {
        // Converts the byte count to the bit count that SHA-1 appends.
        final long n = (this.byteCount << 3 & -1L);
        byte b = -128;
        // Appends 0x80, then zero bytes until the buffer is word-aligned. For example, 5 input
        // bytes leave 1 buffered; 0x80 and two zeros fill the word.
        do {
            this.update(b);
            b = 0;
        } while (this.bufferOffset != 0);
        this.writeLengthBits(n);
        this.processBlock();
    }

    public void reset() {
        this.byteCount = 0L;
        this.bufferOffset = 0;
        for (int i = 0; i < this.buffer.length; ++i) {
            this.buffer[i] = 0;
        }
        // These are the standard SHA-1 initial hash values.
        this.hash0 = 1732584193;
        this.hash1 = -271733879;
        this.hash2 = -1732584194;
        this.hash3 = 271733878;
        this.hash4 = -1009589776;
        this.wordIndex = 0;
        for (int n = 0; n != this.schedule.length; ++n) {
            this.schedule[n] = 0;
        }
    }

    public void update(final byte b) {
        this.buffer[this.bufferOffset++] = b;
        if (this.bufferOffset == this.buffer.length) {
            this.addBlockBytes(this.buffer, 0);
            this.bufferOffset = 0;
        }
        ++this.byteCount;
    }

    /**
     * Drains a partly filled buffer first so that whole words can then be read straight from the
     * array. Because the middle loop runs only while more than 4 bytes remain, the last 1 to 4
     * bytes go through the single-byte path.
     */
    public void update(final byte[] array, int n, int n2) {
        while (this.bufferOffset != 0 && n2 > 0) {
            this.update(array[n]);
            --n2;
            ++n;
        }
        while (n2 > this.buffer.length) {
            this.addBlockBytes(array, n);
            final int n3 = n + this.buffer.length;
            n2 -= this.buffer.length;
            // The bulk path skips update(byte), so it counts its bytes here.
            this.byteCount += this.buffer.length;
            n = n3;
        }
        while (n2 > 0) {
            this.update(array[n]);
            --n2;
            ++n;
        }
    }
}
