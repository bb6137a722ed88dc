/*
 * Carries a numeric error code and a detail text for failures while parsing or checking a suite
 * result. A static table, filled once when the class loads, maps each of the twelve code constants
 * to a default text, which the code-only constructor looks up. getMessage joins a prefix, the code
 * and the detail into one string.
 */
package com.eltenor.appiron.suite.result.exception;

import com.eltenor.appiron.suite.service.exception.SuiteServiceException;

import java.util.HashMap;
import java.util.Map;

import util.LogStrings;

@SuppressWarnings("JavaDoc")
/**
 * Exception that keeps what is the exact problem on AppIronSuiteResult
 */
public class AppIronSuiteResultException extends Exception {

	public static final int ERROR_CODE_1001 = 1001;
	public static final int ERROR_CODE_1002 = 1002;
	public static final int ERROR_CODE_1003 = 1003;
	public static final int ERROR_CODE_1004 = 1004;
	public static final int ERROR_CODE_1005 = 1005;
	public static final int ERROR_CODE_1006 = 1006;
	public static final int ERROR_CODE_1007 = 1007;
	public static final int ERROR_CODE_2001 = 2001;
	public static final int ERROR_CODE_3001 = 3001;
	public static final int ERROR_CODE_4001 = 4001;
	public static final int ERROR_CODE_5001 = 5001;
	public static final int ERROR_CODE_5002 = 5002;

	/**
	 * Written only in the static block below, then only read, so every instance shares the same
	 * texts.
	 */
	private static final Map<Integer, String> errorMessages = new HashMap<>();

	static {
		errorMessages.put(1001, LogStrings.decode(""));
		errorMessages.put(1002, SuiteServiceException.decode(""));
		errorMessages.put(1003, LogStrings.decode(""));
		errorMessages.put(1004, SuiteServiceException.decode(""));
		errorMessages.put(1005, LogStrings.decode(""));
		errorMessages.put(1006, SuiteServiceException.decode(""));
		errorMessages.put(1007, LogStrings.decode(""));
		errorMessages.put(2001, SuiteServiceException.decode(""));
		errorMessages.put(3001, LogStrings.decode(""));
		errorMessages.put(4001, SuiteServiceException.decode(""));
		errorMessages.put(5001, LogStrings.decode(""));
		errorMessages.put(5002, SuiteServiceException.decode(""));
	}

	private int errorCode;
	private String errorDetail;


	/**
	 * The detail is looked up from the table, so a code without an entry still gets the fallback
	 * text rather than null.
	 */
	public AppIronSuiteResultException(int errorCode) {
		this.errorCode = errorCode;
		this.errorDetail = getDefaultMessage(errorCode);
	}

	public AppIronSuiteResultException(int errorCode, String errorDetail) {
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
	}

	public AppIronSuiteResultException(int errorCode, String errorDetail, Throwable exception) {
		super(exception);
		this.errorCode = errorCode;
		this.errorDetail = errorDetail;
	}

	/**
	 * errorCode keeps the int default of 0 here, so getErrorCode returns 0 for this form.
	 */
	public AppIronSuiteResultException(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * A code missing from the table, for example 9999, gets the fallback text, while 3001 gets its
	 * own entry.
	 */
	public String getDefaultMessage(int errorCode) {
		if (errorMessages.get(errorCode) == null) {
			return SuiteServiceException.decode("");
		}

		return errorMessages.get(errorCode);
	}

	@Override
	public String getMessage() {
		// A null detail is swapped for a decoded text, so the literal "null" never ends up in the
		// message.
		return LogStrings.decode("") + errorCode + SuiteServiceException.decode("")
				+ (errorDetail == null ? LogStrings.decode("") : errorDetail);
	}
}
