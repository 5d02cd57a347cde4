/*
 * Stand-in for FirebaseInstanceIdService of Firebase Instance ID (com.google.firebase.iid).
 * Why a stand-in: the Firebase instance-id library is not served by any registry reachable here and its
 * service can't be reached. A plain Service; onTokenRefresh is called by whoever runs the service.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the install's token is new or changed; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
