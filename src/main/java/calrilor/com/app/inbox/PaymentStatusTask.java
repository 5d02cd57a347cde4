/*
 * Looks up the payment state of the order whose id SessionState holds, as set by the order tasks,
 * and fills a payment screen's views with the result. doInBackground posts the stored credentials,
 * merchant and order id to the payment endpoint under the stored VPN URL. onPostExecute writes the
 * order id, status, total, deadline, account details and remaining time into the views passed to
 * the constructor. Visibility changes only when the status is exactly "Confirmed": the status and
 * confirmed views are shown, and the pay button and pending view are hidden.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

/**
 * Class PaymentStatusTask {@link AsyncTask} Triggered to check for payment status, even confirmed or not.
*/

public class PaymentStatusTask extends AsyncTask<String, String, String> {

    private SessionState session;

    private String logTag = "GoPayment";
    private String response = "";

    private ProgressDialog progressDialog;

    private Context context;

    /**
     * All views belong to the caller's screen and are touched only in onPostExecute, on the UI
     * thread.
     */
    private TextView total, pendingLayout, confirmedLayout, status, orderId, deadline, accountNumber,accountName;
    private EditText remainingTime;
    private FancyButton payButton;

    /**
     * The parameter order differs from the field order: confirmedLayout comes first and
     * pendingLayout second, so callers must pass them in this order.
     */
    public PaymentStatusTask(Context context, TextView confirmedLayout, TextView pendingLayout, FancyButton payButton,
                             TextView status, EditText remainingTime, TextView orderId, TextView total,
                             TextView deadline, TextView accountNumber, TextView accountName) {
        this.context = context;

        this.confirmedLayout = confirmedLayout;
        this.pendingLayout = pendingLayout;
        this.payButton = payButton;
        this.remainingTime = remainingTime;
        this.status = status;
        this.orderId = orderId;
        this.total = total;
        this.deadline = deadline;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
    }

    @Override
    protected String doInBackground(String... args) {
        session= SessionState.getInstance(context);

        // The base is the vpnurl value stored by the login tasks, not base_url, so the request
        // depends on a login having stored it.
        String url = SessionPrefs.getVpnUrl(context) + context.getString(R.string.payment_url);
        HashMap<String, String> keys = new HashMap<>();
        keys.put("username", SessionPrefs.getLoginUsername(context));
        keys.put("idagen", SessionPrefs.getIdAgen(context));
        keys.put("password", SessionPrefs.getLoginPassword(context));
        keys.put("merchant", SessionPrefs.getMerchant(context));
        // The order id comes from SessionState, where OrderProductTask and OrderVoucherTask put it
        // after a successful order.
        keys.put("idOrder", String.valueOf(session.getOrderId()));

        // only the parameter names are logged, the values hold the password
        Log.d(logTag, String.valueOf(keys.keySet()));
        try {
            HttpClient client = new HttpClient();
            String json = client.post(url, keys);
            response = json;
            Log.d("response", json);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try{

            JSONObject jsonObject = new JSONObject(result);
            String success = (jsonObject.getString("response"));

            if (success.equals("sukses")) {
                progressDialog.dismiss();

                session= SessionState.getInstance(context);

                // The views are filled in this order, so if a key is missing part way, the earlier
                // views keep their new values and the catch toast is shown.
                orderId.setText(jsonObject.getString("id_order"));
                status.setText(jsonObject.getString("status"));
                total.setText(jsonObject.getString("total"));
                deadline.setText(jsonObject.getString("batas_waktu"));
                accountNumber.setText(jsonObject.getString("nomor_rekening"));
                accountName.setText(jsonObject.getString("nama_rekening"));
                remainingTime.setText(String.valueOf(jsonObject.getString("sisa_waktu")));
                // The comparison is exact and case-sensitive; any other status leaves visibility
                // as the layout already had it.
                if(jsonObject.getString("status").equals("Confirmed")){
                    status.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                    confirmedLayout.setVisibility(View.VISIBLE);

                }

            } else {
                // A response other than "sukses" gets a fixed toast, not a message from the
                // server.
                progressDialog.dismiss();
                session= SessionState.getInstance(context);
                new MessageHelper(context).showToast("Data order tidak di temukan.");
            }

        }catch (Exception e){
            e.printStackTrace();
            // Also reached when the reply is empty because the post threw in doInBackground.
            progressDialog.dismiss();
            new MessageHelper(context).showToast("Gagal memuat status pembayaran.");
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
