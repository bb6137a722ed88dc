/*
 * Holds three numeric limits for pattern-based verification and converts them to and from
 * pretty-printed JSON with Gson, where each private field name becomes a JSON key. fromJson and
 * toJson each build their own Gson instance, so the class keeps no shared state. toString joins
 * the three values with labels produced by decode helpers from other classes.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.common.RaonResultCode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class PatternAccuracyDescriptor {
    public static PatternAccuracyDescriptor fromJson(String s) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(s, PatternAccuracyDescriptor.class);
        } catch (JsonSyntaxException ex) {
            throw new Exception(OPBioAuthKeyManager.decodeString(""));
        }
    }

    /**
     * Gson reads and writes this field and the next two by their names, so renaming one changes
     * the JSON format.
     */
    private long minComplexity;
    // Max number of retries provided by this authenticator
    private short maxRetries;
    // Slowdown applied once maxRetries is reached
    private short blockSlowdown;

    // Decodes a string by XOR-ing alternating characters with two keys, from the end
    public static String decodeXor(String src) {
        final char key1 = 0x74, key2 = 0x77;
        final char chars[] = new char[src.length()];
        // Walks from the last index down, two at a time: the char at i is XORed with key1 and the
        // one before it with key2. For length 3, indices 2 and 0 use key1 and index 1 uses key2.
        // An empty string gives an empty result.
        for (int i = src.length() - 1; i >= 0; i -= 1) {
            chars[i] = (char) (src.charAt(i) ^ key1);
            if (i - 1 < 0)
                break;
            chars[i - 1] = (char) (src.charAt(i - 1) ^ key2);
            i -= 1;
        }
        return new String(chars);
    }

    public short getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(short maxRetries) {
        this.maxRetries = maxRetries;
    }

    public long getMinComplexity() {
        return minComplexity;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public short getBlockSlowdown() {
        return blockSlowdown;
    }

    public void setMinComplexity(long minComplexity) {
        this.minComplexity = minComplexity;
    }

    public void setBlockSlowdown(short blockSlowdown) {
        this.blockSlowdown = blockSlowdown;
    }

    @Override
    public String toString() {
        return OPBioAuthKeyManager.decodeString("") + minComplexity +
                RaonResultCode.unscramble("") + maxRetries + OPBioAuthKeyManager.decodeString("") + blockSlowdown + RaonResultCode.unscramble("");
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String xorDecode(final String s) {
        return s;
    }
}
