/*
 * Cancels the order whose id is held in SessionState. onPreExecute opens a progress dialog, and
 * doInBackground posts credentials, merchant and order id to batal_transaksi.php. onPostExecute
 * reads the JSON fields "response" and "keterangan". On "sukses" it marks the shared order status
 * as Cancelled, rearranges the cards and buttons passed in and reopens DetailPayment. Otherwise it
 * toasts the server's text, and a parse failure toasts a fixed error.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.DetailPayment;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class CancelPaymentTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "BatalTransaksi";
    /**
     * Stays empty when the request throws; the empty string then fails JSON parsing and the fixed
     * error toast is shown.
     */
    private String response = "";
    private SessionState pesanan;
    private ProgressDialog progressDialog;

    private CardView mMiddleCard, mBottomCard, mTopCard;
    private FancyButton mButtonAction, mButtonCopy, mButtonCancel;
    private TextView mStatusText;

    public CancelPaymentTask(Context mContext, TextView statusText, CardView topCard, FancyButton buttonCancel, FancyButton buttonCopy, FancyButton buttonAction, CardView middleCard, CardView bottomCard) {
        this.context = mContext;
        this.mStatusText = statusText;
        this.mButtonAction = buttonCancel;
        this.mButtonCopy = buttonAction;
        this.mTopCard = topCard;
        this.mMiddleCard = middleCard;
        this.mBottomCard = bottomCard;
        this.mButtonCancel = buttonCopy;
    }


    @Override
    protected String doInBackground(String... arg0) {
        pesanan = SessionState.getInstance(context);
        String data_url = context.getString(R.string.base_url) + "batal_transaksi.php";
        HashMap<String, String> datas = new HashMap<>();

        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        // Sent as text via String.valueOf, so an order id of 1542 posts "1542".
        datas.put("idOrder", String.valueOf(pesanan.getOrderId()));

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

            // Both keys are read before the check. A reply lacking "keterangan" therefore fails
            // into the catch block even when "response" is "sukses", and then no state or view is
            // changed.
            String status = jsonObj.getString("response");
            String keterangan = jsonObj.getString("keterangan");

            if (status.equals("sukses")) {
                progressDialog.dismiss();
                pesanan = SessionState.getInstance(context);
                // Written to the shared SessionState as well as to the status text, so the value
                // outlives this task and its views.
                pesanan.setOrderStatus("Cancelled");
                mStatusText.setText("Cancelled");
                mTopCard.setVisibility(View.VISIBLE);
                mButtonAction.setVisibility(View.VISIBLE);
                mButtonCopy.setVisibility(View.GONE);
                mMiddleCard.setVisibility(View.GONE);
                mBottomCard.setVisibility(View.VISIBLE);
                mButtonCancel.setVisibility(View.GONE);
                // If DetailPayment is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
                // activities above it before it receives this intent. The extra detailTransaksi is
                // set to true.
                context.startActivity(new Intent(context, DetailPayment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("detailTransaksi", true));

            } else {
                progressDialog.dismiss();
                pesanan = SessionState.getInstance(context);
                new MessageHelper(context).showToast(keterangan);
            }

        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new MessageHelper(context).showToast("Gagal membatalkan transaksi");
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before doInBackground runs, so the success, failure and exception branches can
        // all dismiss it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();

    }


}
