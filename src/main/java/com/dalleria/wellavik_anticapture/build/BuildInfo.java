/*
 * Holds an API version constant plus mutable title and body strings.
 */
package com.dalleria.wellavik_anticapture.build;

public class BuildInfo {
	public static final String API_VERSION = "1.0.0.6";
	public static String ANTICAPTURE_TITLE = "WellaVik AntiCapture";
	public static String ANTICAPTURE_CONTENTS = "Screen Capture is not alowed";
}
