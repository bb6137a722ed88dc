/*
 * Derives keys and IVs from a password and salt, then decrypts data and strips its padding, with
 * algorithmId choosing the derivation and the cipher. The no-arg constructor sets id 15, the
 * byte[] constructor sets id 4 and stores a key, and setAlgorithmId can change the id later.
 * deriveKey also replaces the stored key, so decryptUnpad, which calls it, decrypts with that new
 * key. decryptUnpadByAlgorithm uses whatever key is stored when it is called. Both decrypt methods
 * return null unless the plaintext starts with byte 48 and ends in consistent pad bytes.
 */
package app.asn1;

import com.dalleria.keystore.KswException;
import java.util.Arrays;

public class PkcsCipher {

    /**
     * Key handed to the ciphers. It is set by the byte[] constructor or replaced by deriveKey, and
     * stays null after the no-arg constructor until deriveKey runs.
     */
    private byte[] key;
    /**
     * Selects the path: deriveKey accepts 4, 15 and 20; decryptUnpad also handles 12;
     * decryptUnpadByAlgorithm branches on 4, 15, 20 and 3.
     */
    private int algorithmId;

    public void setAlgorithmId(int algorithmId) {
        this.algorithmId = algorithmId;
    }

    public PkcsCipher() {
        this.algorithmId = 15 ;
    }

    /**
     * The key bytes are copied into a new array, so later changes to the caller's array do not
     * reach this.key.
     */
    public PkcsCipher(byte[] in) {
        this.algorithmId = 4  ;
        this.key = new byte[in.length];
        System.arraycopy(in, 0, this.key, 0, in.length);
    }

    public byte[] deriveKey(byte[] passWord, byte[] salt, int iteration, int derivedKeySize) throws KswException {
        boolean valid;
        // The flag named valid is true when derivedKeySize is over 20 and the id is 4, 15 or 20.
        // An unsupported id with any size leaves it false and fails the next check instead.
        if ((derivedKeySize <= 20 || this.algorithmId != 4 ) && (derivedKeySize <= 20 || this.algorithmId != 15 ) && (derivedKeySize <= 20 || this.algorithmId != 20 )) {
            valid = false;
        } else {
            valid = true;
        }

        if (valid) {
            throw new KswException("derived key too long");
        } else if (this.algorithmId != 4  && this.algorithmId != 15  && this.algorithmId != 20 ) {
            throw new KswException("not supported algorithm");
        } else {
            // Password then salt is hashed once, and the digest is rehashed iteration-1 more
            // times. For example, iteration 3 gives three chained digests, and iteration 1 or less
            // gives just the first.
            byte[] input = new byte[passWord.length + salt.length];
            System.arraycopy(passWord, 0, input, 0, passWord.length);
            System.arraycopy(salt, 0, input, passWord.length, salt.length);
            byte[] md = null;
            Sha1Hash sha1 = new Sha1Hash();

            byte[] derivedKey;
            md = sha1.digest(input);

            for(int i = 1; i < iteration; ++i) {
                derivedKey = sha1.digest(md);
                md = derivedKey;
            }

            derivedKey = new byte[derivedKeySize];
            System.arraycopy(md, 0, derivedKey, 0, derivedKeySize);
            // Besides returning the derived bytes, this replaces this.key. Id 4 copies in the
            // bytes of a fixed 16-character string. Ids 15 and 20 hash bytes 16 to 19 of the final
            // digest and keep the first 16 bytes of that hash.
            if (this.algorithmId == 4 ) {
                this.key = new byte[16];
                System.arraycopy("0123456789012345".getBytes(), 0, this.key, 0, 16);
            } else {
                if (this.algorithmId != 15  && this.algorithmId != 20 ) {
                    throw new KswException("Not supported AlgorithmId");
                }

                byte[] tmp = new byte[4];
                System.arraycopy(md, 16, tmp, 0, 4);
                tmp = sha1.digest(tmp);
                this.key = new byte[16];
                System.arraycopy(tmp, 0, this.key, 0, 16);
            }

            // Overwrites the combined password-and-salt buffer with zeros before returning.
            Arrays.fill(input, (byte)0);
            return derivedKey;
        }
    }

