/*
 * Sends a delete request for the favorite ids held in SessionState to the favorite-number endpoint
 * under the VPN base URL, posting the stored login fields with them. onPreExecute shows a wait
 * dialog on the UI thread, doInBackground does the POST, and onPostExecute only closes the dialog.
 * The reply text is never parsed, so the caller gets no success or failure signal from this task.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class DeleteNumberTask extends AsyncTask<String, String, String> {
    private String logTag = "DeleteNomorFavorite";
    /**
     * Stays empty when the POST throws, so the task then hands "" to onPostExecute.
     */
    private String response = "";
    private ProgressDialog progress;
    private SessionState session;
    private Context context;

    public DeleteNumberTask(Context i) {
        this.context = i;

    }

    @Override
    protected String doInBackground(String... args) {
        String url = SessionPrefs.getVpnUrl(context)+"ppob/nomor_favorit.php?act=delete";
        session = SessionState.getInstance(context);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", SessionPrefs.getLoginUsername(context));
        parameters.put("idagen", SessionPrefs.getIdAgen(context));
        parameters.put("password", SessionPrefs.getLoginPassword(context));
        parameters.put("merchant", SessionPrefs.getMerchant(context));
        // The ids come from SessionState as one string and must be set there before execute is
        // called.
        parameters.put("idFavorite", session.getFavoriteIds());

        String payload;
        // the values carry credentials, so only the keys are logged
        Log.d(logTag, parameters.keySet() + "");
        try {
            payload = new HttpClient().post(url, parameters);
            Log.d("response", payload);
            response = payload;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String reply) {
        try {

            // Wrapped in try so a failing dismiss is only printed and does not crash the callback.
            progress.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setMessage("Mohon menunggu..");
        progress.show();
    }
}
