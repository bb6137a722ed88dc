/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.common.args;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalData {
    private final JSONObject json = new JSONObject();

    public static Builder newBuilder(String appId, String appVersion) {
        return new Builder(appId, appVersion);
    }

    public String toJson() {
        return json.toString();
    }

    public static class Builder {
        private final AdditionalData data = new AdditionalData();

        Builder(String appId, String appVersion) {
            put("appId", appId);
            put("appVersion", appVersion);
        }

        private Builder put(String key, String value) {
            try {
                data.json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setVersionSpecificData(String value) {
            return put("versionSpecificData", value);
        }

        public Builder setKeyScheme(String value) {
            return put("keyScheme", value);
        }

        public Builder setCertificateScheme(String value) {
            return put("certificateScheme", value);
        }

        public AdditionalData build() {
            return data;
        }
    }
}
