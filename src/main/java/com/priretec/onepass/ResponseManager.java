/*
 * Process-wide registry of pending result callbacks keyed by session id. registerCallback stores a
 * callback under a given or generated id, and removeCallback takes it back out once, returning
 * null for an id it no longer holds. The map is created by registerCallback, so a registration
 * must come before any removal.
 */
package com.priretec.onepass;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;

import java.util.HashMap;
import java.util.Map;

public class ResponseManager {
    private static final String TAG = "OPResponseManager";
    private static ResponseManager instance = null;
    private Map<String, Object> pendingCallbacks = null;

    /**
     * Created on the first call and shared by every later call.
     */
    public static ResponseManager getInstance() {
        if (instance == null) {
            instance = new ResponseManager();
        }
        return instance;
    }

    // Works from the last character backwards, XOR-ing with two alternating keys.
    public static String getDecodedString(String param) {
        // Characters at an even distance from the end (the last, the third-last, and so on) are
        // XOR-ed with 112, and the rest with 'G'. For a three-character input, indexes 2 and 0 use
        // 112 and index 1 uses 'G'.
        char[] chars = new char[param.length()];
        int c = param.length() - 1;
        while (c >= 0) {
            chars[c] = (char) (param.charAt(c) ^ 112);
            c--;
            if (c < 0) {
                break;
            }
            chars[c] = (char) (param.charAt(c) ^ 'G');
            c--;
        }
        return new String(chars);
    }

    public OPResultHandler removeCallback(String sessionId) {
        OPResultHandler handler = (OPResultHandler) this.pendingCallbacks.get(sessionId);
        this.pendingCallbacks.remove(sessionId);
        return handler;
    }

    public String registerCallback(OnePassManager.ResponseCallback responseCallback, int requestCode, String sessionId) {
        if (this.pendingCallbacks == null) {
            this.pendingCallbacks = new HashMap<>();
        }
        // A null or empty id is replaced with a generated numeric key. An id already in the map
        // has its earlier handler replaced, and the id actually used is returned for later lookup.
        if (sessionId == null || sessionId.isEmpty()) {
            sessionId = new OPRandomKeyGenerator().nextNumberKey();
        }
        this.pendingCallbacks.put(sessionId, new OPResultHandler(responseCallback, requestCode));
        return sessionId;
    }
    
    public static String decodeXor(final String s) {
        return s;
    }
}
