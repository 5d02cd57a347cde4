/*
 * Runs a bill inquiry for the product and customer number stored in SessionState and keeps the
 * quoted amounts when it succeeds. onPreExecute swaps the result area for a dotted loading bar.
 * doInBackground posts credentials, session and license keys, product id, phone and method "inq"
 * to the URL in the cek_tagihan resource, and onPostExecute parses the JSON reply. Status "00"
 * copies price id, nominal, total, account name, admin fee and inquiry id into the shared
 * SessionState and shows the receipt, result and payment views. Any other reply, or a parse
 * failure, hides those views and opens a warning dialog.
 */
package calrilor.com.app.inbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.trncic.library.DottedProgressBar;

import customfonts.MyTextViewPrint;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class BillInquiryTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "Logintask";
    private String response = "";
    private SessionState pesanan;
    private LinearLayout mDetail, mPayment;
    private CardView mResultCard;
    private DottedProgressBar pvs;
    private RelativeLayout mLoadingLayout;
    private MyTextViewPrint mReceipt;

    public BillInquiryTask(Context mContext, MyTextViewPrint receipt, RelativeLayout loadingLayout, DottedProgressBar pvsBar, CardView resultCard, LinearLayout detail, LinearLayout payments) {
        this.context = mContext;
        this.mReceipt = receipt;
        this.mLoadingLayout = loadingLayout;
        this.pvs = pvsBar;
        this.mResultCard = resultCard;
        this.mDetail = detail;
        this.mPayment = payments;
    }
    @Override
    protected String doInBackground(String... arg0) {
        pesanan = SessionState.getInstance(context);
        // Here the whole URL comes from one string resource, not from base_url plus a script name
        // as in the other tasks.
        String data_url = context.getString(R.string.cek_tagihan);
        HashMap<String, String> datas = new HashMap<>();

        datas.put("username", SessionPrefs.getLoginUsername(context));
        datas.put("idagen", SessionPrefs.getIdAgen(context));
        datas.put("password", SessionPrefs.getLoginPassword(context));
        datas.put("merchant", SessionPrefs.getMerchant(context));
        datas.put("nomorIdPelanggan", pesanan.getDestinationNumber());
        datas.put("idProduk",String.valueOf(pesanan.getProductId()));
        datas.put("nomorHp", pesanan.getEmail());
        datas.put("method","inq");
        datas.put("session_key",SessionPrefs.getSessionKey(context));
        datas.put("lisensikey",SessionPrefs.getLisensiKey(context));

        // credentials and keys are left out of the log
        HashMap<String, String> loggedDatas = new HashMap<>(datas);
        loggedDatas.remove("password");
        loggedDatas.remove("session_key");
        loggedDatas.remove("lisensikey");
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

            // Every key is read before the status check. A failure reply that lacks any of them,
            // for example one without "struk", therefore lands in the catch block with the generic
            // message instead of its own "keterangan".
            JSONObject jsonObj = new JSONObject(result);
            String nama = jsonObj.getString("nama");
            String keterangan = jsonObj.getString("keterangan");
            String status = jsonObj.getString("status");
            String struk = jsonObj.getString("struk");
            String hargaproduk = jsonObj.getString("nominal");
            String totalharga = jsonObj.getString("totalharga");
            String maxretry = jsonObj.getString("idprice");
            String fee_agen = jsonObj.getString("adminbank");
            String noIdInquery = jsonObj.getString("noIdInquery");

            if (status.equals("00")) {
                pesanan = SessionState.getInstance(context);
                // idprice must be a decimal integer: "12" sets price id 12, while "" or "12a"
                // throws NumberFormatException. This parse is the first write, so on that
                // exception nothing in SessionState has changed yet.
                pesanan.setPriceId(Integer.parseInt(maxretry));
                pesanan.setNominal(hargaproduk);
                pesanan.setProductPrice(totalharga);
                pesanan.setAccount(nama);
                pesanan.setAdminFee(fee_agen);
                pesanan.setInquiryId(noIdInquery);
                mDetail.setVisibility(View.VISIBLE);
                // The loading bar is hidden and stopped on this path and on both failure paths, so
                // the screen leaves its loading state whenever a reply is handled.
                mLoadingLayout.setVisibility(View.GONE);
                pvs.stopProgress();
                mReceipt.setText(struk);
                mReceipt.setVisibility(View.VISIBLE);
                mResultCard.setVisibility(View.VISIBLE);
                mDetail.setVisibility(View.VISIBLE);
                mPayment.setVisibility(View.VISIBLE);

            } else {
                // Detail is shown again, while receipt, result card and payment stay hidden. The
                // dialog shows the server's keterangan text.
                mDetail.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                pvs.stopProgress();
                mReceipt.setVisibility(View.GONE);
                new MessageHelper(context).showNotificationDialog("WARNING!", keterangan);

                mResultCard.setVisibility(View.GONE);
                mPayment.setVisibility(View.GONE);
            }




        } catch (Exception e) {
            e.printStackTrace();
            mDetail.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            pvs.stopProgress();
            mReceipt.setVisibility(View.GONE);
            mResultCard.setVisibility(View.GONE);
            mPayment.setVisibility(View.GONE);
            new MessageHelper(context).showNotificationDialog("WARNING!", "Data tagihan tidak dapat dimuat.");
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Hides result, detail and payment while loading, so content from an earlier inquiry is
        // not shown during the new request.
        mLoadingLayout.setVisibility(View.VISIBLE);
        pvs.startProgress();
        mResultCard.setVisibility(View.GONE);
        mDetail.setVisibility(View.GONE);
        mPayment.setVisibility(View.GONE);


    }


}
