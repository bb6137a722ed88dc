/*
 * Fixed build constants for this SDK: a version name, its package name, an empty flavor, a release
 * build type, and debug mode off.
 */
package com.priretec.onepass.buildinfo;

public final class BuildInfo2 {
	public static final boolean DEBUG_MODE = false;
	public static final String VERSION_NAME = "2.0.4.0";

	/** SDK library package */
	public static final String SDK_PACKAGE = "com.priretec.onepass.sdk";

	/** Build flavor */
	public static final String FLAVOR = "";

	/** Build type */
	public static final String BUILD_TYPE = "release";
}
