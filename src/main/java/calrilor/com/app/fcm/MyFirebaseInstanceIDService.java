/*
 * Receives Firebase instance-ID token refreshes, stores the new token through
 * SessionPrefs.setRegistrationId, and passes it on to sendRegistrationToServer.
 */
package calrilor.com.app.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import calrilor.com.app.utils.SessionPrefs;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    Context context;

    @Override
    public void onTokenRefresh() {
        context = getApplicationContext();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        // The token is stored before the send step, so later reads through getRegistrationId, such
        // as the one in GcmRegisterTask, get the new token.
        SessionPrefs.setRegistrationId(context, refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Intentionally empty
    }

}
