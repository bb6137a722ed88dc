/*
 * Checked exception that carries a UAF exception code, an optional reason and optional extra data.
 * Only the code and reason can be set through constructors, and errorData only through its setter.
 */
package com.priretec.onepass.fido.uaf.exception;

public class UAFException extends Exception {

    private static final long serialVersionUID = 1L;

    private int exceptionCode;
    private String errorReason;
    private String errorData;

    public UAFException(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public UAFException(int exceptionCode, String errorReason) {
        this.exceptionCode = exceptionCode;
        this.errorReason = errorReason;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    @Override
    public String getMessage() {
        // The reason replaces the message held by Exception. No constructor passes a message to
        // super, so this returns null when only the code was given.
        return errorReason;
    }
    
    public int getExceptionCode() {
		return exceptionCode;
	}
    
    public String getErrorData() {
		return errorData;
	}
    
    public void setErrorData(String errorData) {
		this.errorData = errorData;
	}

}
