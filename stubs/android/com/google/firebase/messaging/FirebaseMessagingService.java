/*
 * Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase.messaging).
 * Why a stand-in: the Firebase messaging library is not served by any registry reachable here and the
 * push service can't be reached. This is a plain Service: whoever holds a message (a test or the host)
 * hands it to onMessageReceived; nothing delivers pushes by itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called with each message handed to the service; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
