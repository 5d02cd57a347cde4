/*
 * Places a checkout order from the purchase values gathered in SessionState and reacts to the
 * server's verdict. doInBackground builds the POST body from the stored login, session and license
 * keys plus the destination, payment method, product type, favorite and confirm values, and adds
 * bill fields when the product type id is "3". onPostExecute parses the JSON reply. On "sukses"
 * the new order id and status go into SessionState and Detail opens. "saldotidakcukup" and
 * "offbank" show a warning dialog. "sudahpernahterjadi" asks for confirmation and, on agreement,
 * sets the confirm flag and runs a fresh PaymentTask. Any other status shows keterangan as a
 * toast.
 */
package calrilor.com.app.inbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.newppob.Detail;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class PaymentTask extends AsyncTask<String, String, String> {
    private String logTag = "GoCheckout";
    private String response = "";
    private SessionState session;
    private Context context;
    private ProgressDialog progress;

    public PaymentTask(Context i) {
        this.context = i;
    }

    @Override
    protected String doInBackground(String... args) {
        session = SessionState.getInstance(context);
        // The endpoint is the full go_checkout_url string resource, not built from base_url or the
        // VPN URL.
        String url = context.getString(R.string.go_checkout_url);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", SessionPrefs.getLoginUsername(context));
        parameters.put("idagen", SessionPrefs.getIdAgen(context));
        parameters.put("password", SessionPrefs.getLoginPassword(context));
        parameters.put("merchant", SessionPrefs.getMerchant(context));
        parameters.put("nomorTujuan", session.getDestinationNumber());
        parameters.put("nomorTujuanKirimToken", session.getEmail());
        parameters.put("jenisPembayaran", session.getPaymentMethod());
        parameters.put("idJenisProduk", session.getProductTypeId());
        parameters.put("simpanPaforite", session.getSaveFavorite());
        // With simpanPaforite equal to "ya", the stored favorite name is sent as namaPaforite; any
        // other value sends the category in its place.
        String favorit = session.getSaveFavorite().equals("ya")?session.getFavoriteName():session.getCategory();
        parameters.put("namaPaforite", favorit);
        parameters.put("katagoriProduk", session.getCategory());
        parameters.put("confirm", session.getConfirmFlag());
        parameters.put("session_key", SessionPrefs.getSessionKey(context));
        parameters.put("lisensikey", SessionPrefs.getLisensiKey(context));
        // Product type "3" sends the admin fee, inquiry id and nominal, with idPricePulsa fixed to
        // the literal tidakada. Every other type sends only the numeric price id as idPricePulsa.
        if (session.getProductTypeId().equals("3")) {
            parameters.put("adminBank", session.getAdminFee());
            parameters.put("noIdInquery", session.getInquiryId());
            parameters.put("nominal", session.getNominal());
            parameters.put("idPricePulsa", "tidakada");
        } else {
            parameters.put("idPricePulsa", String.valueOf(session.getPriceId()));
        }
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
            // A failed POST leaves the reply as "", which fails to parse, so the catch shows the
            // generic failure toast.
            JSONObject obj = new JSONObject(reply);
            String st = obj.getString("response");
            // idorder is parsed before the status is checked, so every reply, refusals included,
            // needs a numeric idorder. Without one, the status branches are skipped and the catch
            // toast is shown.
            int i = Integer.parseInt(obj.getString("idorder"));
            String message = obj.getString("keterangan");
            if (st.equals("sukses")) {
                progress.dismiss();
                session = SessionState.getInstance(context);
                session.setOrderId(i);
                String status = obj.getString("status");
                session.setOrderStatus(status);
                // CLEAR_TOP finishes the activities above an existing Detail instance. Detail gets
                // the boolean extra detailpemesanasanan set to true, while the order id travels
                // through SessionState.
                context.startActivity(new Intent(context, Detail.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("detailpemesanasanan", true));
            } else {
                if (st.equals("saldotidakcukup")) {
                    progress.dismiss();
                    MessageHelper msg = new MessageHelper(context);
                    msg.showNotificationDialog("WARNING!", message);
                } else {
                    if (st.equals("sudahpernahterjadi")) {
                        progress.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Konfirmasi Transaksi?");
                        builder.setMessage(message);
                        builder.setPositiveButton(
                                R.string.AGREE, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The flag is stored before the new task starts, so its
                                        // doInBackground sends confirm as "yes" and re-reads every
                                        // other purchase value from SessionState.
                                        session.setConfirmFlag("yes");
                                        new PaymentTask(context).execute();
                                    }
                                }
                        );
                        // DISAGREE has no listener, so it only closes the dialog and nothing is
                        // resent.
                        builder.setNegativeButton(
                                R.string.DISAGREE, null
                        );
                        builder.show();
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
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
            new MessageHelper(context).showToast("Transaksi gagal diproses, silakan coba lagi");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        progress.setMessage("Mohon menunggu..");
        // Cancelling the dialog with back does not stop the request, and onPostExecute still
        // handles the reply.
        progress.setCancelable(true);
        progress.show();
    }
}
