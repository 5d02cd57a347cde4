/*
 * Posts the stored push registration id, together with the session credentials, to reg_fcm.php on
 * a background thread using the app's HttpClient. onPreExecute builds a progress dialog on the UI
 * thread, doInBackground sends the form and returns the raw response text, and onPostExecute
 * dismisses the dialog. Errors are only printed.
 */
package calrilor.com.app.fcm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import calrilor.com.app.R;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;

public class GcmRegisterTask extends AsyncTask<String, String, String> {
    private String TAG = "Gcmtask";
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced only by a successful sendRequest, so a request that throws
     * returns "".
     */
    private String response = "";
    private Context context;

    public GcmRegisterTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // reg_fcm.php is appended directly to base_url, so that string must end with a slash for
        // the path to come out right.
        String url = context.getString(R.string.base_url) + "reg_fcm.php";
        HashMap<String, String> data = new HashMap<>();
        data.put("username", SessionPrefs.getLoginUsername(context));
        data.put("idagen", SessionPrefs.getIdAgen(context));
        data.put("password", SessionPrefs.getLoginPassword(context));
        data.put("merchant", SessionPrefs.getMerchant(context));
        data.put("regId", SessionPrefs.getRegistrationId(context));
        // Only the keys are logged so the password and token stay out of the log
        Log.d(TAG, "" + data.keySet());

        try {
            HttpClient httpClient = new HttpClient();
            response = httpClient.sendRequest(url, data);
            Log.d("response", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Any exception thrown while dismissing is printed rather than propagated on the UI
            // thread.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon tunggu..");
        progressDialog.hide();
    }
}
