/*
 * Looks up a customer by the destination number held in SessionState and shows the result in the
 * caller's views. onPreExecute opens a progress dialog. doInBackground posts the login fields,
 * merchant, number and act value to cek_nama_pelanggan.php under the base URL. onPostExecute
 * parses the JSON reply, updates the balance text, name label and balance card, and dismisses the
 * dialog on every path, including the failure path.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class AccountLookupTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "Logintask";
    /**
     * Stays empty when the request throws, so onPostExecute then gets "" and new JSONObject("")
     * fails into the catch branch, which shows the failure toast.
     */
    private String response = "";
    private SessionState pesanan;
    private ProgressDialog progressDialog;
    private String act;
    private TextView mTextStatus,mSaldoPelanggan;
    private CardView mCardSaldo;

    public AccountLookupTask(Context mContext, TextView textStatus,CardView cardSaldo,TextView saldoPelanggan,String act) {
        this.context = mContext;
        this.mTextStatus = textStatus;
        this.mCardSaldo = cardSaldo;
        this.mSaldoPelanggan = saldoPelanggan;
        this.act = act;

    }
    @Override
    protected String doInBackground(String... arg0) {
        pesanan = SessionState.getInstance(context);
        String data_url = context.getString(R.string.base_url) +"cek_nama_pelanggan.php";
        HashMap<String, String> datas = new HashMap<>();

        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        datas.put("nomorIdPelanggan", pesanan.getDestinationNumber());
        // act must not be null: toString() runs outside the try, so a null act throws on the
        // background thread instead of reaching the failure toast.
        datas.put("act", act.toString());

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

            // All four keys must be present, because getString throws on a missing one and sends
            // control to the catch block. The balance text is set before "keterangan" is read, so
            // a reply without "keterangan" still updates the balance but ends with the failure
            // toast.
            JSONObject jsonObj = new JSONObject(result);
            String nama = jsonObj.getString("nama");
            String status = jsonObj.getString("status");
            mSaldoPelanggan.setText(jsonObj.getString("saldo"));
            String keterangan = jsonObj.getString("keterangan");

            // Status "1" hides the balance card; "2" shows it and puts the name in the status
            // text; "3" hides it and toasts the server's text. Any other value only closes the
            // dialog.
            if (status.equals("1")) {
                progressDialog.dismiss();
                mCardSaldo.setVisibility(View.GONE);
            } else if(status.equals("2")){
                progressDialog.dismiss();
                mCardSaldo.setVisibility(View.VISIBLE);
                mTextStatus.setText(nama);
            }
            else if(status.equals("3")){
                progressDialog.dismiss();
                mCardSaldo.setVisibility(View.GONE);
                new MessageHelper(context).showToast(keterangan);
            }
            else {
                progressDialog.dismiss();
            }


        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new MessageHelper(context).showToast("Gagal cek nama");
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created on the UI thread before doInBackground runs, so every branch of onPostExecute
        // has a dialog to dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cek nama..");
        progressDialog.show();

    }


}
