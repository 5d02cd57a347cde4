/*
 * Handles incoming Firebase data messages. It first hands the whole data map to MessageDispatcher
 * for the in-app broadcast, then shows a system notification for "pesan" and writes the counter
 * keys into SessionPrefs. A notification opens MainInbox when the message carries a judul title,
 * and MainActivity otherwise. Both notification builders post with id 0, so each new notification
 * replaces the one still on screen.
 */
package calrilor.com.app.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import calrilor.com.app.MainActivity;
import calrilor.com.app.MainInbox;
import calrilor.com.app.R;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Context context;
    /**
     * These hold the values from the message being handled and are overwritten by each matching
     * key, so nothing carries meaning across calls.
     */
    String title, message;

    private void showNotificationWithTitle(String title, String body) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainInbox.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the tap intent usable once. FLAG_ACTIVITY_CLEAR_TOP brings an
        // existing MainInbox in the task forward and finishes the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText((CharSequence) body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(body);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The later setPriority call wins, so notifications post at PRIORITY_MAX.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void showDefaultNotification(String body) {
        Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        // This fixed title is used when the message carries no judul.
        notificationBuilder.setContentTitle("Info Pulsaku");
        notificationBuilder.setContentText((CharSequence) body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setTicker(body);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        context = getApplicationContext();
        Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

        Map<String, String> data = message.getData();
        Log.d("MyFirebaseMsgService", "Notification Message Body: " + data);
        // The dispatcher runs before the notification logic, so an open screen gets the broadcast
        // even when a notification is also posted. For updatejumlahpesan, the chat count is stored
        // there and again below with the same value.
        MessageDispatcher.dispatchMessage(getApplicationContext(), data);

        SessionState.getInstance(context);
        // Only "pesan" produces a notification; pesanchat messages reach the app only through the
        // broadcast.
        if (data.containsKey("pesan")) {
            this.message = data.get("pesan");
            if (data.containsKey("judul")) {
                title = (String) data.get("judul");
                showNotificationWithTitle(title, this.message);
            } else {
                showDefaultNotification(this.message);
            }
        }

        if (data.containsKey("updatejumlahpesan")) {
            this.message = (String) data.get("updatejumlahpesan");
            SessionPrefs.setCountChat(context, this.message);
        }

        // infoupdate writes the same chat counter as updatejumlahpesan, and it runs later, so with
        // both keys present the infoupdate value is the one kept.
        if (data.containsKey("infoupdate")) {
            this.message = (String) data.get("infoupdate");
            SessionPrefs.setCountChat(context, this.message);
        }

        if (data.containsKey("updatejumlahbelanjapendingpulsa")) {
            this.message = (String) data.get("updatejumlahbelanjapendingpulsa");
            // Counters are stored as the raw strings from the message; nothing here parses or
            // validates them.
            SessionPrefs.setCountBelanjaPendingPulsa(context, this.message);
        }

        if (data.containsKey("updatejumlahbelanjapendingppob")) {
            this.message = (String) data.get("updatejumlahbelanjapendingppob");
            SessionPrefs.setCountBelanjaPendingPpob(context, this.message);
        }
    }
}
