/*
 * Confirms a transfer for the order held in SessionState. onPreExecute opens a progress dialog.
 * doInBackground posts credentials, merchant, order id and product type id to
 * confirm_transfer.php, and onPostExecute reads "response" and "keterangan" from the JSON reply.
 * On "sukses" it reopens DetailPayment, marks the shared order status Confirmed, hides the confirm
 * button and swaps the top view for the bottom one. Otherwise it toasts the server's keterangan,
 * or a fixed error when parsing fails.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.DetailPayment;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class ConfirmPaymentTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "BatalTransaksi";
    /**
     * Left empty if the request throws, which makes the JSON parse fail and shows the fixed retry
     * message.
     */
    private String response = "";
    private SessionState pesanan;
    private ProgressDialog progressDialog;

    private TextView mTopCard, mStatusText;
    private FancyButton mConfirmButton;
    private TextView mBottomCard;

    public ConfirmPaymentTask(Context mContext, FancyButton confirmButton,TextView topCard,TextView bottomCard, TextView statusText) {
        this.context = mContext;
        this.mTopCard = topCard;
        this.mBottomCard = bottomCard;
        this.mConfirmButton = confirmButton;
        this.mStatusText = statusText;

    }


    @Override
    protected String doInBackground(String... arg0) {
        pesanan = SessionState.getInstance(context);
        String data_url = context.getString(R.string.base_url) + "confirm_transfer.php";
        HashMap<String, String> datas = new HashMap<>();

        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        datas.put("idOrder", String.valueOf(pesanan.getOrderId()));
        // Both ids are posted as text through String.valueOf.
        datas.put("idJenisProduk",String.valueOf(pesanan.getProductTypeId()));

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

            // Both keys are read before the check, so a reply missing "keterangan" goes to the
            // catch branch even when "response" is "sukses".
            String status = jsonObj.getString("response");
            String keterangan = jsonObj.getString("keterangan");

            if (status.equals("sukses")) {
                progressDialog.dismiss();
                pesanan = SessionState.getInstance(context);
                // startActivity only queues the launch and returns, so the status and view updates
                // below still run. NO_ANIMATION suppresses the transition, and the extra
                // detailpemesanasanan is passed as true.
                context.startActivity(new Intent(context, DetailPayment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("detailpemesanasanan", true));
                // Kept in SessionState as well as in the visible status text.
                pesanan.setOrderStatus("Confirmed");
                mStatusText.setText("Confirmed");
                mStatusText.setVisibility(View.VISIBLE);
                mConfirmButton.setVisibility(View.GONE);
                mTopCard.setVisibility(View.GONE);
                mBottomCard.setVisibility(View.VISIBLE);

            } else {
                // Only the dialog and a toast change here; the confirm button's visibility is left
                // as it was.
                progressDialog.dismiss();
                pesanan = SessionState.getInstance(context);
                new MessageHelper(context).showToast(keterangan);
            }

        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new MessageHelper(context).showToast("Gagal memproses permintaan, silakan coba lagi");
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before the background work starts, so every onPostExecute branch has a dialog to
        // dismiss.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();

    }


}
