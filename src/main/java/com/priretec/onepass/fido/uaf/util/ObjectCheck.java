package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.fido.uaf.exception.InvalidException;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Checks one value of a UAF object after another: setObj, then validate*.
 */
public class ObjectCheck {

    private final String owner;
    private Object obj;

    public ObjectCheck(String owner) {
        this.owner = owner;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void validateNotNull() throws InvalidException {
        if (obj == null) {
            throw new InvalidException(OPResultCode.ERROR_UAF_NULL_VALUE, owner + ": null value");
        }
    }

    public void validateNonEmpty() throws InvalidException {
        if (obj != null && length() == 0) {
            throw new InvalidException(OPResultCode.ERROR_UAF_EMPTY_VALUE, owner + ": empty value");
        }
    }

    public void validateMaxLength(int max) throws InvalidException {
        if (obj != null && length() > max) {
            throw new InvalidException(OPResultCode.ERROR_UAF_BUFFER_SIZE_OUT, owner + ": longer than " + max);
        }
    }

    public void validateMinLength(int min) throws InvalidException {
        if (obj != null && length() < min) {
            throw new InvalidException(OPResultCode.ERROR_UAF_BUFFER_SIZE_OUT, owner + ": shorter than " + min);
        }
    }

    public void validateEquals(String expected) throws InvalidException {
        if (obj != null && !obj.equals(expected)) {
            throw new InvalidException(OPResultCode.ERROR_UAF_INVALID_VALUE, owner + ": unexpected value");
        }
    }

    /** An AAID: 4 hex digits of the vendor, '#', 4 hex digits of the authenticator. */
    public void validateSplitFormat(String value) throws InvalidException {
        if (value != null && !value.matches("[0-9A-Fa-f]{4}#[0-9A-Fa-f]{4}")) {
            throw new InvalidException(OPResultCode.ERROR_UAF_INVALID_VALUE, owner + ": not an AAID");
        }
    }

    private int length() {
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).size();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).size();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj);
        }
        return 1;
    }
}
