package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;

/**
 * A UAF protocol object: read from and written to its JSON form, and checked.
 */
public interface UAFObject {

    /**
     * Fills this object in place and returns nothing.
     */
    void fromJSON(String jsonString) throws InvalidException;

    String toJSON();

    void validate() throws InvalidException;
}
