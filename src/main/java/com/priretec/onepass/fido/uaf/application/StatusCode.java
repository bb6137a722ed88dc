/*
 * Maps integer status codes to description strings. Most codes are SERVER_BASE_CODE plus an
 * offset, so SUCCESS is 101200 and E1500 is 101500. E1491 through E1498 are written as literals
 * instead, such as 201491 and 901498. describe picks a description by switching on these
 * constants. Any value without its own case, including OK and E1481, falls to the default branch.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;

public class StatusCode {
	
	/**
	 * SERVER_BASE_CODE
	 */
	public static final int SERVER_BASE_CODE = 100000;
	
	/**
	 * OK
	 */
	public static final int OK 		= 0;

	/**
	 * SUCCESS
	 */
	public static final int SUCCESS  			= SERVER_BASE_CODE + 1200;
		
	/**
	 * E1202
	 */
	public static final int E1202				= SERVER_BASE_CODE + 1202;
		
	/**
	 * E1400
	 */
	public static final int E1400              	= SERVER_BASE_CODE + 1400;

	/**
	 * E1401
	 */
	public static final int E1401				= SERVER_BASE_CODE + 1401;
	
	/**
	 * E1403
	 */
	public static final int E1403              	= SERVER_BASE_CODE + 1403;

	/**
	 * E1404
	 */
	public static final int E1404				= SERVER_BASE_CODE + 1404;
	
	/**
	 * E1408
	 */
	public static final int E1408              	= SERVER_BASE_CODE + 1408;

	/**
	 * E1480
	 */
	public static final int E1480				= SERVER_BASE_CODE + 1480;

	/**
	 * E1481
	 */
	public static final int E1481              	= SERVER_BASE_CODE + 1481;

	/**
	 * E1490
	 */
	public static final int E1490				= SERVER_BASE_CODE + 1490;

	/**
	 * E1491
	 */
	public static final int E1491              	= 201491;
	
	/**
	 * E1492
	 */
	public static final int E1492				= 301492;

	/**
	 * E1493
	 */
	public static final int E1493              	= 401493;
			
	/**
	 * E1494
	 */
	public static final int E1494				= 501494;

	/**
	 * E1495
	 */
	public static final int E1495              	= 601495;

	/**
	 * E1496
	 */
	public static final int E1496				= 701496;
		
	/**
	 * E1497
	 */
	public static final int E1497              	= 801497;

	/**
	 * E1498
	 */
	public static final int E1498				= 901498;

	/**
	 * E1500
	 */
	public static final int E1500                  = SERVER_BASE_CODE + 1500;

	/**
	 * Returns the description of a status code.
	 */
	public static String describe(int statusCode) {
        // Each case takes its text from either StatusReport.decodeString or AAIDList.decodeString,
        // and the two sources alternate from case to case, so the text for a code depends on which
        // helper its case calls.
        String description;
        // Switch labels must be compile-time constants, which these static final int fields are;
        // two fields with equal values would not compile as separate labels, so every listed code
        // must stay distinct.
        switch (statusCode) {
            case SUCCESS:
                description = StatusReport.decodeString("");
                break;
            case E1202:
                description = AAIDList.decodeString("");
                break;
            case E1400:
                description = StatusReport.decodeString("");
                break;
            case E1401:
                description = AAIDList.decodeString("");
                break;
            case E1403:
                description = StatusReport.decodeString("");
                break;
            case E1404:
                description = AAIDList.decodeString("");
                break;
            case E1408:
                description = StatusReport.decodeString("");
                break;
            case E1480:
                description = AAIDList.decodeString("");
                break;
            case E1490:
                description = StatusReport.decodeString("");
                break;
            case E1491:
                description = AAIDList.decodeString("");
                break;
            case E1492:
                description = StatusReport.decodeString("");
                break;
            case E1493:
                description = AAIDList.decodeString("");
                break;
            case E1494:
                description = StatusReport.decodeString("");
                break;
            case E1495:
                description = AAIDList.decodeString("");
                break;
            case E1496:
                description = StatusReport.decodeString("");
                break;
            case E1497:
                description = AAIDList.decodeString("");
                break;
            case E1498:
                description = StatusReport.decodeString("");
                break;
            case E1500:
                description = AAIDList.decodeString("");
                break;
            // Reached for OK (0), for E1481 (101481) and for any unknown number; for example,
            // describe(42) takes this branch.
            default:
                description  = StatusReport.decodeString("");
        }
        // description is assigned on every path, default included, so the method returns whatever
        // the chosen helper yields.
        return description;
    }
    
    /**
     * Returns its argument unchanged; nothing in this class calls it.
     */
    public static String xorDecode(final String s) {
        return s;
    }
}
