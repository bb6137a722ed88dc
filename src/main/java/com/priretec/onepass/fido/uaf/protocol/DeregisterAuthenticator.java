/*
 * Names one authenticator key to deregister by AAID and key ID, and provides JSON conversion and
 * length checks for both.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class DeregisterAuthenticator implements UAFObject {
    private final int aaidMaxSize = 9;
    private final int keyIDMaxSize = 2048;
    private final int keyIDMinSize = 32;

    /**
     * These fields are public as well as exposed through getters, and Gson uses their names as the
     * JSON keys.
     */
    public String aaid;
    public String keyID;

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    /**
     * Replaces both fields with the values parsed from the JSON object, which are null for missing
     * keys.
     */
    @Override
    public void fromJSON(String json) {
        DeregisterAuthenticator parsed = Util.gson.fromJson(json, this.getClass());
        this.aaid = parsed.getAaid();
        this.keyID = parsed.getKeyID();
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    /**
     * aaid must be non-empty, at most aaidMaxSize (9) characters and pass validateSplitFormat.
     * keyID must be non-empty, with its length checked against keyIDMaxSize (2048) and
     * keyIDMinSize (32).
     */
    @Override
    public void validate() throws InvalidException {
        ObjectCheck check = new ObjectCheck(this.getClass().getName());
        check.setObj(aaid);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateMaxLength(aaidMaxSize);
        check.validateSplitFormat(aaid);
        check.setObj(keyID);
        check.validateNotNull();
        check.validateNonEmpty();
        check.validateMaxLength(keyIDMaxSize);
        check.validateMinLength(keyIDMinSize);
    }
}
