/*
 * Sends a withdrawal request for the amount the user types. A debounced watcher copies each
 * non-empty entry into the shared SessionState as the transfer quantity. The button then runs
 * TarikDepositTask, which posts the session credentials and that stored quantity to
 * act_tarik_deposit.php. A reply status of "sukses" clears the field, posts a system notification
 * and shows a toast with the "keterangan" text. Any other status shows that text in a dialog.
 */
package calrilor.com.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class FormTarikDepositPpob extends androidx.appcompat.app.AppCompatActivity {
    private Context context;
    /**
     * The amount reaches TarikDepositTask through this SessionState, not by reading the text
     * field.
     */
    private SessionState walletHelper;
    private MaterialEditText jumlahField;
    private FancyButton cekTagihanButton;

    public FormTarikDepositPpob() {
        new ArrayList<>();
    }

    /**
     * Builds a notification with the default sound whose tap opens MainInbox with CLEAR_TOP.
     * FLAG_ONE_SHOT lets its PendingIntent be sent only once.
     */
    private void showNotification(String text) {
        Intent mainIntent = new Intent(this, MainInbox.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.android_launcher);
        mBuilder.setContentTitle("Info Tarik Deposit");
        mBuilder.setContentText(text);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(soundUri);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setTicker(text);
        mBuilder.setSmallIcon(R.drawable.android_launcher);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The second setPriority call replaces the first, so the notification is built with
        // PRIORITY_MAX.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new withdrawal notice replace the previous one instead of
        // stacking.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Runs one withdrawal post. The field reference is used only to clear the input after a
     * "sukses" reply.
     */
    public class TarikDepositTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String logTag = "TransferDeposit";
        private SessionState walletHelper;
        private String response = "";
        private Context context;
        private AppCompatEditText jumlahField;

        public TarikDepositTask(Context context, MaterialEditText jumlah) {
            this.context = context;

            this.jumlahField = jumlah;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            // The dialog cannot be cancelled, so the user cannot return to the form while the
            // request is in progress.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            context = FormTarikDepositPpob.this;
            walletHelper = SessionState.getInstance(context);

            String strUrl;
            strUrl = context.getString(R.string.base_url) + "act_tarik_deposit.php";

            HashMap param = new HashMap<>();
            getIntent().getExtras();
            param.put("username", SessionPrefs.getLoginUsername(context));
            param.put("idagen", SessionPrefs.getIdAgen(context));
            param.put("password", SessionPrefs.getLoginPassword(context));
            param.put("merchant", SessionPrefs.getMerchant(context));
            // The amount is the last non-empty text stored by the watcher. For example, typing
            // "50000" stores "50000", and deleting it afterwards leaves "50000" stored. The
            // empty-field check in the button listener keeps that old value from being sent.
            param.put("jumlah", walletHelper.getTransferQuantity());
            param.put("act", "post");
            Log.d(logTag, "" + param.keySet());

            try {
                HttpClient client = new HttpClient();
                response = client.post(strUrl, param);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject myobj;
                // A parse error, or a missing "status", "keterangan" or "jumlah_transfer" key,
                // goes to the catch branch, which shows the generic retry dialog.
                myobj = new JSONObject(response);
                String status = myobj.getString("status");
                String keterangan = myobj.getString("keterangan");
                myobj.getString("jumlah_transfer");

                // Only an exact, case-sensitive "sukses" counts as success.
                if (status.equals("sukses")) {
                    progressDialog.dismiss();

                    // The watcher ignores empty text, so the stored quantity keeps the amount just
                    // sent until the user types again.
                    jumlahField.setText("");

                    showNotification(keterangan);
                    MessageHelper mMessage = new MessageHelper(context);
                    mMessage.showToast(keterangan);
                }else{
                    progressDialog.dismiss();

                    MessageHelper mMessage = new MessageHelper(context);
                    mMessage.showNotificationDialog("INFO", keterangan);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                new MessageHelper(context).showNotificationDialog("INFO", "Terjadi kesalahan, silakan coba lagi.");
            }

        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Returns to MainActivity with CLEAR_TOP and no animation, passing issplash=true, instead
        // of simply finishing.
        Intent iHome = new Intent(context, MainActivity.class);
        iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        iHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        iHome.putExtra("issplash", true);
        startActivity(iHome);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_tarik_deposit);
        context = FormTarikDepositPpob.this;
        walletHelper = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tarik Deposit (Withdraw)");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);

        jumlahField = findViewById(R.id.jumlah_tarik_deposit);
        jumlahField.setText("");

        // The stored quantity starts at "0" and changes only once the user types a non-empty
        // amount.
        walletHelper.setTransferQuantity("0");

        jumlahField.addTextChangedListener(new DebouncedTextWatcher(1L) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                if(editable.length() > 0){
                    walletHelper.setTransferQuantity(editable.toString());
                }
            }
        });

        walletHelper.setProductTypeId("101");

        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // show the keyboard for the focused view, if any
        View view = getCurrentFocus();
        // getCurrentFocus can be null this early in onCreate; in that case no keyboard is
        // requested.
        if (view != null)
        {
            inputMethodManager.showSoftInput(view, 0);
        }

        cekTagihanButton=  findViewById(R.id.btn_cek_tagihan);
        cekTagihanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageHelper mMessage;
                // The click checks the visible field rather than the stored quantity, so an empty
                // field never starts a request.
                if(jumlahField.getText().toString().isEmpty()){
                    mMessage = new MessageHelper(context);
                    mMessage.showToast("Tentukan jumlah tarik deposit.");
                }  else {
                    TarikDepositTask mTarikTask = new TarikDepositTask(context, jumlahField);
                    mTarikTask.execute();
                }
            }
        });
        NumberFormat.getCurrencyInstance(new Locale("in", "ID"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back icon only closes this screen, unlike onSupportNavigateUp,
                // which opens MainActivity.
                finish();
            }
        });
    }
}
