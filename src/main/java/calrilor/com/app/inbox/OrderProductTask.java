/*
 * Places a single-unit product order for the logged-in member and, when the server accepts it,
 * opens the payment details screen. doInBackground reads the credentials, merchant and product id
 * from SessionPrefs and the payment method and stokis id from SessionState, so those must be set
 * before execute; it then posts them to go_order_produk.php. onPostExecute reads the reply's
 * response, idorder and keterangan fields. On "sukses" it records the order in SessionState and
 * opens DetailPayment; "offbank" gets a warning dialog, and any other status gets the server's
 * message as a toast.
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

/**
 * Class OrderProductTask {@link AsyncTask} Triggered for order all product or item service.
*/

public class OrderProductTask extends AsyncTask<String, String, String> {

    private SessionState session;

    private String logTag = "GoOrderProduk";
    private String response = "";

    private ProgressDialog progressDialog;

    private Context context;

    public OrderProductTask(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(String... args) {

        session= SessionState.getInstance(context);

        String url = context.getString(R.string.base_url) + "go_order_produk.php";
        HashMap<String, String> keys = new HashMap<>();
        keys.put("username", SessionPrefs.getLoginUsername(context));
        keys.put("idagen", SessionPrefs.getIdAgen(context));
        keys.put("password", SessionPrefs.getLoginPassword(context));
        keys.put("merchant", SessionPrefs.getMerchant(context));
        // The quantity is always one for product orders; OrderVoucherTask takes it from
        // SessionState instead.
        keys.put("jumlah", "1");
        keys.put("idProduk", SessionPrefs.getIdProduk(context));
        keys.put("jenisPembayaran", session.getPaymentMethod());
        keys.put("stokis", session.getStokisId());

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
            String responseStatus = jsonObject.getString("response");
            // idorder and keterangan are read before the status is checked, so every reply,
            // including a failure, needs both, and idorder must parse as an integer; otherwise the
            // catch shows the generic toast instead of the server's message.
            int orderId = Integer.parseInt(jsonObject.getString("idorder"));
            String message = (jsonObject.getString("keterangan"));


            if (responseStatus.equals("sukses")) {
                progressDialog.dismiss();
                session = SessionState.getInstance(context);
                // The order id stored here is what PaymentStatusTask later sends as idOrder, and
                // the destination number is reset to an empty string.
                session.setOrderId(orderId);
                session.setProductName(jsonObject.getString("nama_produk"));
                session.setDestinationNumber("");
                context.startActivity(new Intent(context, DetailPayment.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("detailpemesanan", true));

            } else if (responseStatus.equals("offbank")) {
                progressDialog.dismiss();
                new MessageHelper(context).showNotificationDialog("WARNING!", message);
            } else {
                progressDialog.dismiss();
                session= SessionState.getInstance(context);
                new MessageHelper(context).showToast(message);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Each branch and this catch dismiss the dialog themselves, because nothing closes it
            // before parsing.
            progressDialog.dismiss();
            new MessageHelper(context).showToast("Gagal memproses pesanan, silakan coba lagi");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        // The dialog is cancelable, so the user can close it while the request runs; the task
        // keeps going, and onPostExecute still handles the reply.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
