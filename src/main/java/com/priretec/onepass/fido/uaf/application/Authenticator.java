/*
 * Holds the properties of one authenticator as a plain data object that moves to and from JSON
 * through the shared Gson instance in GJson. fromJSON parses into a temporary instance and copies
 * every property into this one, so an existing object can be refilled in place. toJSON writes the
 * current fields back out. Numeric and flag properties use boxed types so that a property absent
 * from the JSON can be told apart from zero or false.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.protocol.Version;

public class Authenticator {
    private String title;
    private String aaid;
    private String description;
    /**
     * Boxed rather than primitive: a key missing from the JSON leaves this null instead of 0, and
     * GJson does not enable serializeNulls, so a null value is left out of toJSON output entirely.
     */
    private Short authenticationAlgorithm;
    private Version[] supportedUAFVersions;
    private String icon;
    private String assertionScheme;
    private Short[] attestationTypes;
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private Boolean isSecondFactorOnly;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String[] supportedExtensionIDs;



    /**
     * Every field is overwritten, including with null when the JSON lacks that key, so values set
     * earlier are not kept as defaults. Gson returns null for a null or empty string, which makes
     * the first temp access throw NullPointerException. Malformed JSON raises JsonSyntaxException,
     * which is not caught here.
     */
    public void fromJSON(String json) {
        // getClass() rather than Authenticator.class means a subclass instance is parsed as that
        // subclass's type, and its own extra fields are read into temp but not copied below.
        Authenticator temp = GJson.gson.fromJson(json, getClass());
        this.title = temp.getTitle();
        this.aaid = temp.getAaid();
        this.description = temp.getDescription();

        // The arrays are taken by reference from temp, which is dropped after this method, so this
        // object ends up as their only holder.
        this.supportedUAFVersions = temp.getSupportedUAFVersions();
        this.assertionScheme = temp.getAssertionScheme();
        this.authenticationAlgorithm = temp.getAuthenticationAlgorithm();
        this.attestationTypes = temp.getAttestationTypes();

        this.userVerification = temp.getUserVerification();
        this.keyProtection = temp.getKeyProtection();
        this.matcherProtection = temp.getMatcherProtection();
        this.attachmentHint = temp.getAttachmentHint();

        this.isSecondFactorOnly = temp.getIsSecondFactorOnly();
        this.tcDisplay = temp.getTcDisplay();
        this.tcDisplayContentType = temp.getTcDisplayContentType();
        this.tcDisplayPNGCharacteristics = temp.getTcDisplayPNGCharacteristics();
        this.icon = temp.getIcon();

        this.supportedExtensionIDs = temp.getSupportedExtensionIDs();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public Version[] getSupportedUAFVersions() {
        return supportedUAFVersions;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public Integer getUserVerification() {
        return userVerification;
    }

    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    public void setAttachmentHint(Integer attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public Boolean getIsSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
        this.isSecondFactorOnly = isSecondFactorOnly;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }



    /**
     * No field here is transient or final, so all seventeen properties are candidates for output;
     * only null ones are skipped.
     */
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
}
