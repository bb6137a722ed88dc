// Stand-in for Firebase's FirebaseInstanceId (not served by Maven Central). There is no Firebase
// service on this machine: token requests fail as they do on a device without Play services.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Task.forFailure(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public String getToken(String senderId, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    /** No instance id is ever issued, so there is nothing to delete. */
    public void deleteInstanceId() throws IOException {
    }
}
