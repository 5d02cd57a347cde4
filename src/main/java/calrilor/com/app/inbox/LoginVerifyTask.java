/*
 * Completes a login that the server answered with code 5 by sending the entered one-time code
 * together with the uid and password that LoginTask stored for it. The flow mirrors LoginTask:
 * onPreExecute shows a wait dialog, and doInBackground posts to the same login endpoint on a
 * worker thread. onPostExecute then dismisses the dialog and branches on the integer "success"
 * field. Code 1 stores the full session in SessionPrefs and SessionState, opens MainActivity and
 * starts GcmRegisterTask; codes 2 to 4 reset the stored credentials to "0" and show an alert.
 */
package calrilor.com.app.inbox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.fcm.GcmRegisterTask;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.network.MainApplication;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

/**
 * Class LoginVerifyTask {@link AsyncTask} Triggered for verifying a user's login with an OTP code.
 */

public class LoginVerifyTask extends AsyncTask<String, String, String> {

    private SessionState session;

    private String logTag = "loginVerify";
    /**
     * Left empty when the post throws, which makes the JSON parse in onPostExecute fail and the
     * error toast appear.
     */
    private String response = "";

    private ProgressDialog progressDialog;

    private ProgressBar progressBar;
    private Context context;
    /**
     * The code entered by the user, sent as kodeotp_y alongside the stored credentials.
     */
    private String otpCode;

    /**
     * The context is used for resources and prefs on the worker thread and for dialogs, toasts and
     * startActivity on the UI thread.
     */
    public LoginVerifyTask(Context context, String otpCode, ProgressBar progressBar){
        this.context = context;
        this.otpCode = otpCode;
        this.progressBar=progressBar;
    }

    @Override
    protected String doInBackground(String... args) {
        String url = context.getString(R.string.base_url) + MainApplication.checkLoginPage;

        HashMap<String, String> keys = new HashMap<>();
        keys.put("kodeotp_y", otpCode);
        // These are the values LoginTask wrote for code 5; if an earlier failed attempt has reset
        // them, "0" is sent for both.
        keys.put("username", SessionPrefs.getLoginUsername(context));
        keys.put("password", SessionPrefs.getLoginPassword(context));

        // only the parameter names are logged, the values hold the password
        Log.d(logTag, String.valueOf(keys.keySet()));
        try {
            HttpClient client = new HttpClient();
            String json = client.post(url, keys);
            response = json;
            // the reply carries the password and session key, so only its size is logged
            Log.d("response", "length: " + (json == null ? 0 : json.length()));
        }catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            progressDialog.dismiss();
            JSONObject jsonObject = new JSONObject(result);
            // Parsing and the key lookup happen inside the try, so an empty or malformed reply
            // lands in the catch.
            int success = jsonObject.getInt("success");

            if (success == 1) {

                // The login flag is set before any field is read, so a code 1 reply missing one of
                // the later keys leaves the flag set while the rest of the stored session keeps
                // its previous values.
                SessionPrefs.setSessionLogin(context,  "masuk");
                //Get All Field from Server to Session
                String uid = jsonObject.getString("uid");
                String nama = jsonObject.getString("nama");
                String email = jsonObject.getString("email");
                String saldo = jsonObject.getString("saldo");
                String cashback = jsonObject.getString("cashback");
                String phone = jsonObject.getString("phone");
                String idagen = jsonObject.getString("idagen");
                // Unlike LoginTask, both SessionPrefs and SessionState below take this server
                // password and the uid, not the typed values.
                String password = jsonObject.getString("password");

                String marchant = jsonObject.getString("merchant");
                String marchantKey = jsonObject.getString("merchant_key");
                String namaMarchant = jsonObject.getString("nama_merchant");
                String alamatMarchant = jsonObject.getString("alamat_merchant");
                String phoneMarchant = jsonObject.getString("phone_merchant");
                String emailMarchant = jsonObject.getString("email_merchant");
                String web_merchant = jsonObject.getString("web_merchant");


                SessionPrefs.setSessionKey(context, jsonObject.getString("session_key"));
                SessionPrefs.setPaketUser(context, jsonObject.getString("paket"));
                SessionPrefs.setNamaUser(context, nama);
                SessionPrefs.setSaldo(context, saldo);
                SessionPrefs.setCashback(context, cashback);
                SessionPrefs.setPoin(context, jsonObject.getString("poin"));
                SessionPrefs.setPhoneUser(context, phone);
                SessionPrefs.setEmailUser(context, email);
                SessionPrefs.setMerchant(context, marchant);
                SessionPrefs.setMerchantKey(context, marchantKey);
                SessionPrefs.setNamaMerchant(context, namaMarchant);
                SessionPrefs.setAlamatMerchant(context, alamatMarchant);
                SessionPrefs.setPhoneMerchant(context, phoneMarchant);
                SessionPrefs.setEmailMerchant(context, emailMarchant);
                SessionPrefs.setWebMerchant(context, web_merchant);
                // This stored URL becomes the base of PaymentStatusTask's endpoint.
                SessionPrefs.setVpnUrl(context, jsonObject.getString("vpnurl"));

                SessionPrefs.setLoginUsername(context,uid);
                SessionPrefs.setIdAgen(context,idagen);
                SessionPrefs.setLoginPassword(context, password);

                session = SessionState.getInstance(context);
                session.setLoginUsername(uid);
                session.setLoginPassword(password);

                // The intent carries a "loginVerify" extra, where LoginTask sets "login".
                context.startActivity(new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("loginVerify", true));
                new MessageHelper(context).showToast("Login berhasil...");

                // Started only after a verified login and after MainActivity has been requested;
                // it runs as its own AsyncTask, and its outcome is not awaited here.
                new GcmRegisterTask(context).execute();

            } else if (success == 2) {
                // Code 2 also clears the stored uid and password, so another verification attempt
                // sends "0" for both until LoginTask stores them again.
                SessionPrefs.setLoginUsername(context,"0");
                SessionPrefs.setLoginPassword(context,"0");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Kode OTP salah. Atau sudah kadaluarsa.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else if (success == 3) {
                // Codes 3 and 4 follow the same reset-and-alert pattern as in LoginTask. This task
                // has no code 5 branch, so that value and any other unlisted one only close the
                // wait dialog.
                SessionPrefs.setLoginUsername(context, "0");
                SessionPrefs.setLoginPassword(context, "0");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Status Member NONAKTIF.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            } else if (success == 4) {
                SessionPrefs.setLoginUsername(context,"0");
                SessionPrefs.setLoginPassword(context,"0");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Status Member GANDA. Silahkan hubungi Administrator Anda.");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }

        }catch (Exception e){
            e.printStackTrace();
            // Also shown when a key is missing from a code 1 reply, and by then the login flag has
            // already been set.
            new MessageHelper(context).showToast("Login gagal, periksa koneksi Anda dan coba lagi.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before the request starts, so the dialog exists when
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon menunggu..");
        progressDialog.show();
    }
}
