/*
 * Two boolean-returning callbacks, a message notice and a result, each tagged with a dialog type.
 */
package com.priretec.onepass.pattern.core;

import android.os.Bundle;

public abstract interface AuthenCallback {
    public abstract boolean AuthenMessage(int arg0, String arg1,int dlgType);
    public abstract boolean AuthenResult(boolean arg0, int arg1,int dlgType, Bundle arg2);
}
