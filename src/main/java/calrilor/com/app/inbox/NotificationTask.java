/*
 * Polls the server for a pending notification and relays it. doInBackground posts credentials and
 * merchant to the URL in the go_cek_notifikasi resource. onPostExecute stores the reported message
 * count in SessionPrefs and broadcasts the message text, prefixed with "p", through
 * MessageBroadcaster. When the text is non-empty it also posts a system notification that opens
 * MainInbox; an empty text still broadcasts the bare "p".
 */
package calrilor.com.app.inbox;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.fcm.MessageBroadcaster;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.newppob.MainInbox;
import calrilor.com.app.utils.SessionPrefs;

public class NotificationTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "CekTrx";
    /**
     * Left empty when the request throws, so the JSON parse fails and nothing is stored or
     * broadcast.
     */
    private String response = "";
    /**
     * Static, so the last prefix and message are shared by every instance of this task rather than
     * kept per run.
     */
    static String prefix = "";
    static String message;

    public NotificationTask(Context mContext, String mText, String mCount) {
        this.context = mContext;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String data_url = context.getString(R.string.go_cek_notifikasi);
        HashMap<String, String> datas = new HashMap<>();
        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        // credentials are left out of the log
        HashMap<String, String> loggedDatas = new HashMap<>(datas);
        loggedDatas.remove("password");
        Log.d(logTag, "" + loggedDatas);
        try {
            response = new HttpClient().sendRequest(data_url, datas);
            Log.d("response", response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {

            JSONObject jsonObj = new JSONObject(result);

            // The id must parse as an int, and it becomes the notification id. A reply that reuses
            // an id replaces the earlier notification instead of adding another, and a non-numeric
            // id aborts everything below, including the count update.
            int id = Integer.parseInt(jsonObj.getString("id"));
            String judul = jsonObj.getString("judul");
            String pesan = jsonObj.getString("pesan");
            String countMessage = jsonObj.getString("jumlah_pesan");

            // Stored before the text check, so the count updates even when no message text is
            // pending.
            SessionPrefs.setCountChat(context, countMessage);

            // A message such as "Saldo masuk" is broadcast as "pSaldo masuk" before the
            // notification is built.
            if (!pesan.isEmpty()) {
                prefix = "p";
                message = pesan;
                MessageBroadcaster.broadcastMessage(context, prefix + message);
                Intent intent = new Intent(context, MainInbox.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_ONE_SHOT gives a pending intent that opens MainInbox
                // with CLEAR_TOP and can be used only once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                androidx.core.app.NotificationCompat.Builder mBuilder =
                        new androidx.core.app.NotificationCompat.Builder(context);
                mBuilder.setSmallIcon(R.drawable.android_launcher);
                mBuilder.setContentTitle(judul);
                mBuilder.setContentText((CharSequence) pesan);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setTicker(pesan);
                mBuilder.setSmallIcon(R.drawable.android_launcher);
                mBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
                mBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX);
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notifying with an id already showing updates that notification in place.
                notificationManager.notify(id, mBuilder.build());

            } else {
                prefix = "p";
                message = "";
                // The bare "p" is broadcast, so receivers hear from every successful poll, with or
                // without text.
                MessageBroadcaster.broadcastMessage(context, prefix + message);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


}
