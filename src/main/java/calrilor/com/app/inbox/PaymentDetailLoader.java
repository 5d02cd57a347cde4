/*
 * Loads an order's detail from checkout_detail_old.php under the base_url resource and fills the
 * views handed to the constructor, showing a wait dialog during the request. The request takes the
 * order id and product type id from SessionState. On a "sukses" reply, onPostExecute writes each
 * field into its view and stores status, receipt text, product name and the reply's
 * id_jenis_produk back into SessionState. It then sets card and button visibility from the status.
 * A non-sukses reply shows a not-found toast with the order id, and a parse failure shows a
 * generic load-failure toast.
 */
package calrilor.com.app.inbox;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class PaymentDetailLoader extends AsyncTask<String, String, String> {
    private String logTag = "DetailOrder";
    private String response = "";
    private SessionState session;
    private Context context;
    private ProgressDialog progress;
    private TextView statusText;
    private TextView nominalText;
    private TextView tokenText;
    private TextView amountText;
    private TextView uniqueCodeText;
    private TextView adminFeeText;
    private TextView totalText;
    private TextView noteText;
    private TextView timeLimitText;
    private TextView feeText;
    private TextView paymentTypeText;
    private LinearLayout tokenLayout;
    private TextView productNameText;
    private TextView customerIdText;
    private TextView orderDateText;
    private TextView orderIdText;
    private TextView destinationPhoneText;
    private TextView customerPhoneText;
    private FancyButton cancelButton;
    private FancyButton payButton;
    private CardView topCard;
    private CardView middleCard;
    private CardView bottomCard;
    private FloatingActionButton floatingButton;

    private TextView statusHtmlText;

    /**
     * Only stores references. Each view is written in onPostExecute on a sukses reply, so none may
     * be null then; the extra parameter becomes the fee view.
     */
    public PaymentDetailLoader(Context i, FloatingActionButton fab, LinearLayout token, FancyButton cancel, CardView top, CardView middel, CardView bottom, FancyButton pay, TextView status, TextView statusHtml, TextView productName, TextView nominal, TextView orderId, TextView orderDate, TextView destinationPhone, TextView customerId, TextView customerPhone, TextView kode_token, TextView paymentType, TextView amount, TextView uniqueCode, TextView adminFee, TextView total, TextView note, TextView timeLimit, TextView extra) {
        this.context = i;
        this.floatingButton = fab;
        this.tokenLayout = token;
        this.cancelButton = cancel;
        this.topCard = top;
        this.middleCard = middel;
        this.bottomCard = bottom;
        this.payButton = pay;
        this.statusText = status;
        this.statusHtmlText = statusHtml;
        this.productNameText = productName;
        this.nominalText = nominal;
        this.orderIdText = orderId;
        this.orderDateText = orderDate;
        this.destinationPhoneText = destinationPhone;
        this.customerIdText = customerId;
        this.customerPhoneText = customerPhone;
        this.tokenText = kode_token;
        this.paymentTypeText = paymentType;
        this.amountText = amount;
        this.uniqueCodeText = uniqueCode;
        this.adminFeeText = adminFee;
        this.feeText = extra;
        this.totalText = total;
        this.noteText = note;
        this.timeLimitText = timeLimit;
    }

    @Override
    protected String doInBackground(String... args) {
        // The order id and product type id must already be in SessionState, because they select
        // which order the server returns.
        session = SessionState.getInstance(context);
        String url = context.getString(R.string.base_url) + "checkout_detail_old.php";
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", SessionPrefs.getLoginUsername(context));
        parameters.put("idagen", SessionPrefs.getIdAgen(context));
        parameters.put("password", SessionPrefs.getLoginPassword(context));
        parameters.put("merchant", SessionPrefs.getMerchant(context));
        parameters.put("idOrder", String.valueOf(session.getOrderId()));
        parameters.put("idJenisProduk", session.getProductTypeId());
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
    @SuppressLint("RestrictedApi")
    protected void onPostExecute(String reply) {
        try {
            // A failed POST leaves the reply as "", which fails to parse and reaches the catch,
            // showing the generic load-failure toast rather than the not-found one.
            JSONObject obj = new JSONObject(reply);
            String st = obj.getString("response");
            if (st.equals("sukses")) {
                progress.dismiss();
                session = SessionState.getInstance(context);
                String status = obj.getString("status");
                statusText.setText(status);
                statusHtmlText.setText(Html.fromHtml(obj.getString("statushtml")));
                session.setOrderStatus(status);
                String product = obj.getString("nama_produk");
                productNameText.setText(product);
                session.setReceiptText(obj.getString("txt_struk"));
                // Overwrites the product type id in SessionState with the server's
                // id_jenis_produk, so later reads of it in the session get this value instead of
                // the one sent in this request.
                session.setProductTypeId(obj.getString("id_jenis_produk"));
                session.setProductName(obj.getString("nama_produk"));
                session.setDestinationNumber("");
                session.ignore("");

                nominalText.setText(obj.getString("nominal_produk"));
                orderIdText.setText(obj.getString("id_order"));
                orderDateText.setText(obj.getString("tanggal_order"));
                destinationPhoneText.setText(obj.getString("no_hp_tujuan"));
                customerIdText.setText(obj.getString("no_id_pelanggan"));
                tokenText.setText(obj.getString("txt_token"));
                // The token row is only made visible here and never hidden, so a txt_token equal
                // to the literal xxxx-xxxx-xxxx-xxxx leaves the row as the layout set it.
                if(!obj.getString("txt_token").equals("xxxx-xxxx-xxxx-xxxx")){
                    tokenLayout.setVisibility(View.VISIBLE);
                }
                customerPhoneText.setText(obj.getString("no_hp_pelanggan"));
                paymentTypeText.setText(obj.getString("jenis_pembayaran"));
                amountText.setText(obj.getString("jumlah"));
                adminFeeText.setText(obj.getString("biaya_admin"));
                feeText.setText(obj.getString("fee"));
                uniqueCodeText.setText(obj.getString("kode_unik"));
                adminFeeText.setText(obj.getString("biaya_admin"));
                totalText.setText(obj.getString("total"));
                // keterangan is rendered as HTML markup, so tags in it format the note instead of
                // showing as text.
                noteText.setText(Html.fromHtml(obj.getString("keterangan")));
                timeLimitText.setText(obj.getString("batas_waktu"));
                // Status comparisons are exact and case-sensitive. Cancelled, Confirmed and Failed
                // show only the top and bottom cards and hide the cancel, pay and floating
                // buttons.
                if (
                        obj.getString("status").equals("Cancelled") ||
                                obj.getString("status").equals("Confirmed") ||
                                obj.getString("status").equals("Failed")
                ) {
                    cancelButton.setVisibility(View.GONE);
                    topCard.setVisibility(View.VISIBLE);
                    middleCard.setVisibility(View.GONE);
                    bottomCard.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.GONE);

                } else if (obj.getString("status").equals("Completed")) {
                    cancelButton.setVisibility(View.GONE);
                    topCard.setVisibility(View.VISIBLE);
                    middleCard.setVisibility(View.GONE);
                    bottomCard.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.VISIBLE);

                } else if (obj.getString("status").equals("On processing")) {
                    floatingButton.setVisibility(View.GONE);

                }
            } else {
                progress.dismiss();
                session = SessionState.getInstance(context);
                MessageHelper msg = new MessageHelper(context);
                // The id shown comes from SessionState, which is the id sent in the request.
                msg.showToast("Data order dengan id " + session.getOrderId() + " tidak di temukan.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A key missing from a sukses reply also ends here, and views filled before that key
            // keep their new text.
            progress.dismiss();
            MessageHelper msg = new MessageHelper(context);
            msg.showToast("Gagal memuat data order.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = new ProgressDialog(context);
        // The dialog shows before doInBackground starts, and every path of onPostExecute,
        // including the catch, dismisses it.
        progress.setMessage("Mohon tunggu..");
        progress.show();
    }
}
