package com.dalleria.wellavik_anticapture.constants;

public class AntiCaptureResultCode {
	/**
	 * done successfully.
	 */
	public static final int RESULT_OK = -10;
	
	/**
	 * error has occurred.
	 */
	public static final int RESULT_ERROR = -15;
	
	/**
	 * rooting is detected.
	 */
	public static final int RESULT_DEVICE_ROOTING_DETECTED = -20;
	
	/**
	 * not rooting is detected.
	 */
	public static final int RESULT_DEVICE_ROOTING_NOT_DETECTED = -25;
	
	/**
	 * emulator is detected.
	 */
	public static final int RESULT_EMULATOR_DETECTED = -30;
	
	/**
	 * not emulator is detected.
	 */
	public static final int RESULT_EMULATOR_NOT_DETECTED = -35;
	
	/**
	 * mirroring connection is detected.
	 */
	public static final int RESULT_MIRRORING_CONNECTION_DETECTED = -40;
	
	/**
	 * mirroring connection is not detected.
	 */
	public static final int RESULT_MIRRORING_CONNECTION_NOT_DETECTED = -45;
	
	/**
	 * remote control connection is detected.
	 */
	public static final int RESULT_REMOTECONTROL_CONNECTION_DETECTED = -50;
	
	/**
	 * remote control connection is not detected.
	 */
	public static final int RESULT_REMOTECONTROL_CONNECTION_NOT_DETECTED = -55;

	public static String decodeString(String str) { 
		char[] s = new char[str.length()];
        for(int i=s.length-1;i>=0;i--) {
			s[i]=(char)(str.charAt(i)^104);
			--i;
			if(i<0) {
				break;
			}
			s[i]=(char)(str.charAt(i)^105);
		}
        return new String(s); 
	}
}
