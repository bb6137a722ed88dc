/*
 * Compile-time constants describing this build: package name, build type, version name, an empty
 * suffix and a debug flag.
 */
package com.priretec.onepass.common;

public final class BuildInfo {
    public static final String PACKAGE_NAME = "com.priretec.onepass.common";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.3.0";
    public static final String SUFFIX = "";
    public static final boolean DEBUG = false;

}
