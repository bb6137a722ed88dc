package com.eltenor.appiron.suite.service.constant;

import util.DebugLog2;

/**
 * The files the AppIron Suite keeps under appiron_suite_files: the detection module (native, one per
 * ABI in the APK) and the policy data (whose version is a number). Their names are hidden.
 */
public enum SuiteFileType {

    /**
     * Flags are distinct bits, so several types can be OR-ed into one module flag.
     */
    CORE_MODULE(DebugLog2.decode(""), true, 0x01),
    POLICY_DATA(DebugLog2.decode(""), false, 0x02);

    /** The type whose version is an int in the suite's version list. */
    public static final SuiteFileType INT_VERSION_TYPE = POLICY_DATA;

    private final String name;
    private final boolean module;
    private final int flag;

    SuiteFileType(String name, boolean module, int flag) {
        this.name = name;
        this.module = module;
        this.flag = flag;
    }

    /** The types extracted from the APK when the suite starts. */
    public static SuiteFileType[] getTypes() {
        return values();
    }

    /** The types the updater looks for. */
    public static SuiteFileType[] allTypes() {
        return values();
    }

    /**
     * Both the pref key and the version name are the file name plus a fixed suffix.
     */
    public String getPrefKey() {
        return name + DebugLog2.decode("");
    }

    public String getFileName() {
        return name;
    }

    public String getApkEntryName() {
        return name;
    }

    public boolean isModule() {
        return module;
    }

    public String getVersionName() {
        return name + DebugLog2.decode("");
    }

    /** Bit of this type in the module flag handed to SuiteFile.reloadSuiteModules. */
    public int flag() {
        return flag;
    }
}
