/*
 * Holds one set of authenticator selection criteria and answers whether a given authenticator
 * property satisfies it. The criteria are filled from JSON through Util.gson or built up by the
 * set and add methods. The bit-mask fields are tested by the check methods with a bitwise AND, and
 * the list fields by the has, matches and filter methods, which compare by equality or by AND.
 * List fields start null and are created on the first add call, and the Array getters return fresh
 * arrays or null. Most tests unbox or iterate their field without a null check, so that field must
 * be set before they are called.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class MatchCriteria implements UAFObject {

    private ArrayList<String> aaid;
    private ArrayList<String> keyIDs ;
    /**
     * userVerification, keyProtection, matcherProtection, attachmentHint and tcDisplay are bit
     * masks that the check methods AND with the value passed in.
     */
    private Long userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Long attachmentHint;
    private Short tcDisplay;
    private ArrayList<Short> authenticationAlgorithms;
    private ArrayList<Short> attestationTypes;
    private ArrayList<String> assertionSchemes;
    private ArrayList<String> vendorID;
    private Short authenticatorVersion;
    private Extension[] exts;

    public void fromJSON(String jsonString) throws InvalidException {
        MatchCriteria mc = null;
        try {
            // Parses into a temporary instance and copies its fields over this one, so a parse
            // failure leaves the current state untouched.
            mc = Util.gson.fromJson(jsonString, MatchCriteria.class);
        }
        catch (JsonSyntaxException e) {
            // A JSON syntax error is rethrown as InvalidException with code 208013 and the
            // parser's message.
            throw new InvalidException(208013, e.toString());
        }
        // Every field is overwritten, so a key absent from the JSON resets that field to null,
        // even if it was set before.
        aaid = mc.getAaid();
        vendorID = mc.getVendorID();
        keyIDs = mc.getKeyIDs();
        userVerification = mc.getUserVerification();
        keyProtection = mc.getKeyProtection();
        matcherProtection = mc.getMatcherProtection();
        attachmentHint = mc.getAttachmentHint();
        tcDisplay = mc.getTcDisplay();
        authenticationAlgorithms = mc.getAuthenticationAlgorithms();
        assertionSchemes = mc.getAssertionSchemes();
        attestationTypes = mc.getAttestationTypes();
        authenticatorVersion = mc.getAuthenticatorVersion();
        exts = mc.getExts();
    }

    /** Return true if the UvD
     * satisfies at least one of the bits in userverification field */
    public boolean checkUserVerification(long uvd) {
        // Both sides are compared as numbers after unboxing, so userVerification must be set. An
        // exact match succeeds even when bit 0x400 is set.
        if (userVerification == uvd) {
            return true;
        }
        // Bit 0x400 set on either side rules out a partial match
        if (((uvd & 0x400L) == 0) &&
                ((0x400L & userVerification) == 0)){
            // For example, userVerification 0x6 and uvd 0x2 share bit 0x2 and match, while uvd
            // 0x402 fails here and succeeds only by being exactly equal.
            if ((uvd & userVerification) != 0) {
                return true;
            }
        }
        return false;
    }

    /** return true if the UvD satisifes at least one of the
     bits in the attachmenthint field */
    public boolean checkAttachmentHint(long ahd) {
        // The AND must equal exactly one of the nine listed single bits. With attachmentHint 0x3,
        // ahd 0x1 gives 1 and matches, but ahd 0x3 gives 3 and does not.
        switch ((int)(ahd&attachmentHint)) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
                return true;
        }
        return false;
    }

    /** return true if the key protection constraints are met
     by the KPD given */
    public boolean checkKeyProtection(long kpd) {
        // Same single-bit rule as checkAttachmentHint, limited to bits 1 through 16. keyProtection
        // must be set, since it is unboxed.
        switch ((int)(kpd&keyProtection)) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
                return true;
        }
        return false;
    }

    /** return true if the matcher protection costraints are met
     by the MPD given */
    public boolean checkMatcherProtection(long mpd) {
        // Only an AND result of exactly 1, 2 or 4 matches. Two shared bits, such as result 3,
        // fail.
        switch ((int)(mpd&matcherProtection)) {
            case 1:
            case 2:
            case 4:
                return true;
        }
        return false;
    }

    /** return true the authentication algorithm
     parameter is wanted in the list */
    public boolean hasAuthenticationAlgorithm(short alg) {
        for (int i = 0 ; i < authenticationAlgorithms.size(); i++) {
            // Each list entry is ANDed with alg, and a result from 1 to 6 matches. Entry 3 with
            // alg 1 gives 1 and matches, while entry 8 with alg 8 gives 8 and does not. The list
            // must be non-null.
            switch ((int)(authenticationAlgorithms.get(i)&alg)) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    return true;
            }
        }
        return false;
    }

    /** return true the assertion scheme
     parameter is wanted in the list */
    public boolean hasAssertionScheme(String asse) {
        // Exact, case-sensitive string equality. assertionSchemes must be non-null.
        for (int i = 0 ; i < assertionSchemes.size() ; i++) {
            if (assertionSchemes.get(i).equals(asse)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on an array copy and returns false when no attestation types were ever set. Otherwise
     * each entry ANDed with att must equal one of the two listed values.
     */
    public boolean hasAttestationType(short att) {
        Short[] atts = getAttestationTypesArray();
        if (atts == null) {
            return false;
        }
        for (int i = 0; i < atts.length; i++) {
            switch ((int)(atts[i]&att)) {
                case 15879:
                case 15880:
                    return true;
            }
        }
        return false;
    }

    /** return true if the given AAID is in the list */
    public boolean hasAaid(String id) {
        // Exact string equality against each AAID. aaid must be non-null, which isAaidSet can
        // check first.
        for (int i = 0 ; i < aaid.size() ; i++) {
            if (aaid.get(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void validate() {
        // Performs no checks, so any combination of set and unset fields passes.
        return;
    }

    public String toJSON() {
        return Util.gson.toJson(this);
    }

    public String[] getAaidArray() {
        if (aaid != null) {
            // Returns a new array, so changes to it do not reach the field. Returns null when no
            // AAID was ever added.
            return aaid.toArray(new String[aaid.size()]);
        }
        return null;
    }

    public Long getUserVerification() {
        return userVerification;
    }

    public String[] getVendorIDArray() {
        // Unlike the other Array getters, this one has no null branch, so vendorID must be set.
        return vendorID.toArray(new String[vendorID.size()]);
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public void setMatcherProtection(short mpt) {
        this.matcherProtection = mpt;
    }

    public void setAuthenticatorVersion(short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    /**
     * The list is created lazily and each element is appended in order, duplicates included. alg
     * must be non-null. addAttestationTypes and addAssertionSchemes follow the same pattern.
     */
    public void addAuthenticationAlgorithms(Short[] alg) {
        if (authenticationAlgorithms == null) {
            authenticationAlgorithms = new ArrayList<Short>();
        }
        for (int i = 0; i <alg.length; i++) {
            authenticationAlgorithms.add(alg[i]);
        }
    }

    public void addAttestationTypes(Short[] att) {
        if (attestationTypes == null) {
            attestationTypes = new ArrayList<Short>();
        }
        for (int i = 0; i <att.length; i++) {
            attestationTypes.add(att[i]);
        }
    }

    public void addAssertionSchemes(String[] ass) {
        if (assertionSchemes == null) {
            assertionSchemes = new ArrayList<String>();
        }
        for (int i = 0; i <ass.length; i++) {
            assertionSchemes.add(ass[i]);
        }
    }

    public void setAttachmentHint(long ah) {
        this.attachmentHint = ah;
    }

    public void addKeyIDs(String[] keys) {
        // A null array is ignored.
        if (keys == null) {
            return;
        }

        // An empty array leaves keyIDs null rather than creating an empty list. The loop then runs
        // zero times.
        if (keyIDs == null && keys.length> 0) {
            keyIDs = new ArrayList<String>();
        }
        for(int i = 0; i < keys.length; i++) {
            keyIDs.add(keys[i]);
        }
    }

    public void setKeyProtection(short kpt) {
        this.keyProtection = kpt;
    }

    public void setUserVerification(long uv) {
        this.userVerification = uv;
    }

    public String[] getAssertionSchemesArray() {
        if (assertionSchemes != null) {
            return assertionSchemes.toArray(new String[assertionSchemes.size()]);
        }
        return null;
    }

    public ArrayList<String> getAssertionSchemes() {
        return assertionSchemes;
    }

    public ArrayList<Short> getAuthenticationAlgorithms() {
        return authenticationAlgorithms;
    }

    public ArrayList<String> getKeyIDs() {
        return keyIDs;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public ArrayList<Short> getAttestationTypes() {
        return attestationTypes;
    }

    public void addAaids(String[] aaids) {
        if (aaid == null) {
            aaid = new ArrayList<String>();
        }
        for (int i = 0; i <aaids.length; i++) {
            aaid.add(aaids[i]);
        }

    }
    public void addAaid(String Aaid) {
        if (aaid == null) {
            aaid = new ArrayList<String>();
        }
        aaid.add(Aaid);
    }

    public void addVendorID(String vId) {
        if (vendorID == null) {
            vendorID = new ArrayList<String>();
        }
        // Keeps only the first four characters, so vId must have at least four, or substring
        // throws StringIndexOutOfBoundsException. For example, "ABCD#0001" is stored as "ABCD".
        String s = vId.substring(0, 4);
        vendorID.add(s);
    }

    public void addKeyID(String kid) {
        if (keyIDs == null) {
            keyIDs = new ArrayList<String>();
        }
        keyIDs.add(kid);
    }

    public boolean matchesVendorID(String vId) {
        // The same four-character prefix is compared, so any two IDs sharing it match. vendorID
        // must be non-null.
        String s = vId.substring(0, 4);
        if (vendorID.contains(s)) {
            return true;
        }
        return false;
    }

    public String[] filterKeyIDs(String[] kids) {
        if (kids == null) {
            return null;
        }
        ArrayList<String> filterKeyID = new ArrayList<String>();
        // The result is the intersection of keyIDs and kids, ordered by keyIDs. A key repeated in
        // kids appears once per repetition. With keyIDs [a, b] and kids [b, c, a], the result is
        // [a, b]. keyIDs must be non-null.
        int count = keyIDs.size();
        for(int i=0; i < count; i++) {
            for (int j = 0; j < kids.length; j++) {
                if (keyIDs.get(i).equals(kids[j])) {
                    filterKeyID.add(kids[j]);
                }
            }
        }
        // An empty intersection yields null, not an empty array.
        if (filterKeyID.size() > 0) {
            return filterKeyID.toArray(new String[filterKeyID.size()]);
        }
        return null;
    }

    public boolean isAaidSet() {
        // True once any list has been assigned, even an empty one from JSON.
        return (aaid != null);
    }

    public ArrayList<String> getAaid() {
        return aaid;
    }

    public Long getAttachmentHint() {
        return attachmentHint;
    }

    public Short[] getAttestationTypesArray() {
        if (attestationTypes != null) {
            return attestationTypes.toArray(new Short[attestationTypes.size()]);
        }
        return null;
    }

    public Short[] getAuthenticationAlgorithmsArray() {
        if (authenticationAlgorithms != null) {
            return authenticationAlgorithms.toArray(new Short[authenticationAlgorithms.size()]);
        }
        return null;
    }

    public String[] getKeyIDsArray() {
        if (keyIDs != null) {
            return keyIDs.toArray(new String[keyIDs.size()]);
        }
        return null;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public void setTcDisplay(short td) {
        this.tcDisplay = td;
    }

    public boolean checkTcDisplay(short td) {
        // Same single-bit rule as checkKeyProtection, bits 1 through 16. tcDisplay must be set.
        switch ((int)(td&tcDisplay)) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
                return true;
        }
        return false;
    }

    public boolean hasAnyAttestationType(Short[] atts) {
        // Stops at the first type that passes hasAttestationType. atts must be non-null.
        for (int i = 0; i < atts.length; i++) {
            if (hasAttestationType(atts[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isAuthenticatorVersionAtMost(short version) {
        // Unboxes authenticatorVersion, so it must be set. A stored 3 against version 4 returns
        // true.
        if (authenticatorVersion <= version) {
            return true;
        }
        return false;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public Extension[] getExts() {
        return exts;
    }

    public ArrayList<String> getVendorID() {
        return vendorID;
    }
}
