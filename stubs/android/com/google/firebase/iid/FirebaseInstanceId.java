/*
 * Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase.iid).
 * Why a stand-in: the Firebase instance-id library is not served by any registry reachable here and its
 * service can't be reached, so no token can be fetched. The token is made here once per process from a
 * random UUID and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "local-" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** This install's token (the same for every call in this process). */
    public String getToken() {
        return token;
    }
}
