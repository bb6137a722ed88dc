/*
 * Fixed build-time constants: a release build with debugging off, plus its version name, package
 * name and default-assets folder name.
 */
package com.priretec.onepass.oms;

public final class OmsBuildConfig {
    public static final boolean DEBUG = false;
    public static final String flavorSuffix = "";
    public static final String buildType = "release";
    public static final String versionName = "2.0.3.2";
    public static final String defaultAssetsDir = "defaultAssets";
    public static final String packageName = "com.priretec.onepass.oms";
}
