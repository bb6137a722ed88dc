/*
 * Holds a session's Android context, app id, extra data and OPHandler in public fields that other
 * classes read by casting to this type; each setter only assigns.
 */
package com.priretec.onepass;

import android.content.Context;

import com.priretec.onepass.common.handler.OPHandler;

public class SessionParams {

    public Context context;
    public String appId;
    public String extraData;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(OPHandler handler) {
        this.handler = handler;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public OPHandler handler;
}
