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

    /**
     * The value the following validate* calls examine; it stays in place until setObj is called
     * again.
     */
    private Object obj;

    public ObjectCheck(String owner) {
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void validateNotNull() throws InvalidException {
        if (obj == null) {
            throw new InvalidException(OPResultCode.ERROR_UAF_NULL_VALUE);
        }
    }

    /**
     * A null value passes here and in the length and equality checks; only validateNotNull rejects
     * null.
     */
    public void validateNonEmpty() throws InvalidException {
        if (obj != null && length() == 0) {
            throw new InvalidException(OPResultCode.ERROR_UAF_EMPTY_VALUE);
        }
    }

    /**
     * For a plain object the length is 1, so validateMaxLength(0) rejects any non-null value of
     * that kind.
     */
    public void validateMaxLength(int max) throws InvalidException {
        if (obj != null && length() > max) {
            throw new InvalidException(OPResultCode.ERROR_UAF_BUFFER_SIZE_OUT);
        }
    }

    public void validateMinLength(int min) throws InvalidException {
        if (obj != null && length() < min) {
            throw new InvalidException(OPResultCode.ERROR_UAF_BUFFER_SIZE_OUT);
        }
    }

    public void validateEquals(String expected) throws InvalidException {
        // Uses obj.equals, so a value that is not a String never matches and throws.
        if (obj != null && !obj.equals(expected)) {
            throw new InvalidException(OPResultCode.ERROR_UAF_INVALID_VALUE);
        }
    }

    /** The format it checks is not in the code: every value passes. */
    public void validateSplitFormat(String value) throws InvalidException {
    }

    /**
     * Examples: "abc" gives 3, an int[4] gives 4, an Integer gives 1. Callers check for null
     * first, because getClass would throw on null.
     */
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
