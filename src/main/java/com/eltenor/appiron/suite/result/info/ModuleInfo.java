/*
 * Reads version information for the suite and its modules from a JSON object and keeps the input
 * for toString. Every key is optional: a missing string becomes empty and a missing
 * policyDataVersion becomes 0, so only unparsable text makes the String constructor throw. The
 * four per-module versions are read only while coreModuleVersion is empty; once a core version is
 * present, they are all set to the empty string. decryptString and its alias decode are static
 * helpers that these constructors do not call.
 */
package com.eltenor.appiron.suite.result.info;

import com.eltenor.appiron.suite.service.exception.SuiteServiceException;

import util.DebugLog2;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {
    private String suiteVersion;
    private String coreModuleVersion;
    private String policyModuleVersion;
    private String blackAppModuleVersion;
    private String osModuleVersion;
    private String remoteModuleVersion;
    private int policyDataVersion;
    private String rawJson;

    public ModuleInfo(String jsonString) {
        this.rawJson = jsonString;
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        try {
            suiteVersion = json.getString(SuiteServiceException.decode(""));
        } catch (JSONException e) {
            suiteVersion = "";
        }

        try {
            coreModuleVersion = json.getString(DebugLog2.decode(""));
        } catch (JSONException e) {
            coreModuleVersion = "";
        }
        // This test matches both a missing key and a key present with an empty value, since both
        // leave the field as "". For example, a report with core version "3" and a policy module
        // version skips this read, so getPolicyModuleVersion returns "".
        if ("".equals(coreModuleVersion)) {
            try {
                policyModuleVersion = json.getString(SuiteServiceException.decode(""));
            } catch (JSONException e) {
                policyModuleVersion = "";
            }
            try {
                blackAppModuleVersion = json.getString(DebugLog2.decode(""));
            } catch (JSONException e) {
                blackAppModuleVersion = "";
            }
            try {
                osModuleVersion = json.getString(SuiteServiceException.decode(""));
            } catch (JSONException e) {
                osModuleVersion = "";
            }
            try {
                remoteModuleVersion = json.getString(DebugLog2.decode(""));
            } catch (JSONException e) {
                remoteModuleVersion = "";
            }
        } else {
            policyModuleVersion = "";
            blackAppModuleVersion = "";
            osModuleVersion = "";
            remoteModuleVersion = "";
        }
        try {
            // getInt also throws when the value cannot be read as a number, so a non-numeric entry
            // gives 0 here too.
            policyDataVersion = json.getInt(SuiteServiceException.decode(""));
        } catch (JSONException e) {
            policyDataVersion = 0;
        }
    }

    public ModuleInfo(JSONObject json) {
        // rawJson is the object's serialization here, not text supplied by the caller.
        this.rawJson = json.toString();
        try {
            suiteVersion = json.getString(DebugLog2.decode(""));
        } catch (JSONException e) {
            suiteVersion = "";
        }

        try {
            coreModuleVersion = json.getString(SuiteServiceException.decode(""));
        } catch (JSONException e) {
            coreModuleVersion = "";
        }
        if ("".equals(coreModuleVersion)) {
            try {
                policyModuleVersion = json.getString(DebugLog2.decode(""));
            } catch (JSONException e) {
                policyModuleVersion = "";
            }
            try {
                blackAppModuleVersion = json.getString(SuiteServiceException.decode(""));
            } catch (JSONException e) {
                blackAppModuleVersion = "";
            }
            try {
                osModuleVersion = json.getString(DebugLog2.decode(""));
            } catch (JSONException e) {
                osModuleVersion = "";
            }
            try {
                remoteModuleVersion = json.getString(SuiteServiceException.decode(""));
            } catch (JSONException e) {
                remoteModuleVersion = "";
            }
        } else {
            policyModuleVersion = "";
            blackAppModuleVersion = "";
            osModuleVersion = "";
            remoteModuleVersion = "";
        }
        try {
            policyDataVersion = json.getInt(DebugLog2.decode(""));
        } catch (JSONException e) {
            policyDataVersion = 0;
        }
    }

    // XOR-decodes the string from the end, alternating keys 0x4a and 0x08
    public static String decryptString(Object encoded) {
        // A non-String argument fails at this cast with ClassCastException, and a null argument
        // fails at length() with NullPointerException.
        String str = (String)encoded;
        char[] res = new char[str.length()];
        // Each pass handles two positions, the higher one with 'J' and the one before it with 0x8,
        // then steps down by two. The break ends the loop when a pair has no lower half. For
        // length 3 the passes cover indexes 2 and 1, then 0 alone, so index 0 gets 'J'; for length
        // 4, index 0 gets 0x8. An empty string skips the loop and returns an empty string.
        int i = res.length - 1;
        while (i >= 0) {
            int t1 = str.charAt(i);
            int t2 = i - 1;
            res[i] = (char) (t1 ^ 'J');
            if (t2 < 0) break;
            int t3 = str.charAt(t2);
            i = t2 - 1;
            res[t2] = (char) (t3 ^ 0x8);
        }
        // Each position always gets the same key, and XOR undoes itself, so running the method on
        // its own output returns the original string.
        return new String(res);
    }

    public static String decode(Object encoded) {
        return decryptString(encoded);
    }

    /**
     * This and the other deprecated module getters return "" whenever a core module version was
     * present at construction.
     */
    @Deprecated
    public String getBlackAppModuleVersion()
    {
        return this.blackAppModuleVersion;
    }

    public String getCoreModuleVersion()
    {
        return this.coreModuleVersion;
    }

    @Deprecated
    public String getOsModuleVersion()
    {
        return this.osModuleVersion;
    }

    public int getPolicyDataVersion()
    {
        return this.policyDataVersion;
    }

    @Deprecated
    public String getPolicyModuleVersion()
    {
        return this.policyModuleVersion;
    }

    @Deprecated
    public String getRemoteModuleVersion()
    {
        return this.remoteModuleVersion;
    }

    public String getSuiteVersion()
    {
        return this.suiteVersion;
    }

    @Override
    public String toString()
    {
        return this.rawJson;
    }
}
