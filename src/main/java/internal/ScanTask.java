package internal;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;

import util.DebugLog2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's module info: for each suite file type (by its version name) the version and
 * file on offer, under hidden names.
 */
public class ScanTask {

    private final JSONObject modules;

    public ScanTask(String json) throws JSONException {
        // Malformed JSON fails here rather than in getModule.
        this.modules = new JSONObject(json);
    }

    /**
     * @return the module offered for this type, or null if the server offers none
     */
    public DeviceStore getModule(SuiteFileType type) {
        // An entry that is missing or is not an object yields null.
        JSONObject module = modules.optJSONObject(type.getVersionName());
        if (module == null) {
            return null;
        }
        // optString gives an empty string, never null, for a missing field.
        return new DeviceStore(module.optString(DebugLog2.decode("")), module.optString(DebugLog2.decode("")));
    }
}
