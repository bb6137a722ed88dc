// Stand-in for Firebase's InstanceIdResult (not served by Maven Central).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
