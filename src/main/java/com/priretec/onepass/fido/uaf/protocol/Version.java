package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;

/**
 * UAF protocol version (upv) and ASM version: major.minor, 1.0 by default.
 */
public class Version {

    /**
     * Gson builds the object through the no-arg constructor, so fields missing from the JSON read
     * as 1.0.
     */
    private short major = 1;
    private short minor = 0;

    public Version() {
    }

    public Version(short major, short minor) {
        this.major = major;
        this.minor = minor;
    }

    public short getMajor() {
        return major;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public short getMinor() {
        return minor;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void validate() throws InvalidException {
        // Only exactly 1.0 passes; any other major or minor throws.
        if (major != 1 || minor != 0) {
            throw new InvalidException(OPResultCode.ERROR_UAF_INVALID_VALUE);
        }
    }

    @Override
    public String toString() {
        return "Version [major=" + major + ", minor=" + minor + "]";
    }
}
