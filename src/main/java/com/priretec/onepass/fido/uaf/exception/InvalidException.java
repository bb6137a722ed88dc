/*
 * Checked exception that carries an integer error code, with or without a message; no setter
 * exists, so the code is fixed at construction.
 */
package com.priretec.onepass.fido.uaf.exception;

public class InvalidException extends Exception {

    private static final long serialVersionUID = 6558448819068444747L;

    private int errorCode;

    public InvalidException(int errorCode){
        this.errorCode = errorCode;
    }

    public InvalidException(int errorCode, String msg){
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
