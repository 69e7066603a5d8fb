// Stand-in for firebase-iid's FirebaseInstanceId (served only on AndroidX; see the README): only the members StartActivity calls.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** This install's instance id: made once, the same one after. */
    public String getId() {
        return id;
    }
}
