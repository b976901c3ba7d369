/*
 * Stand-in for Firebase's FirebaseMessaging: subscriptions need Google's push server, which can't be
 * had here. It keeps the topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCIA = new FirebaseMessaging();

    private final Set<String> temas = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCIA;
    }

    public void subscribeToTopic(String tema) {
        temas.add(tema);
    }
}
