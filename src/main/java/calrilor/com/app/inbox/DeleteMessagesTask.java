/*
 * Deletes the inbox messages whose ids SessionState holds and shows a progress dialog while the
 * request runs. doInBackground posts credentials, merchant and the id string to inbox.php with
 * act=delete in the query. onPostExecute only dismisses the dialog and never reads the reply, so
 * success and failure look the same to the user.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import calrilor.com.app.R;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class DeleteMessagesTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "DeleteInbox";
    private String response = "";
    private SessionState pesanan;
    private ProgressDialog progressDialog;

    public DeleteMessagesTask(Context mContext) {
        this.context = mContext;

    }

    @Override
    protected String doInBackground(String... arg0) {
        // The action rides in the query string, while every other field goes through the datas
        // map.
        String data_url = context.getString(R.string.base_url) +"inbox.php?act=delete";
        pesanan = SessionState.getInstance(context);
        HashMap<String, String> datas = new HashMap<>();
        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        // Sent as one value, exactly as it is stored in SessionState.
        datas.put("idPesan", pesanan.getMessageIds());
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
            // The result is ignored: a failed request returns "" and still only closes the dialog.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();


    }


}