    /**
     * Builds keysize bytes in 20-byte blocks. Each block starts from Decryptor.decrypt over the
     * salt plus a block counter, using the password. It then XORs in iteration-1 further results,
     * each computed from the previous one.
     */
    public byte[] pbkdf2(byte[] Password, byte[] Salt, int iteration, int keysize) throws KswException {
        byte[] key = new byte[keysize];
        byte[] iteration_count = new byte[4];
        byte[] T = new byte[20];
        byte[] U = null;
        int temp = 1;
        int pos = 0;

        // temp is the block counter, starting at 1 and written big-endian. For example, block 1
        // appends 00 00 00 01 to the salt.
        for(int copylen = keysize; copylen > 0; temp++) {
            iteration_count[0] = (byte)(temp >>> 24);
            iteration_count[1] = (byte)(temp >>> 16);
            iteration_count[2] = (byte)(temp >>> 8);
            iteration_count[3] = (byte)temp;
            byte[] salt_iter = new byte[Salt.length + 4];
            System.arraycopy(Salt, 0, salt_iter, 0, Salt.length);
            System.arraycopy(iteration_count, 0, salt_iter, Salt.length, 4);
            Decryptor decrypt = new Decryptor();
            U = decrypt.decrypt(salt_iter, Password);
            // T starts as the first result and accumulates the XOR of every later one. U is
            // overwritten in place, so each round feeds the newest value forward. Each decrypt
            // result must be at least 20 bytes, or arraycopy throws.
            System.arraycopy(U, 0, T, 0, 20);

            int i;
            for(i = 2; i <= iteration; ++i) {
                decrypt = new Decryptor();
                byte[] u = decrypt.decrypt(U, Password);
                System.arraycopy(u, 0, U, 0, 20);

                for(int j = 0; j < 20; ++j) {
                    T[j] ^= U[j];
                }
            }

            // The last block is cut short. For example, keysize 24 takes 20 bytes from block 1 and
            // 4 bytes from block 2.
            if (copylen < 20) {
                System.arraycopy(T, 0, key, pos, copylen);
                pos += copylen;
                copylen = 0;
            } else {
                System.arraycopy(T, 0, key, pos, 20);
                pos += 20;
                copylen -= 20;
            }
        }

        return key;
    }

    public byte[] decryptUnpad(byte[] bIn, byte[] Password, byte[] salt, int iteration) throws KswException {
        byte[] out = null;
        int len = 0;
        byte[] IV = null;
        byte[] padByte;
        int padNum;
        // Ids 4 and 15 get their IV from deriveKey, which also resets this.key, and pass both to
        // MacCalculator.encrypt. Id 12 gets the IV and the key (held in padByte) from pkcs12Derive
        // with ID 1 and ID 2. Any other id goes through deriveKey and AesCbcCipher.decrypt, and
        // only 20 gets past deriveKey's id check.
        if (this.algorithmId != 4  && this.algorithmId != 15 ) {
            if (this.algorithmId == 12 ) {
                IV = this.pkcs12Derive(Password, (byte)1, salt, iteration, 16);
                padByte = this.pkcs12Derive(Password, (byte)2, salt, iteration, 16);
                MacCalculator mac = new MacCalculator();
                out = mac.encrypt(bIn, padByte, IV);
                padNum = out.length;
            } else {
                IV = this.deriveKey(Password, salt, iteration, 16);
                out = (new AesCbcCipher()).decrypt(bIn, this.key, IV);
                padNum = out.length;
            }
        } else {
            IV = this.deriveKey(Password, salt, iteration, 16);
            MacCalculator mac = new MacCalculator();
            out = mac.encrypt(bIn, this.key, IV);
            padNum = out.length;
        }

        // The last byte gives the pad count n, and each of the last n bytes must equal n. For
        // example, a 32-byte result ending in 04 04 04 04 returns 28 bytes. A count of 0 removes
        // nothing.
        padNum = out[padNum - 1] & 255;
        if (out[0] != 48) return null;
        for(int i = 0; i < padNum; ++i) {
            if (out[out.length - 1 - i] != (byte)padNum) {
                return null;
            }
        }

        len = out.length - padNum;
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        // The full decrypted buffer is zeroed once the unpadded copy exists.
        Arrays.fill(out, (byte)0);
        return result;
    }

    /**
     * Unlike decryptUnpad, this takes the IV from pbkdf2 and never re-derives this.key. The
     * first-byte and padding checks that follow are the same.
     */
    public byte[] decryptUnpadByAlgorithm(byte[] bIn, byte[] password, byte[] salt, int iteration) throws KswException {
        byte[] out = null;
        int len = 0;
        byte[] key = this.key;
        int algorithmId = this.algorithmId;

        int padNum;
        // Ids 4 and 15 use a 16-byte IV with MacCalculator.encrypt, id 20 uses a 16-byte IV with
        // AesCbcCipher, and id 3 uses a 24-byte IV with KeypadState.
        if (algorithmId != 4  && algorithmId != 15 ) {
            if (algorithmId == 20 ) {
                AesCbcCipher cbcCipher = new AesCbcCipher();
                byte[] IV = this.pbkdf2(password, salt, iteration, 16);
                out = cbcCipher.decrypt(bIn, key, IV);
                len = out.length;
            } else if (algorithmId == 3) {
                KeypadState tripleDes = new KeypadState();
                byte[] IV = this.pbkdf2(password, salt, iteration, 24);
                out = tripleDes.decrypt(bIn, key, IV);
                len = out.length;
            }
        } else {
            MacCalculator mac = new MacCalculator();
            byte[] IV = this.pbkdf2(password, salt, iteration, 16);
            out = mac.encrypt(bIn, key, IV);
            len = out.length;
        }

        padNum = out[len - 1] & 255;
        if (out[0] != 48) return null;
        for(int i = 0; i < padNum; ++i) {
            if (out[out.length - 1 - i] != (byte)padNum) {
                return null;
            }
        }

        len = out.length - padNum;
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        Arrays.fill(out, (byte)0);
        return result;
    }

