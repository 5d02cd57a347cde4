/*
 * Submits a deposit order by posting the stored login fields, plus the quantity and payment method
 * from SessionState, to go_order_deposit.php under the base_url resource while a cancelable wait
 * dialog is shown. onPostExecute reads the JSON reply. On "sukses" it stores the new order id and
 * product name back into SessionState and opens DetailPayment, so the order reaches the next
 * screen through the session rather than the intent. "offbank" shows a warning dialog with the
 * keterangan text, and any other status shows that text as a toast.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.DetailPayment;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class DepositSubmitTask extends AsyncTask<String, String, String> {
    private String logTag = "GoTopup";
    /**
     * Returned as "" when the POST throws; new JSONObject("") then fails, and the catch below
     * shows the generic deposit failure toast.
     */
    private String response = "";
    private SessionState session;
    private Context context;
    private ProgressDialog progress;

    public DepositSubmitTask(Context i) {
        this.context = i;
    }

    @Override
    protected String doInBackground(String... args) {
        // The quantity and payment method read from this session must be set before execute,
        // because they form the order body.
        session = SessionState.getInstance(context);
        String url = context.getString(R.string.base_url)+"go_order_deposit.php";
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", SessionPrefs.getLoginUsername(context));
        parameters.put("idagen", SessionPrefs.getIdAgen(context));
        parameters.put("password", SessionPrefs.getLoginPassword(context));
        parameters.put("merchant", SessionPrefs.getMerchant(context));
        parameters.put("jumlah", session.getOrderQuantity());
        parameters.put("jenisPembayaran", session.getPaymentMethod());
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
            JSONObject obj = new JSONObject(reply);
            String st = obj.getString("response");
            String message = obj.getString("keterangan");
            if (st.equals("sukses")) {
                // idorder arrives as a string and is parsed to int; a non-numeric value throws
                // into the catch block before any session value is changed.
                int i = Integer.parseInt(obj.getString("idorder"));
                progress.dismiss();
                session = SessionState.getInstance(context);
                session.setOrderId(i);
                session.setProductName(obj.getString("nama_produk"));
                session.setDestinationNumber("");
                // CLEAR_TOP brings an existing DetailPayment to the front by finishing the
                // activities above it; the launch carries the boolean extra detailpemesanasanan
                // set to true.
                context.startActivity(new Intent(context, DetailPayment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("detailpemesanasanan", true));
            } else {
                if (st.equals("offbank")) {
                    progress.dismiss();
                    MessageHelper msg = new MessageHelper(context);
                    msg.showNotificationDialog("WARNING!", message);
                } else {
                    progress.dismiss();
                    session = SessionState.getInstance(context);
                    MessageHelper msg = new MessageHelper(context);
                    msg.showToast(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            MessageHelper msg = new MessageHelper(context);
            msg.showToast("Gagal memproses deposit");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setMessage("Mohon menunggu..");
        // Cancelling the dialog with back does not stop the request, and onPostExecute still acts
        // on the reply.
        progress.setCancelable(true);
        progress.show();
    }
}
