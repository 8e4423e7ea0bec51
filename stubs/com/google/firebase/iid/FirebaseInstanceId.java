package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: the served firebase-iid issues its token only through Google Play
 * services, which is absent here, so this one gives a random id for the life of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase's getToken, which returns null while no token has been
     * issued yet.
     */
    public String getToken() {
        return token;
    }
}
