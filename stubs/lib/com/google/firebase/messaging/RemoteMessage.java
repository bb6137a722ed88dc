// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by Maven Central): a message
// built from a Bundle of its data and the "google.*" header entries.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.equals("from") || key.equals("collapse_key")) continue;
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
        return data;
    }

    public String getCollapseKey() { return bundle.getString("collapse_key"); }
    public String getFrom() { return bundle.getString("from"); }
    public String getMessageId() { return bundle.getString("google.message_id"); }
    public String getMessageType() { return bundle.getString("message_type"); }
    public String getTo() { return bundle.getString("google.to"); }
    public long getSentTime() { return bundle.getLong("google.sent_time", 0L); }
    public int getTtl() { return bundle.getInt("google.ttl", 0); }
}
