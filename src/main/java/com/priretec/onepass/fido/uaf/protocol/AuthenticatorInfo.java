/*
 * Describes one authenticator's properties and moves between components in two ways: as JSON
 * through Gson and as an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, because a parcel carries no field names. Nullable Short fields
 * travel as an int with Integer.MAX_VALUE meaning null, and nullable Integer fields as a presence
 * byte followed by the value. asmVersions, attestationTypes and tcDisplayPNGCharacteristics are
 * not parceled, so a copy rebuilt from a parcel has them null.
 */
package com.priretec.onepass.fido.uaf.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.onepass.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticatorInfo implements UAFObject, Parcelable {

    /**
     * The Short fields may be null. In a parcel, null is sent as Integer.MAX_VALUE, which no short
     * can equal, since a short tops out at 32767.
     */
    private Short authenticatorIndex;
    private Version[] asmVersions;
    private boolean isUserEnrolled;
    private boolean hasSettings;
    private String aaid;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private String[] keyID;
    /**
     * The Integer fields, this one and attachmentHint, use a presence byte instead, because every
     * int is a legal value and no sentinel is left over.
     */
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private boolean isSecondFactorOnly;
    private boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private String title;
    private String description;
    private String icon;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private Short[] attestationTypes;

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later read onto the wrong data.
     */
    protected AuthenticatorInfo(Parcel in) {
        int tmpAuthenticatorIndex = in.readInt();
        // For example, a null index was written as 2147483647 and comes back null, while an index
        // of 3 comes back as (short) 3.
        authenticatorIndex = tmpAuthenticatorIndex != Integer.MAX_VALUE ? (short) tmpAuthenticatorIndex : null;
        isUserEnrolled = in.readByte() != 0;
        hasSettings = in.readByte() != 0;
        aaid = in.readString();
        assertionScheme = in.readString();
        int tmpAuthenticationAlgorithm = in.readInt();
        authenticationAlgorithm = tmpAuthenticationAlgorithm != Integer.MAX_VALUE ? (short) tmpAuthenticationAlgorithm : null;
        // A zero flag byte means userVerification was null and no int follows. Otherwise the next
        // int is the value.
        if (in.readByte() == 0) {
            userVerification = null;
        } else {
            userVerification = in.readInt();
        }
        int tmpKeyProtection = in.readInt();
        keyProtection = tmpKeyProtection != Integer.MAX_VALUE ? (short) tmpKeyProtection : null;
        int tmpMatcherProtection = in.readInt();
        matcherProtection = tmpMatcherProtection != Integer.MAX_VALUE ? (short) tmpMatcherProtection : null;
        if (in.readByte() == 0) {
            attachmentHint = null;
        } else {
            attachmentHint = in.readInt();
        }
        // Each boolean takes one byte, and any non-zero byte reads as true.
        isSecondFactorOnly = in.readByte() != 0;
        isRoamingAuthenticator = in.readByte() != 0;
        // createStringArray returns null when a null array was written, so these arrays keep their
        // null state across the parcel.
        supportedExtensionIDs = in.createStringArray();
        int tmpTcDisplay = in.readInt();
        tcDisplay = tmpTcDisplay != Integer.MAX_VALUE ? (short) tmpTcDisplay : null;
        tcDisplayContentType = in.readString();
        title = in.readString();
        description = in.readString();
        icon = in.readString();
        keyID = in.createStringArray();
    }

    /**
     * Android calls this creator to rebuild instances from a parcel and to allocate typed arrays
     * of them.
     */
    public static final Creator<AuthenticatorInfo> CREATOR = new Creator<AuthenticatorInfo>() {
        @Override
        public AuthenticatorInfo createFromParcel(Parcel in) {
            return new AuthenticatorInfo(in);
        }

        @Override
        public AuthenticatorInfo[] newArray(int size) {
            return new AuthenticatorInfo[size];
        }
    };

    @Override
    public void fromJSON(String json) {
        // Parses a single JSON object, not the one-element array that the request and response
        // classes use, then copies the parsed values onto this instance.
        AuthenticatorInfo info = new GsonBuilder().setPrettyPrinting().create().fromJson(json, this.getClass());

        this.authenticatorIndex = info.getAuthenticatorIndex();
        this.asmVersions = info.getAsmVersions();
        this.isUserEnrolled = info.isUserEnrolled();
        this.hasSettings = info.isHasSettings();
        this.aaid = info.getAAID();
        this.assertionScheme = info.getAssertionScheme();
        this.authenticationAlgorithm = info.getAuthenticationAlgorithm();
        this.attestationTypes = info.getAttestationTypes();
        this.userVerification = info.getUserVerification();
        this.keyProtection = info.getKeyProtection();
        this.matcherProtection = info.getMatcherProtection();
        this.attachmentHint = info.getAttachmentHint();
        this.isSecondFactorOnly = info.isSecondFactorOnly();
        this.isRoamingAuthenticator = info.isRoamingAuthenticator();
        this.supportedExtensionIDs = info.getSupportedExtensionIDs();
        this.tcDisplay = info.getTcDisplay();
        this.tcDisplayContentType = info.getTcDisplayContentType();
        this.tcDisplayPNGCharacteristics = info.getTcDisplayPNGCharacteristics();
        this.title = info.getTitle();
        this.description = info.getDescription();
        this.icon = info.getIcon();
    }

    @Override
    public String toJSON() {
        // Builds a new pretty-printing Gson on every call, so the output is spread over indented
        // lines.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public void validate() {

    }

    public String getAAID() {
        return aaid;
    }

    public Version[] getAsmVersions() {
        return asmVersions;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String[] getKeyID() {
        return keyID;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUserVerification() {
        return userVerification;
    }

    public boolean isHasSettings() {
        return hasSettings;
    }

    public boolean isRoamingAuthenticator() {
        return isRoamingAuthenticator;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public boolean isUserEnrolled() {
        return isUserEnrolled;
    }

    public void setAAID(String aaid) {
        this.aaid = aaid;
    }

    public void setAsmVersions(Version[] asmVersions) {
        this.asmVersions = asmVersions;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAttachmentHint(Integer attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setKeyID(String[] keyID) {
        this.keyID = keyID;
    }

    public void setKeyProtection(Short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setMatcherProtection(Short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        isRoamingAuthenticator = roamingAuthenticator;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        isSecondFactorOnly = secondFactorOnly;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }

    public void setTcDisplay(Short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserEnrolled(boolean userEnrolled) {
        isUserEnrolled = userEnrolled;
    }

    public void setUserVerification(Integer userVerification) {
        this.userVerification = userVerification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The short is widened to int, and null becomes Integer.MAX_VALUE so the reader can tell
        // it apart from any real value.
        dest.writeInt(authenticatorIndex == null ? Integer.MAX_VALUE : (int) authenticatorIndex);
        dest.writeByte((byte) (isUserEnrolled ? 1 : 0));
        dest.writeByte((byte) (hasSettings ? 1 : 0));
        dest.writeString(aaid);
        dest.writeString(assertionScheme);
        dest.writeInt(authenticationAlgorithm == null ? Integer.MAX_VALUE : (int) authenticationAlgorithm);
        // Writes 0 for null, or 1 followed by the value, matching the flag check in the Parcel
        // constructor.
        if (userVerification == null ) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(userVerification);
        }
        dest.writeInt(keyProtection == null ? Integer.MAX_VALUE : (int) keyProtection);
        dest.writeInt(matcherProtection == null ? Integer.MAX_VALUE : (int) matcherProtection);
        if (attachmentHint == null ) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(attachmentHint);
        }
        dest.writeByte((byte) (isSecondFactorOnly ? 1 : 0));
        dest.writeByte((byte) (isRoamingAuthenticator ? 1 : 0));
        // String arrays are written as a whole. keyID, written last, must stay the last field the
        // constructor reads.
        dest.writeStringArray(supportedExtensionIDs);
        dest.writeInt(tcDisplay == null ? Integer.MAX_VALUE : (int) tcDisplay);
        dest.writeString(tcDisplayContentType);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeStringArray(keyID);
    }
}