    byte[] pkcs12Derive(byte[] password, byte ID, byte[] salt, int iteration, int derivedKeysize) throws KswException {
        if (password != null && salt != null) {
            // Only sizes up to 16 pass, so for sizes 0 to 16, c = size/20 + 1 is 1 and a single
            // round runs.
            if (derivedKeysize <= 16 && derivedKeysize <= 16) {
                int u = 20;
                int v = 64;
                int s = 64;
                int p = 64;
                int c = derivedKeysize / u + 1;
                // Each password byte becomes 00 plus that byte, followed by 00 00 at the end. For
                // example, bytes 41 42 give 00 41 00 42 00 00.
                byte[] germ = new byte[password.length * 2 + 2];
                int idx = 0;
                int i;
                for(i = 0; i < password.length; ++i) {
                    germ[idx++] = 0;
                    germ[idx++] = password[i];
                }
                germ[idx++] = 0;
                germ[idx] = 0;
                byte[] D = new byte[v];
                Arrays.fill(D, ID);
                byte[] I = new byte[s + p];

                // The last copy is cut short. For example, a 24-byte salt is copied at offsets 0
                // and 24, then 16 bytes at offset 48.
                for(i = 0; i < s; i += salt.length) {
                    int len = s - i;
                    if (len > salt.length) {
                        len = salt.length;
                    }

                    System.arraycopy(salt, 0, I, i, len);
                }

                // The expanded password fills bytes 64 to 127 the same way, repeating and cutting
                // the last copy.
                for(i = s; i < s + p; i += germ.length) {
                    int len = s + p - i;
                    if (len > germ.length) {
                        len = germ.length;
                    }

                    System.arraycopy(germ, 0, I, i, len);
                }

                byte[] derivedKey = new byte[derivedKeysize];
                Sha1Hash sha1 = new Sha1Hash();

                byte[] ai;
                int l;
                for(i = 0; i < c; ++i) {
                    ai = new byte[D.length + I.length];
                    System.arraycopy(D, 0, ai, 0, D.length);
                    System.arraycopy(I, 0, ai, D.length, I.length);
                    ai = sha1.digest(ai);

                    for(l = 1; l < iteration; ++l) {
                        ai = sha1.digest(ai);
                    }

                    // B is the round digest repeated and cut to exactly 64 bytes.
                    byte[] B = new byte[p];

                    for(l = 0; l < B.length; l += ai.length) {
                        int length = B.length - l;
                        if (length > ai.length) {
                            length = ai.length;
                        }

                        System.arraycopy(ai, 0, B, l, length);
                    }

                    byte[] Ij = new byte[p];

                    for(l = 0; l < I.length; l += p) {
                        System.arraycopy(I, l, Ij, 0, p);
                        byte[] product = this.multiplyModulus(Ij, B, p);
                        System.arraycopy(product, 0, I, l, product.length);
                    }

                    // The final round copies derivedKey.length bytes when the digest is longer
                    // than the key. For example, a 20-byte digest with size 16 copies its first 16
                    // bytes.
                    if (i < c - 1) {
                        System.arraycopy(ai, 0, derivedKey, i * ai.length, ai.length);
                    } else {
                        int len = ai.length > derivedKey.length ? derivedKey.length : derivedKey.length - ai.length;
                        System.arraycopy(ai, 0, derivedKey, i * ai.length, len);
                    }
                }

                return derivedKey;
            } else {
                throw new KswException("derivedKeysize is invalid");
            }
        } else {
            throw new KswException("input is invalid");
        }
    }

    /**
     * Both inputs become word arrays via ByteIntConverter and go to BigNumber.multiply. The
     * product is read back only when that call returns nonzero, is capped at len/4 words and is
     * converted back to bytes.
     */
    public byte[] multiplyModulus(byte[] u, byte[] v, int len) throws KswException {
        if (u != null && v != null) {
            int[] x = ByteIntConverter.bytesToInts(u);
            int[] y = ByteIntConverter.bytesToInts(v);
            int[] result_int = null;
            BigNumber bn = new BigNumber();
            byte[] result_byte = null;
            if (bn.multiply(x, x.length, y, y.length) != 0) {
                result_int = bn.toWordArray(bn.result);
            }

            // Keeps the first len/4 words. With len 64, that is 16 words, or 64 bytes.
            if (result_int.length > len / 4) {
                int[] tmp = new int[len / 4];
                System.arraycopy(result_int, 0, tmp, 0, len / 4);
                result_int = tmp;
            }

            // The output length is what BigNumber.wordByteLength reports for the kept words, not a
            // fixed len.
            result_byte = ByteIntConverter.intsToBytes(result_int, BigNumber.wordByteLength(result_int, result_int.length));
            return result_byte;
        } else {
            throw new KswException("input is invalid");
        }
    }
}
