package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

/**
 * Record class for authenticator info
 */
public class AuthenticatorRecord {
    
	/**
	 * AAID of the authenticator
	 */
    private String aaid;
    
    /**
     * Authenticator index
     */
    private short authenticatorIndex;
    
    /**
     * List of supported FIDO protocol versions
     */
    private String asmVersions;
    
    /**
     * Short textual description of the FIDO User Authenticator
     */
    private String title;
    
    /**
     * Icon of the authenticator
     */
    private String icon;

    /**
     * Short description of this FIDO Authenticator
     */
    private String description;
    
    /**
     * Unique string that identifies the type of the FIDO User Authenticator
     */
    private String authenticatorType;
    
    /**
     * List of Attestation Types supported by the FIDO Authenticator
     */
    private String attestationTypes;
    
    /**
     * Specifies the capabilities and settings of the user verification methods implemented in this Authenticator device
     */
    private int userVerification;
    
    /**
     * The authentication signature algorithm
     */
    private short authenticationAlg;
    
    /**
     * Supported FIDO extensions
     */
    private String supportedExtensionIds;
    
    /**
     * Indicating if the authenticator device is roaming(remote) or local devices
     */
    private boolean roamingAuthenticator;
    
    /**
     * Latest counter value
     */
    private int counter;
    
    /**
     * The scheme used for assertions by this FIDO User Authenticator
     */
    private String assertionScheme;
    
    /**
     * Specifies the accuracy of the matcher and some of its other security-relevant properties
     */
    private short matcherProtection;
    
    /**
     * Flag indicating now local authenticator has user enrollment data
     */
    private boolean userEnrolled;
    
    /**
     * Flag indicating if an authenticator is a 2nd factor authenticator only
     */
    private boolean secondFactorOnly;
    
    /**
     * A 2 byte bitfield value indicating specific transaction confirmation display capabilities of this FIDO User Authenticator 
     */
    private short tcDisplay;
    
    /**
     * Supported MIME Content-Types for the transaction confirmation display
     */
    private String tcContentType;
    
    /**
     * A 2 byte bitfield value indicating the attachment hints of this FIDO Authenticator
     */
    private short attachmentHint;
    
    /**
     * Flag indicating if an authenticator has settings.
     */
    private boolean hasSettings;

    /**
     * Returns user verification option
     * 
     * @return <b>user verification option</b>
     */
    public int getUserVerification() {
        return userVerification;
    }

    /**
     * Returns authenticator description
     * 
     * @return <b>authenticator description</b>
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns matcher protection
     * 
     * @return <b>matcher protection</b>
     */
    public short getMatcherProtection() {
        return matcherProtection;
    }

