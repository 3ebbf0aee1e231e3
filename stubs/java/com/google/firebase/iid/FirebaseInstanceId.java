// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): a random token per instance ID, kept until it is deleted.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString();
        String t = token;
        return new Task<>(() -> t, null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
