/*
 * Stand-in for Firebase Instance ID, which no registry here serves and which needs Google's servers.
 * It makes this app instance's token itself: random, made once, the same on every call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
