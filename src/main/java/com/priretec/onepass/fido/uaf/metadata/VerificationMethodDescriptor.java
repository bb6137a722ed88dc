/*
 * Describes one user verification method as a flag word plus optional code, biometric and pattern
 * accuracy descriptors, and maps the whole tree to and from pretty-printed JSON with Gson. Gson
 * recurses into the three nested descriptor objects, so their field names also shape the JSON.
 * toString relies on the nested descriptors' own toString methods.
 */
package com.priretec.onepass.fido.uaf.metadata;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class VerificationMethodDescriptor {

    public static VerificationMethodDescriptor fromJson(String s) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(s, VerificationMethodDescriptor.class);
        } catch (JsonSyntaxException ex) {
            // Parse errors become a plain Exception, and the JsonSyntaxException is not kept as
            // its cause.
            throw new Exception(Registry.decodeXor(""));
        }
    }

    // Decodes a string by XOR-ing alternating characters with two keys, from the end
    public static String decodeXor(String src) {
        final char key1 = 0x73, key2 = 0x23;
        final char chars[] = new char[src.length()];
        // Index length-1 takes key1, the index before it takes key2, and the pattern repeats down
        // to index 0.
        for (int i = src.length() - 1; i >= 0; i -= 1) {
            chars[i] = (char) (src.charAt(i) ^ key1);
            if (i - 1 < 0)
                break;
            chars[i - 1] = (char) (src.charAt(i - 1) ^ key2);
            i -= 1;
        }
        return new String(chars);
    }

    // Bit flags of the Registry.User_Verify_* values
    private int userVerification;
    /**
     * Each nested descriptor stays null when its key is missing from the JSON, so these getters
     * may return null.
     */
    private CodeAccuracyDescriptor caDesc;

    public int getUserVerification() {
        return userVerification;
    }

    private BiometricAccuracyDescriptor baDesc;
    private PatternAccuracyDescriptor paDesc;

    public BiometricAccuracyDescriptor getBaDesc() {
        return baDesc;
    }

    public CodeAccuracyDescriptor getCaDesc() {
        return caDesc;
    }

    public PatternAccuracyDescriptor getPaDesc() {
        return paDesc;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public void setBaDesc(BiometricAccuracyDescriptor baDesc) {
        this.baDesc = baDesc;
    }

    public void setCaDesc(CodeAccuracyDescriptor caDesc) {
        this.caDesc = caDesc;
    }

    public void setPaDesc(PatternAccuracyDescriptor paDesc) {
        this.paDesc = paDesc;
    }

    @Override
    public String toString() {
        // String concatenation prints a null descriptor as the word null rather than throwing.
        return AuthException.decryptString("") + userVerification + Registry.decodeXor("") + caDesc
                + AuthException.decryptString("") + baDesc + Registry.decodeXor("") + paDesc + AuthException.decryptString("");
    }
    
    public static String decode(final String s) {
        return s;
    }
}
