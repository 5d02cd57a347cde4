/*
 * Lets the user send a deposit transfer to a destination number and posts it to the server from a
 * background task. A debounced watcher saves the typed number to SessionState and starts an
 * AccountLookupTask, while the amount watcher keeps the session amount current. The submit button
 * checks both fields, then TransferDepositTask shows a blocking progress dialog and posts the
 * login data, the number field's text and the session amount. It reports the reply as a toast plus
 * a notification, or as a dialog. A slide-in favorites panel opens DataDownline, whose picked
 * number returns through onActivityResult.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONObject;

import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.AccountLookupTask;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import calrilor.com.app.utils.ViewAnimations;

/**
 * Form for sending a deposit transfer to a destination number. The amount that gets posted comes
 * from the session, which its text watcher fills; it is not read from the field at submit time.
 * The number is read from its field when the transfer is posted.
 */
public class FormTransferDepositPpob extends AppCompatActivity {
    private SessionState session;

    private TextView namapelanggany,saldo_deposit;
    private CardView boxnamay;
    private MaterialEditText txt_norek,jumlah_transfer_deposit;
    private FancyButton btn_cek_tagihan;
    private Context context;

    private View lyt_favorite;
    private View back_drop;
    private ArrayList<Object> listdata = new ArrayList<>();
    /**
     * True while the favorites panel is open; back_drop is visible exactly when this is true, and
     * both start closed.
     */
    private boolean rotateFavorites = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_transfer_deposit);
        context = this;

        session = SessionState.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Transfer Deposit");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);

        namapelanggany = findViewById(R.id.namapelanggany);
        saldo_deposit = findViewById(R.id.saldo_deposit);
        boxnamay = findViewById(R.id.boxnamay);
        jumlah_transfer_deposit = findViewById(R.id.jumlah_transfer_deposit);

        // Field and session amount are both reset before the watcher is attached, so the session
        // starts at "0" for this form.
        jumlah_transfer_deposit.setText("");
        session.setTransferQuantity("0");
        jumlah_transfer_deposit.addTextChangedListener(new DebouncedTextWatcher(1) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                // Empty text is not stored, so erasing the field keeps the last amount in the
                // session; the submit check reads the field itself, so an empty field is never
                // posted.
                if(editable.length()>0){
                    session.setTransferQuantity(editable.toString());
                }
            }
        });

        txt_norek = findViewById(R.id.txt_norek);
        txt_norek.addTextChangedListener(new DebouncedTextWatcher(1100) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                // Each debounced change stores the number and starts a fresh AccountLookupTask
                // with the name label, its card, the balance label and the type "deposit".
                session.setDestinationNumber(editable.toString());
                new AccountLookupTask(context,namapelanggany,boxnamay,saldo_deposit,"deposit").execute();
            }
        });

        // Set after the watchers are attached and before a prefilled number is placed in the field
        // below.
        session.setProductTypeId("99");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.showSoftInput(view, 0);
        }

        back_drop = findViewById(R.id.back_drop);
        FloatingActionButton fav = findViewById(R.id.favorite);
        final ImageView fab_add = findViewById(R.id.fab_add);

        this.lyt_favorite = findViewById(R.id.lyt_favorite);

        // Starts hidden with no animation and the backdrop gone, matching rotateFavorites being
        // false.
        ViewAnimations.hideInstantly(lyt_favorite);
        back_drop.setVisibility(View.GONE);

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                toggleFavorites(vw);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        back_drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The backdrop shows only while the panel is open, so a tap here closes it;
                // fab_add is passed so the add icon rotates back.
                toggleFavorites(fab_add);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view2 = getCurrentFocus();
                if (view2 != null) {
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
            }
        });

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the downline picker with request code 99, then flips the panel state,
                // which closes it if it was open.
                openDataDownline();
                toggleFavorites(fab_add);
            }
        });

        // A NOMOR extra from the launching screen prefills the number field, which its watcher
        // sees as a change like typed input.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String nomor = extras.getString("NOMOR");
            txt_norek.setText(nomor);
        }

        btn_cek_tagihan = findViewById(R.id.btn_cek_tagihan);
        btn_cek_tagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked before the amount, so with both empty only the number
                // message appears; the task starts only when both hold text.
                if (txt_norek.getText().toString().isEmpty()){
                    MessageHelper help = new MessageHelper(context);
                    help.showToast("Isi nomor tujuan transfer.");
                }else{
                    if (jumlah_transfer_deposit.getText().toString().isEmpty()) {
                        MessageHelper help = new MessageHelper(context);
                        help.showToast("Tentukan jumlah transfer.");
                    } else {
                        TransferDepositTask doTask = new TransferDepositTask(context, txt_norek, jumlah_transfer_deposit);
                        doTask.execute();
                    }
                }
            }
        });


        NumberFormat.getCurrencyInstance(new Locale("in", "ID"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity rather than just finishing: CLEAR_TOP closes activities above an
        // existing MainActivity in the task, and issplash is sent as true.
        Intent s = new Intent(context, MainActivity.class);
        s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        s.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        s.putExtra("issplash", true);
        startActivity(s);
        return true;
    }

    private void toggleFavorites(View vw) {
        // Each call flips the state, so the click handlers share one open/closed flag and the icon
        // passed in rotates to match.
        rotateFavorites = !rotateFavorites;
        ViewAnimations.rotateIcon(vw, rotateFavorites);
        if (rotateFavorites) {
            ViewAnimations.slideIn(lyt_favorite);
            back_drop.setVisibility(View.VISIBLE);
        } else {
            ViewAnimations.slideOut(lyt_favorite);
            back_drop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks the result code, not the request code; on 99 or 100 the returned NOMOR replaces
        // the number field's text.
        if (resultCode == 99 || resultCode == 100) {
            String nomor = data.getStringExtra("NOMOR");
            txt_norek.setText(nomor);
        }

    }

    private void openDataDownline(){
        Intent in = new Intent(context, DataDownline.class);
        startActivityForResult(in,99);
    }

    private void showTransferNotification(String stringTeks) {
        Intent intent = new Intent(this, MainInbox.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainInbox through a one-shot pending intent.
        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        notificationBuilder.setContentTitle("Info Transfer Deposit");
        notificationBuilder.setContentText(stringTeks);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(notificationIntent);
        notificationBuilder.setTicker(stringTeks);
        notificationBuilder.setSmallIcon(R.drawable.android_launcher);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // This later call overrides PRIORITY_HIGH, so the notification is posted with
        // PRIORITY_MAX.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 and no tag, so each transfer notification replaces the previous one,
        // including one posted by the voucher form.
        notificationManager.notify(/*notification id*/0, notificationBuilder.build());
    }

    /**
     * Single use, as any AsyncTask: onPreExecute shows the modal dialog, doInBackground posts the
     * transfer off the UI thread, and onPostExecute parses the reply and dismisses the dialog.
     */
    public class TransferDepositTask extends AsyncTask<Void, Void, String> {

        private String TAG = "TransferDeposit";
        /**
         * Stays "" if the post throws; onPostExecute parses this field, which holds the same value
         * as its parameter.
         */
        private String res = "";
        private Context context;
        private AppCompatEditText norek;
        private AppCompatEditText jumlah;
        private SessionState session;
        private ProgressDialog pDialog;

        public TransferDepositTask(Context applicationContext, MaterialEditText norek, MaterialEditText jumlah) {
            super();


            this.context = applicationContext;
            // These casts need MaterialEditText to be an AppCompatEditText, or construction throws
            // ClassCastException.
            this.norek = (AppCompatEditText) norek;
            this.jumlah = (AppCompatEditText) jumlah;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Replaces the constructor's context with the enclosing activity; every later use in
            // this task, including the dialogs in onPostExecute, goes through it.
            session = SessionState.getInstance(context = FormTransferDepositPpob.this);

            String url = context.getString(R.string.base_url)+"act_transfer_deposit.php";
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            getIntent().getExtras();
            postDataParams.put("username", SessionPrefs.getLoginUsername(context));
            postDataParams.put("idagen", SessionPrefs.getIdAgen(context));
            postDataParams.put("password", SessionPrefs.getLoginPassword(context));
            postDataParams.put("merchant", SessionPrefs.getMerchant(context));
            // tujuan is the number field's text at this moment, while jumlah is the last amount
            // the watcher stored rather than the field's text.
            postDataParams.put("tujuan", norek.getText().toString());
            postDataParams.put("jumlah", session.getTransferQuantity());
            postDataParams.put("act", "post");

            // the password is kept out of the log
            HashMap<String, String> loggedParams = new HashMap<String, String>(postDataParams);
            loggedParams.remove("password");
            Log.d(TAG, "" + loggedParams);

            // On any failure res stays "". onPostExecute cannot parse that, so the dialog is
            // dismissed and an error message appears.
            try {
                HttpClient client = new HttpClient();
                res = client.post(url, postDataParams);
                Log.d("response", res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // All four keys must be present, since getString throws when one is missing: a
                // reply such as {"status":"sukses","keterangan":"OK"} lacks nomor and
                // jumlah_transfer and ends in the catch with the failure dialog.
                JSONObject jObj = new JSONObject(res);

                String status  = jObj.getString("status");
                String ket = jObj.getString("keterangan");
                jObj.getString("nomor");
                jObj.getString("jumlah_transfer");

                // Only the exact string "sukses" counts as success; any other status shows
                // keterangan in a dialog and leaves both fields filled.
                if(status.equals("sukses")){

                    pDialog.dismiss();
                    // The amount watcher ignores this empty text, so the session still holds the
                    // posted amount; the number watcher sees the cleared number as a change.
                    jumlah.setText("");
                    norek.setText("");
                    showTransferNotification(ket);

                    MessageHelper dialogSatu = new MessageHelper(context);
                    dialogSatu.showToast(ket);

                }else{

                    pDialog.dismiss();
                    MessageHelper dialogSatu = new MessageHelper(context);
                    dialogSatu.showNotificationDialog("INFO",ket);

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Guarded because an exception thrown after a branch already dismissed the dialog
                // also lands here.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                MessageHelper dialogGagal = new MessageHelper(context);
                dialogGagal.showNotificationDialog("INFO", "Transfer gagal diproses. Periksa koneksi lalu coba lagi.");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close it before onPostExecute dismisses it.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Mohon menunggu..");
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }
}
