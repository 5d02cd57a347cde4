/*
 * Refreshes the signed-in member's account summary and pending counts. doInBackground posts
 * credentials, merchant and the registration id to cek_saldo.php. onPostExecute writes balance,
 * points and cashback to the views and saves them into SessionPrefs with the name, email, minimum
 * deposit, downline and voucher counts and merchant details. It then sets four badges. Along the
 * way it may open BankDialog, or reset the session and restart at SplashActivity when the server
 * reports a relogin or a status other than active. There is no progress UI, and failures are only
 * printed.
 */
package calrilor.com.app.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import customfonts.MyTextView;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.SplashActivity;
import calrilor.com.app.dialog2.BankDialog;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class CounterTask extends AsyncTask<String, String, String> {

    private Context context;
    private String logTag = "CekSaldo";
    /**
     * Stays empty if the request throws; parsing "" then fails and nothing is updated.
     */
    private String response = "";

    private TextView mTextSaldo,mTextPoin,mCashback;
    private MyTextView pulsaBadgeCount,ppobBadgeCount,produkBadgeCount,messageBadgeCount;

    public CounterTask(Context mContext, TextView textSaldo, TextView textPoin,TextView cashback,MyTextView messageBadge,MyTextView pulsaBadges,MyTextView ppobBadges,MyTextView produkBadge) {
        this.context = mContext;
        this.mTextSaldo = textSaldo;
        this.mTextPoin = textPoin;
        this.messageBadgeCount = messageBadge;
        this.pulsaBadgeCount = pulsaBadges;
        this.ppobBadgeCount = ppobBadges;
        this.produkBadgeCount = produkBadge;
        this.mCashback = cashback;

    }
    @Override
    protected String doInBackground(String... arg0) {
        String data_url = context.getString(R.string.base_url) +"cek_saldo.php";
        HashMap<String, String> datas = new HashMap<>();
        datas.put("username",SessionPrefs.getLoginUsername(context));
        datas.put("idagen",SessionPrefs.getIdAgen(context));
        datas.put("password",SessionPrefs.getLoginPassword(context));
        datas.put("merchant",SessionPrefs.getMerchant(context));
        datas.put("regId", SessionPrefs.getRegistrationId(context));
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

            // Steps run in order with no rollback, so values written before a missing or
            // non-numeric key stay while the rest are skipped. For example, a non-numeric
            // "jdownline" leaves saldo, poin, cashback, minimum deposit, name and email saved, but
            // the merchant details and badges untouched.
            JSONObject jsonObj = new JSONObject(result);
            SessionState profil = SessionState.getInstance(context);
            String saldo = jsonObj.getString("saldo");
            String poin = jsonObj.getString("poin");
            String cashback = jsonObj.getString("cashback");
            mTextSaldo.setText(saldo);
            mTextPoin.setText(poin);
            mCashback.setText(cashback);

            String nama = jsonObj.getString("nama");
            String email_user = jsonObj.getString("email");
            String reLoginStatus = jsonObj.getString("relogin");
            String minimaldeposit = jsonObj.getString("minimaldeposit");
            SessionPrefs.setMinimalDeposit(context,minimaldeposit);
            String status = jsonObj.getString("status");
            String nama_merc = jsonObj.getString("nama_merchant");
            String alamat_merc = jsonObj.getString("alamat_merchant");
            String telepon_merc = jsonObj.getString("phone_merchant");
            String email_merc = jsonObj.getString("email_merchant");
            String web_merc = jsonObj.getString("web_merchant");



            SessionPrefs.setSaldo(context,saldo);
            SessionPrefs.setPoin(context,poin);
            SessionPrefs.setCashback(context,cashback);
            SessionPrefs.setNamaUser(context,nama);
            SessionPrefs.setEmailUser(context,email_user);
            // Parsing and turning back into text normalises the stored value: "007" is saved as
            // "7", while "" or " 7" throws and ends the method.
            int countDownline = Integer.parseInt(jsonObj.getString("jdownline"));
            int countVoucher = Integer.parseInt(jsonObj.getString("jvoucher"));
            SessionPrefs.setCountDownline(context,countDownline+"");
            SessionPrefs.setCountVoucher(context,countVoucher+"");
            SessionPrefs.setNamaMerchant(context, nama_merc);
            SessionPrefs.setAlamatMerchant(context, alamat_merc);
            SessionPrefs.setPhoneMerchant(context, telepon_merc);
            SessionPrefs.setEmailMerchant(context, email_merc);
            SessionPrefs.setWebMerchant(context, web_merc);
            String databank = jsonObj.getString("databank");
            // Only the exact value "kosong" opens the bank dialog, and it opens before the relogin
            // and status checks.
            if(databank.equals("kosong")){
               new BankDialog(context).showDialog();
            }

            // A relogin value of "ok" clears the stored session, restarts at SplashActivity with
            // the back stack cleared and logs out of Account Kit. The method does not return
            // afterwards, so the status check and badge updates below still run.
            if (reLoginStatus.equals("ok")) {
                new MessageHelper(context).showToast("Session expired, aplikasi Anda di gunakan oleh perangkat yang berbeda.");
                SessionPrefs.resetSession(context);
                Intent imain = new Intent(Intent.ACTION_MAIN);
                context.startActivity( new Intent(context,SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                com.facebook.accountkit.AccountKit.logOut();
            }
            // Checked separately from relogin: any status other than exactly "active" does the
            // same reset, so a reply meeting both conditions starts SplashActivity twice.
            if (!status.equals("active")) {
                new MessageHelper(context).showToast("Status member Anda NONAKTIF!.");
                SessionPrefs.resetSession(context);
                Intent imain = new Intent(Intent.ACTION_MAIN);
                context.startActivity( new Intent(context,SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                com.facebook.accountkit.AccountKit.logOut();

            }
            // All four counts are parsed before any badge changes, so one bad value leaves every
            // badge as it was.
            int countPulsa = Integer.parseInt(jsonObj.getString("countBelanjaPendingPulsa"));
            int countPpob = Integer.parseInt(jsonObj.getString("countBelanjaPendingPpob"));
            int countProduk = Integer.parseInt(jsonObj.getString("countBelanjaPendingProduk"));
            int countMessage = Integer.parseInt(jsonObj.getString("countMessage"));


            // Counts above zero show the number and save it. Zero or a negative value hides the
            // badge and stores "0", so a count of -2 is saved as "0".
            if (countMessage > 0) {
                messageBadgeCount.setText(countMessage+"");
                messageBadgeCount.setVisibility(View.VISIBLE);
                SessionPrefs.setCountChat(context,countMessage+"");
            } else {
                messageBadgeCount.setVisibility(View.GONE);
                SessionPrefs.setCountChat(context,"0");
            }

            if (countProduk > 0) {
                produkBadgeCount.setText(countProduk+"");
                produkBadgeCount.setVisibility(View.VISIBLE);
                SessionPrefs.setCountBelanjaPendingProduk(context,countProduk+"");
            } else {
                produkBadgeCount.setVisibility(View.GONE);
                SessionPrefs.setCountBelanjaPendingProduk(context,"0");
            }
            if (countPulsa > 0) {
                pulsaBadgeCount.setText(countPulsa+"");
                pulsaBadgeCount.setVisibility(View.VISIBLE);
                SessionPrefs.setCountBelanjaPendingPulsa(context,countPulsa+"");
            } else {
                pulsaBadgeCount.setVisibility(View.GONE);
                SessionPrefs.setCountBelanjaPendingPulsa(context,"0");
            }
            if (countPpob > 0) {
                ppobBadgeCount.setText(countPpob+"");
                ppobBadgeCount.setVisibility(View.VISIBLE);
                SessionPrefs.setCountBelanjaPendingPpob(context,countPpob+"");
            } else {
                ppobBadgeCount.setVisibility(View.GONE);
                SessionPrefs.setCountBelanjaPendingPpob(context,"0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


}
