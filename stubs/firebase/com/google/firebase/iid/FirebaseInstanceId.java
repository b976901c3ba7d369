/*
 * Stand-in for Firebase's FirebaseInstanceId: the real token comes from Google Play services on the
 * device and Google's push server, neither of which can be had here. It holds a token made at random
 * on first use and gives the same one after.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCIA = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCIA;
    }

    public String getToken() {
        return token;
    }
}
