package com.quarira.transkey.util;

import java.security.SecureRandom;

/** The keypad's one source of random bytes (random block fill, keys, dummy characters). */
public class SecureRandomSource {

    /**
     * Created once and eagerly, so all callers share one generator.
     */
    private static final SecureRandomSource instance = new SecureRandomSource();

    private final SecureRandom random = new SecureRandom();

    public static SecureRandomSource getInstance() {
        return instance;
    }

    public void nextBytes(byte[] bytes) {
        random.nextBytes(bytes);
    }

    /**
     * bound must be positive; the result lies in 0 to bound - 1.
     */
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }
}