    /**
     * Sets user verification option
     * 
     * @param userVerification user verification option
     */
    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    /**
     * Sets supported extension IDs
     * 
     * @param supportedExtensionIds supported extension IDs
     */
    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }
    
    /**
     * Sets attachment hint
     * 
     * @param attachmentHint attachment hint
     */
    public void setAttachmentHint(short attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    /**
     * Sets has-settings flag
     * 
     * @param hasSettings has-settings flag
     */
    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    /**
     * Returns user enrolled flag
     * 
     * @return <b>user enrolled flag</b>
     */
    public boolean isUserEnrolled() {
        return userEnrolled;
    }

    /**
     * Returns authenticator title
     * 
     * @return <b>authenticator title</b>
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets authenticator AAID
     * 
     * @param aaid authenticator AAID
     */
    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    /**
     * Returns authenticator icon
     * 
     * @return <b>authenticator icon</b>
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets authenticator title
     * 
     * @param title authenticator title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets authenticator authentication algorithm
     * 
     * @param authenticationAlg authentication algorithm
     */
    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    /**
     * Returns authenticator authentication algorithm
     * 
     * @return <b>authenticator authentication algorithm</b>
     */
    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    /**
     * Returns supported extension ids
     * 
     * @return <b>supported extension ids</b>
     */
    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    /**
     * Sets authenticator icon
     * 
     * @param icon authenticator icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns authenticator counter
     * 
     * @return <b>authenticator counter</b>
     */
    public int getCounter() {
        return counter;
    }

    /**
     * Sets TC content type
     * 
     * @param tcContentType TC content type
     */
    public void setTcContentType(String tcContentType) {
        this.tcContentType = tcContentType;
    }

    /**
     * Sets roaming authenticator flag
     * 
     * @param roamingAuthenticator roaming authenticator flag
     */
    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        this.roamingAuthenticator = roamingAuthenticator;
    }

    /**
     * Sets authenticator counter
     * 
     * @param counter authenticator counter
     */
    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * Sets authenticator index
     * 
     * @param authenticatorIndex authenticator index
     */
    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    /**
     * Returns authenticator attestation types
     * 
     * @return <b>authenticator attestation types</b>
     */
    public String getAttestationTypes() {
        return attestationTypes;
    }

    /**
     * Returns authenticator attachment hint
     * 
     * @return <b>authenticator attachment hint</b>
     */
    public short getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Returns second factor only flag
     * 
     * @return <b>second factor only flag</b>
     */
    public boolean isSecondFactorOnly() {
        return secondFactorOnly;
    }

    /**
     * Returns AAID
     * 
     * @return <b>AAID</b>
     */
    public String getAaid() {
        return aaid;
    }

    /**
     * Sets authenticator description
     * 
     * @param description authenticator description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets second factor only flag
     * 
     * @param secondFactorOnly second factor only flag
     */
    public void setSecondFactorOnly(boolean secondFactorOnly) {
        this.secondFactorOnly = secondFactorOnly;
    }

    /**
     * Sets TC display
     * 
     * @param tcDisplay TC display
     */
    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    /**
     * Returns authenticator index
     * 
     * @return <b>authenticator index</b>
     */
    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    /**
     * Returns has-settings flag
     * 
     * @return <b>has settings flag</b>
     */
    public boolean hasSettings() {
        return hasSettings;
    }

    /**
     * Returns assertion scheme
     * 
     * @return <b>assertion scheme</b>
     */
    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * Sets assertion scheme
     * 
     * @param assertionScheme assertion scheme
     */
    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    /**
     * Returns supported ASM versions
     * 
     * @return <b>supported ASM versions</b>
     */
    public String getAsmVersions() {
        return asmVersions;
    }

    /**
     * Sets authenticator type
     * 
     * @param authenticatorType authenticator type
     */
    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    /**
     * Sets user enrolled flag
     * 
     * @param userEnrolled user enrolled flag
     */
    public void setUserEnrolled(boolean userEnrolled) {
        this.userEnrolled = userEnrolled;
    }

    /**
     * Sets matcher protection
     * 
     * @param matcherProtection matcher protection
     */
    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    /**
     * Returns TC display
     * 
     * @return <b>TC display</b>
     */
    public short getTcDisplay() {
        return tcDisplay;
    }

    /**
     * Returns roaming authenticator flag
     * 
     * @return <b>roaming authenticator flag</b>
     */
    public boolean isRoamingAuthenticator() {
        return roamingAuthenticator;
    }

    /**
     * Returns TC content type
     * 
     * @return <b>TC content type</b>
     */
    public String getTcContentType() {
        return tcContentType;
    }

    /**
     * Sets attestation types
     * 
     * @param attestationTypes attestation types
     */
    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    /**
     * Returns authenticator type
     * 
     * @return <b>authenticator type</b>
     */
    public String getAuthenticatorType() {
        return authenticatorType;
    }

    /**
     * Sets supported ASM versions
     * 
     * @param asmVersions supported ASM versions
     */
    public void setAsmVersions(String asmVersions) {
        this.asmVersions = asmVersions;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(RequestServiceContext.decrypt("")).append(aaid).append(ConfigReader.xorDecode(""))
            .append(tcDisplay).append(RequestServiceContext.decrypt("")).append(authenticatorType)
            .append(ConfigReader.xorDecode("")).append(secondFactorOnly).append(RequestServiceContext.decrypt(""))
            .append(userEnrolled).append(ConfigReader.xorDecode("")).append(title)
            .append(RequestServiceContext.decrypt("")).append(authenticationAlg).append(ConfigReader.xorDecode(""))
            .append(attestationTypes).append(RequestServiceContext.decrypt("")).append(counter)
            .append(ConfigReader.xorDecode("")).append(attachmentHint).append(RequestServiceContext.decrypt(""))
            .append(matcherProtection).append(ConfigReader.xorDecode("")).append(userVerification)
            .append(RequestServiceContext.decrypt("")).append(roamingAuthenticator).append(ConfigReader.xorDecode(""))
            .append(hasSettings).append(RequestServiceContext.decrypt("")).append(assertionScheme)
            .append(ConfigReader.xorDecode("")).append(authenticatorIndex).append(RequestServiceContext.decrypt(""))
            .append(icon).append(ConfigReader.xorDecode("")).append(asmVersions)
            .append(RequestServiceContext.decrypt("")).append(tcContentType).append(ConfigReader.xorDecode(""))
            .append(description).append(RequestServiceContext.decrypt("")).append(supportedExtensionIds)
            .append(ConfigReader.xorDecode(""));
        return builder.toString();
    }

    /**
     * Returns the id under which the registrations of this authenticator are kept (its AAID)
     *
     * @return <b>id</b>
     */
    public String getId() {
        return aaid;
    }
}
