/*
 * Sends the stored login details, the merchant and the message ids from SessionState to base_url
 * plus inbox.php on AsyncTask's background thread, and returns the reply text. doInBackground
 * reads those values when the task runs, not when it is built, so it sends whatever is saved at
 * that moment.
 */
package calrilor.com.app.inbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import calrilor.com.app.R;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class UpdateInboxTask extends AsyncTask<String, String, String> {
    private String _logTag = "UpdateInbox";
    private SessionState prefs;
    private String response = "";
    private Context context;

    public UpdateInboxTask(Context context) {
        this.context = context;
    }
    @Override
    protected String doInBackground(String... params) {

        String urlnew = context.getString(R.string.base_url) + "inbox.php";
        // Fetched here on the background thread rather than in the constructor.
        prefs = SessionState.getInstance(context);

        HashMap<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("username", SessionPrefs.getLoginUsername(context));
        dataParams.put("idagen", SessionPrefs.getIdAgen(context));
        dataParams.put("password", SessionPrefs.getLoginPassword(context));
        dataParams.put("merchant",SessionPrefs.getMerchant(context));
        dataParams.put("idPesan", prefs.getMessageIds());

        // the password is left out of the log
        HashMap<String, String> logParams = new HashMap<String, String>(dataParams);
        logParams.remove("password");
        Log.d(_logTag,""+logParams);

        try {
            HttpClient client = new HttpClient();

            response = client.sendRequest(urlnew, dataParams);
            Log.d("response", response);

        } catch (Exception e) {
            e.printStackTrace();

        }
        // If the request throws, the stack trace is printed and response still holds the empty
        // string it started with, so "" is returned.
        return response;

    }

}
