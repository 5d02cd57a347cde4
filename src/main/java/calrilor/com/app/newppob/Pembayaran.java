/*
 * Shows the payment details for a pending transfer order, with a countdown to its transfer
 * deadline. PaymentStatusTask is given the labels, the confirm button and the time field. Numbers
 * typed or set into that field start a CountDownTimer, which drives the circular bar and the time
 * label. When the timer ends, the screen returns to Detail. The copy buttons put the account
 * number and the bare amount on the clipboard. The bank logo is fetched from a path built from the
 * payment method name. Confirming asks first and then runs ConfirmPaymentTask.
 */
package calrilor.com.app.newppob;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.ConfirmPaymentTask;
import calrilor.com.app.inbox.PaymentStatusTask;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class Pembayaran extends  AppCompatActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView timeText;
    private EditText timeInput;
    private CountDownTimer countDownTimer;
    /**
     * Total countdown length in milliseconds, taken from the minutes in timeInput.
     */
    private long remainingMillis;
    private Context context;
    private SessionState appPreferences;
    private TextView totalText,orderIdText,nama_rekening,nomor_rekening,deadlineText,unconfirmedText,confirmedText,statusText;
    private FancyButton copyAccountButton,copyAmountButton,confirmButton;
    private Bitmap logoBitmap;
    public ImageView bankLogo;
    private TimerState timerState;

    /**
     * Starts with no countdown; minutes is set here after its field initializer has already run.
     */
    public Pembayaran() {
        minutes = 0;
        remainingMillis = 0;
        timerState = TimerState.STOPPED;
    }
    private enum TimerState {
        STARTED, STOPPED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        context = Pembayaran.this;
        appPreferences =SessionState.getInstance(this);
        totalText = findViewById(R.id.total);
        orderIdText = findViewById(R.id.id_order);
        nama_rekening = findViewById(R.id.nama_rekening);
        nomor_rekening = findViewById(R.id.nomor_rekening);
        deadlineText =findViewById(R.id.batas_waktu);
        unconfirmedText =findViewById(R.id.txt_belum_confirm);
        confirmedText =findViewById(R.id.txt_sudah_confirm);
        statusText =findViewById(R.id.status);
        bankLogo =findViewById(R.id.logoBank);
        copyAccountButton = findViewById(R.id.btn_copy_rek);
        copyAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("rekening",nomor_rekening.getText().toString());
                clipboard.setPrimaryClip(clip);
                MessageHelper messageHelper = new MessageHelper(context);
                messageHelper.showToast(nomor_rekening.getText().toString());
            }
        });
        copyAmountButton = findViewById(R.id.btn_copy_jumlah);
        copyAmountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Strips thousands separators and the currency prefix, so "Rp 1,250,000" is copied
                // as "1250000".
                ClipData clip = ClipData.newPlainText("total",totalText.getText().toString().replace(",","").replace("Rp ",""));
                clipboard.setPrimaryClip(clip);
                MessageHelper messageHelper = new MessageHelper(context);
                messageHelper.showToast(totalText.getText().toString());
            }
        });

        FancyButton b1 = findViewById(R.id.btn_bantuan);
        b1.setOnClickListener(this);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        appPreferences.getPaymentMethod().equals("Wallet");
        if (timerState == TimerState.STARTED) {
            cancelTimer();
        }
        bindViews();
        setupToolbar();
        timeInput=findViewById(R.id.sisa_waktu);
        // After 1000 ms without changes, the field's number becomes minutes; if the field is
        // empty, the previous minutes value is reused.
        timeInput.addTextChangedListener(new DebouncedTextWatcher(1000) {
            @Override
            public void onDebouncedTextChanged(Editable text) {
                if (!timeInput.getText().toString().isEmpty()) {
                    minutes = Integer.parseInt(timeInput.getText().toString().trim());
                }
                // Minutes to milliseconds, for example 5 minutes gives 300000 ms.
                remainingMillis = (minutes * 60 * 1000);
                startCountdown();
            }
        });


        // The payment method is lowercased with spaces turned into underscores, so "Transfer Bank"
        // requests logobank/transfer_bank.png.
        String server_logo_bank = SessionPrefs.getVpnUrl(context) + "logobank/"+ appPreferences.getPaymentMethod().toLowerCase().replace(" ","_")+".png";
        new BankLogoLoadTask().execute(server_logo_bank);

        new PaymentStatusTask(context, confirmedText, unconfirmedText, confirmButton, statusText,timeInput,orderIdText, totalText, deadlineText,nomor_rekening,nama_rekening).execute();
    }

    /**
     * Splits the milliseconds into hours and leftover minutes and seconds; 3,725,000 ms gives 1 h,
     * 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as "01:02:05".
     */
    private String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Pembayaran");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progressBarCircle);
        timeText = findViewById(R.id.textViewTime);
    }

    private void updateProgress() {
        // Max and progress are both set to the total seconds, so the bar starts full; 300000 ms
        // gives 300 of 300.
        progressBar.setMax((int) (remainingMillis / 1000));
        progressBar.setProgress((int) (remainingMillis / 1000));
    }

    private void cancelTimer() {
        countDownTimer.cancel();
    }

    private int minutes = 0;

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back to Detail with CLEAR_TOP and the activity flag, instead of the default up
        // navigation.
        startActivity(new Intent(context, Detail.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("activity", true));
        return true;
    }
    public void startCountdown() {
        updateProgress();
        // Ticks once per second; each tick lowers the bar to the seconds remaining.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                timeText.setText(formatTime(millisUntilFinished));
                progressBar.setProgress((int) (millisUntilFinished / 1000));
            }

            // When time runs out, the bar is reset to full, Detail is opened the same way as up
            // navigation, and the user is told the transfer time is over.
            public void onFinish() {
                updateProgress();
                 startActivity(new Intent(context, Detail.class)
                         .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                         .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                         .putExtra("activity", true));
                 MessageHelper messageHelper = new MessageHelper(context);
                 messageHelper.showToast("Waktu transfer sudah habis.");
                 timerState = TimerState.STOPPED;

            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // A timer exists only after the first countdown, so the null check covers a screen closed
        // before any time was set.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The help button has no action.
            case R.id.btn_bantuan:
                break;
            case R.id.btn_confirm:
                context = Pembayaran.this;
                appPreferences =SessionState.getInstance(this);
                final AlertDialog.Builder builder = new AlertDialog.Builder(Pembayaran.this);
                builder.setMessage("Anda yakin sudah melakukan transfer?");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        context = Pembayaran.this;
                        appPreferences =SessionState.getInstance(context);
                        // Runs only after the user answers YA; TIDAK has no listener and just
                        // closes the dialog.
                        new ConfirmPaymentTask(context, confirmButton,unconfirmedText, confirmedText, statusText).execute();
                    }
                });
                builder.setNegativeButton("TIDAK", null);
                builder.show();

                break;

        }
    }
    /**
     * Downloads and decodes the bank logo off the main thread.
     */
    private class BankLogoLoadTask extends AsyncTask<String ,String,Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap doInBackground(String... args) {
            try {
                // Treats the URL's content as a byte stream and decodes it as a bitmap; the stream
                // is closed even when decoding fails.
                InputStream in = (InputStream)new URL(args[0]).getContent();
                try {
                    logoBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After any failure this returns logoBitmap unchanged, which is null if no logo was
            // decoded, and onPostExecute then leaves the image view as it is.
            return logoBitmap;
        }

        protected void onPostExecute(Bitmap image) {

            if(image != null){
                bankLogo.setImageBitmap(image);
            }
        }
    }

}
