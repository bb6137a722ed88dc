/*
 * Holds the description of one authenticator as a plain data object that Gson maps to and from
 * JSON. fromJson builds an instance from text, toJson and toPrettyJson write it back, and toString
 * gives a labelled one-line dump of every field. The JSON keys are the field names exactly as
 * declared, such as isUserEnrolled or tcDisplayPNGCharacteristics, so renaming a field changes
 * what is read and written. Values arrive either from Gson or through the setters, and neither
 * path checks them.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;

public class AuthenticatorInfo {

    /**
     * The scalar fields are boxed, so a key missing from the parsed JSON leaves them null rather
     * than zero or false. The getters return primitives and unbox these fields, so a getter whose
     * field was never set throws NullPointerException; for example, getKeyProtection on an object
     * parsed from {} fails.
     */
    private String aaid;
    private Short authenticatorIndex;
    private String description;
    private Boolean isUserEnrolled;
    private Boolean hasSettings;
    private String icon;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private Boolean isSecondFactorOnly;
    private Boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private Integer userVerification;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String title;
    private Short[] attestationTypes;
    private Version[] asmVersions;


    /**
     * A fresh default Gson is built on each call, so parses share nothing. A null or empty string
     * yields null instead of an exception, and keys that match no field are ignored.
     */
    public static AuthenticatorInfo fromJson(String json) throws Exception {

        Gson gson = (new GsonBuilder()).create();

        AuthenticatorInfo result = null;

        try {
            result = gson.fromJson(json, AuthenticatorInfo.class);

        } catch (JsonSyntaxException exception) {
            // Only a JsonSyntaxException is converted here; the new Exception carries a message
            // from DeregisterIn.decodeString and does not keep the original as its cause.
            throw new Exception(DeregisterIn.decodeString(""));

        }

        return result;
    }

    // Walks the string from the end, XOR-ing characters alternately with 5 and 0x39.
    public static String decodeString(String encoded) {
        // The key pattern is anchored at the end of the string, not the start: position length-1
        // and every second position before it use 5, and the rest use 0x39. For length 3,
        // positions 2 and 0 use 5 and position 1 uses 0x39; for length 4, positions 3 and 1 use 5.
        // An empty string skips the loop and comes back empty.
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            decoded[index] = (char) (encoded.charAt(index) ^ 5);
            int next = index - 1;
            // With an odd length the last pass handles index 0 alone and next drops to -1, so this
            // break ends the loop before anything outside the string is read.
            if (next < 0) {
                break;
            }
            index = next - 1;
            decoded[next] = (char) (encoded.charAt(next) ^ 0x39);
        }
        // XOR with the same key undoes itself, so feeding the result back in returns the original
        // input.
        return new String(decoded);
    }
    public int getUserVerification() {
        return this.userVerification;
    }
    public String getIcon() {
        return this.icon;
    }
    public short getKeyProtection() {
        return this.keyProtection;
    }
    /**
     * Each setter takes a primitive that is autoboxed on assignment, so a field set this way is
     * never null and its getter will not throw.
     */
    public void setUserVerification(int i_userVerification) {
        this.userVerification = i_userVerification;
    }
    public void setTcDisplayContentType(String i_tcDisplayContentType) {
        this.tcDisplayContentType = i_tcDisplayContentType;
    }
    public void setAuthenticationAlgorithm(short i_authenticationAlgorithm) {
        this.authenticationAlgorithm = i_authenticationAlgorithm;
    }
    public void setHasSettings(boolean i_hasSettings) {
        this.hasSettings = i_hasSettings;
    }
    /**
     * Stores the caller's array reference as is, so later changes to that array show up in this
     * object and in its JSON output.
     */
    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] i_tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = i_tcDisplayPNGCharacteristics;
    }
    public void setAsmVersions(Version[] i_asmVersions) {
        this.asmVersions = i_asmVersions;
    }
    public void setAttestationTypes(Short[] i_attestationTypes) {
        this.attestationTypes = i_attestationTypes;
    }
    public void setSupportedExtensionIDs(String[] i_supportedExtensionIDs) {
        this.supportedExtensionIDs = i_supportedExtensionIDs;
    }
    public boolean isRoamingAuthenticator() {
        return this.isRoamingAuthenticator;
    }
    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return this.tcDisplayPNGCharacteristics;
    }
    public Version[] getAsmVersions() {
        return this.asmVersions;
    }
    public Short[] getAttestationTypes() {
        return this.attestationTypes;
    }
    public String[] getSupportedExtensionIDs() {
        return this.supportedExtensionIDs;
    }
    /**
     * Produces compact JSON from a fresh default Gson. Null fields are left out, so an unset field
     * is missing from the output rather than written as null.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
    public String getDescription() {
        return this.description;
    }
    public short getTcDisplay() {
        return this.tcDisplay;
    }
    public void setAaid(String i_aaid) {
        this.aaid = i_aaid;
    }
    public void setKeyProtection(short i_keyProtection) {
        this.keyProtection = i_keyProtection;
    }
    public String getTitle() {
        return this.title;
    }
    public int getAttachmentHint() {
        return this.attachmentHint;
    }
    /**
     * Gives the same content as toJson spread over indented lines; only the whitespace differs.
     */
    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }
    public short getAuthenticationAlgorithm() {
        return this.authenticationAlgorithm;
    }
    public void setAttachmentHint(int i_attachmentHint) {
        this.attachmentHint = i_attachmentHint;
    }
    public void setAssertionScheme(String i_assertionScheme) {
        this.assertionScheme = i_assertionScheme;
    }
    public void setAuthenticatorIndex(short i_authenticatorIndex) {
        this.authenticatorIndex = i_authenticatorIndex;
    }
    public void setRoamingAuthenticator(boolean i_isRoamingAuthenticator) {
        this.isRoamingAuthenticator = i_isRoamingAuthenticator;
    }
    public boolean getHasSettings() {
        return this.hasSettings;
    }
    public String getAaid() {
        return this.aaid;
    }
    public short getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }
    public void setIcon(String i_icon) {
        this.icon = i_icon;
    }
    public void setMatcherProtection(short i_matcherProtection) {
        this.matcherProtection = i_matcherProtection;
    }
    public void setSecondFactorOnly(boolean i_isSecondFactorOnly) {
        this.isSecondFactorOnly = i_isSecondFactorOnly;
    }
    public boolean isSecondFactorOnly() {
        return this.isSecondFactorOnly;
    }
    public String getAssertionScheme() {
        return this.assertionScheme;
    }
    public short getMatcherProtection() {
        return this.matcherProtection;
    }
    public void setDescription(String i_description) {
        this.description = i_description;
    }
    public void setTcDisplay(short i_tcDisplay) {
        this.tcDisplay = i_tcDisplay;
    }
    public void setUserEnrolled(boolean i_isUserEnrolled) {
        this.isUserEnrolled = i_isUserEnrolled;
    }
    public boolean isUserEnrolled() {
        return this.isUserEnrolled;
    }
    public String getTcDisplayContentType() {
        return this.tcDisplayContentType;
    }
    public void setTitle(String i_title) {
        this.title = i_title;
    }
    @Override
    public String toString() {
        // Inserts a leading label at position 0 of an empty builder, then appends each field after
        // a label taken alternately from AuthenticateOut.xorTransform and
        // DeregisterIn.decodeString. The boxed fields go through append(Object), so nothing is
        // unboxed and an unset field prints as null instead of throwing. Arrays go through
        // Arrays.toString, which prints each element with its own toString and a null array as
        // null.
        return (new StringBuilder())
            .insert(0, AuthenticateOut.xorTransform(""))
            .append(this.authenticatorIndex)
            .append(DeregisterIn.decodeString(""))
            .append(Arrays.toString(this.asmVersions))
            .append(AuthenticateOut.xorTransform(""))
            .append(this.isUserEnrolled)
            .append(DeregisterIn.decodeString(""))
            .append(this.hasSettings)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.aaid)
            .append(DeregisterIn.decodeString(""))
            .append(this.assertionScheme)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.authenticationAlgorithm)
            .append(DeregisterIn.decodeString(""))
            .append(Arrays.toString(this.attestationTypes))
            .append(AuthenticateOut.xorTransform(""))
            .append(this.userVerification)
            .append(DeregisterIn.decodeString(""))
            .append(this.keyProtection)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.matcherProtection)
            .append(DeregisterIn.decodeString(""))
            .append(this.attachmentHint)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.isSecondFactorOnly)
            .append(DeregisterIn.decodeString(""))
            .append(this.isRoamingAuthenticator)
            .append(AuthenticateOut.xorTransform(""))
            .append(Arrays.toString(this.supportedExtensionIDs))
            .append(DeregisterIn.decodeString(""))
            .append(this.tcDisplay)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.tcDisplayContentType)
            .append(DeregisterIn.decodeString(""))
            .append(Arrays.toString(this.tcDisplayPNGCharacteristics))
            .append(AuthenticateOut.xorTransform(""))
            .append(this.title)
            .append(DeregisterIn.decodeString(""))
            .append(this.description)
            .append(AuthenticateOut.xorTransform(""))
            .append(this.icon)
            .append(DeregisterIn.decodeString("")).toString();
    }



}
