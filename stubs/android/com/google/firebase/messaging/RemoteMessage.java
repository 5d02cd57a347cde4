/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase.messaging).
 * Why a stand-in: the Firebase messaging library is not served by any registry reachable here and the
 * push service can't be reached. It holds a sender and a data map; the public constructor lets a test
 * or the host build a message to hand to a FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data != null ? Collections.unmodifiableMap(new HashMap<>(data))
                : Collections.<String, String>emptyMap();
    }

    /** The message's data payload (key/value pairs). */
    public Map<String, String> getData() {
        return data;
    }

    /** The sender of the message. */
    public String getFrom() {
        return from;
    }
}
