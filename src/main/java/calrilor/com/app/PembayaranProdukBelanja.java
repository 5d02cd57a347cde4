/*
 * Shows the bank-transfer details for a shop order, lets the user copy the account number and
 * amount, and counts down the time left to pay. onCreate wires the views and buttons, then starts
 * two background tasks: LogoLoadTask fetches the bank logo, and ProductPaymentStatusTask receives
 * the detail fields and the remaining-time input. Once text in that input settles, its
 * whole-minute value becomes remainingMillis and startCountdown runs a one-second CountDownTimer
 * that updates timeText and progressBar. When the timer finishes, or the user navigates up, the
 * activity returns to DetailPayment. Confirming the transfer goes through a yes/no dialog before
 * ConfirmPaymentTask runs with the confirm button and status views.
 */
package calrilor.com.app;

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

import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.ConfirmPaymentTask;
import calrilor.com.app.inbox.ProductPaymentStatusTask;
import calrilor.com.app.utils.SessionState;

public class PembayaranProdukBelanja extends AppCompatActivity implements View.OnClickListener {

    private TextView totalText;
    private TextView orderIdText;
    private TextView accountNameText;
    private TextView accountNumberText;
    private TextView deadlineText;
    private TextView unconfirmedText;
    private TextView confirmedText;
    private TextView statusText;
    private EditText remainingTimeInput;
    private SessionState session;
    private FancyButton copyAccountButton;
    private FancyButton copyAmountButton;
    private FancyButton confirmButton;
    private Context context;
    /**
     * Filled by LogoLoadTask on its background thread and returned from doInBackground; a failed
     * download leaves the previous value, which is null until a first download succeeds.
     */
    private Bitmap logoBitmap;
    private TextView timeText;
    /**
     * Whole minutes parsed from remainingTimeInput; remainingMillis is derived from it before each
     * countdown starts.
     */
    private int durationMinutes = 0;
    private long remainingMillis = 0;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    /**
     * Starts as STOPPED; onFinish sets it back to STOPPED, and onCreate checks it before binding
     * the timer views.
     */
    private TimerState state = TimerState.STOPPED;
    public ImageView bankLogo;

    private enum TimerState {
        STARTED, STOPPED;
    }

    /**
     * Converts time in millis to next time format [hh:mm:sec].
     *
     * @param millis Millis time.
     * @return String of time in format [hh:mm:sec].
     */
    private String formatTime(long millis) {
        // Splits the millis into hours plus the leftover minutes and seconds, so 3725000 ms gives
        // 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, shown as "01:02:05". Hours are not capped at
        // 24.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Setups toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Data Pembayaran");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Setups Views.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBarCircle);
        timeText = findViewById(R.id.textViewTime);
    }

    /**
     * Updates progressbar indicator.
     */
    private void updateProgress() {
        // Max and progress both become the remaining seconds, so the bar is drawn full; onTick
        // later lowers only the progress.
        progressBar.setMax((int) (remainingMillis / 1000));
        progressBar.setProgress((int) (remainingMillis / 1000));
    }

    /**
     * Stops timer.
     */
    private void cancelTimer() {
        countDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // The timer exists only after the remaining-time input has produced a number, so it may
        // still be null here.
        if (countDownTimer != null) {
            cancelTimer();
        }
        super.onDestroy();
    }

    /**
     * Goes back to the payment details.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // CLEAR_TOP brings an existing DetailPayment back to the front and drops the activities
        // above it, including this one; the "activity" extra is set to true for the target.
        startActivity(new Intent(context, DetailPayment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
        return true;
    }

    /**
     * Starts the countdown timer.
     */
    public void startCountdown() {
        // The timer runs from the current remainingMillis with a 1000 ms tick, so each tick shows
        // the time left and sets the bar to the remaining whole seconds.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(formatTime(millisUntilFinished));
                progressBar.setProgress((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Runs when the full time has elapsed: it refills the bar, returns to
                // DetailPayment the same way as navigating up, and tells the user the transfer
                // window is over.
                updateProgress();
                startActivity(new Intent(context, DetailPayment.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
                new MessageHelper(context).showToast("Waktu transfer sudah habis.");
                state = TimerState.STOPPED;
            }
        };
        countDownTimer.start();
    }

    /**
     * Asks for the transfer confirmation when the confirm button is clicked.
     */
    @Override
    public void onClick(View v) {
        // Both the help and the confirm buttons use this listener, but only the confirm id has a
        // case, so a help click passes through the switch without any action.
        switch (v.getId()) {
            case R.id.btn_confirm:

                context = this;
                session = SessionState.getInstance(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Anda yakin sudah melakukan transfer?");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        context = PembayaranProdukBelanja.this;
                        session = SessionState.getInstance(context);

                        // ConfirmPaymentTask gets the confirm button and the three status views,
                        // so any updates after the confirmation happen there rather than in this
                        // activity.
                        new ConfirmPaymentTask(context, confirmButton, unconfirmedText, confirmedText,
                                statusText).execute();
                    }
                });

                // A null listener means "TIDAK" just closes the dialog with nothing sent.
                builder.setNegativeButton("TIDAK", null);
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran_produk_belanja);

        context = this;
        session = SessionState.getInstance(this);

        totalText = findViewById(R.id.total);
        orderIdText = findViewById(R.id.id_order);
        accountNameText = findViewById(R.id.nama_rekening);
        accountNumberText = findViewById(R.id.nomor_rekening);
        deadlineText = findViewById(R.id.batas_waktu);
        unconfirmedText = findViewById(R.id.txt_belum_confirm);
        confirmedText = findViewById(R.id.txt_sudah_confirm);
        statusText = findViewById(R.id.status);
        bankLogo = findViewById(R.id.logoBank);

        copyAccountButton = findViewById(R.id.btn_copy_rek);
        copyAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("rekening", accountNumberText.getText().toString());
                clipboard.setPrimaryClip(clip);
                new MessageHelper(context).showToast(accountNumberText.getText().toString());
            }
        });

        copyAmountButton = findViewById(R.id.btn_copy_jumlah);
        copyAmountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies only the number, with commas and the "Rp " prefix removed, so "Rp
                // 150,000" is copied as "150000"; the toast still shows the formatted text.
                ClipData clip = ClipData.newPlainText("total", totalText.getText().toString().replace(",", "").replace("Rp ", ""));
                clipboard.setPrimaryClip(clip);
                new MessageHelper(context).showToast(totalText.getText().toString());
            }
        });

        FancyButton buttonHelp = findViewById(R.id.btn_bantuan);
        buttonHelp.setOnClickListener(this);

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        session.getPaymentMethod().equals("Wallet");

        if (state == TimerState.STARTED) {
            cancelTimer();
        }

        bindViews();
        setupToolbar();

        remainingTimeInput = findViewById(R.id.sisa_waktu);
        // The watcher is given 1000 and reports the text through onDebouncedTextChanged instead of
        // on every keystroke.
        remainingTimeInput.addTextChangedListener(new DebouncedTextWatcher(1000) {
            @Override
            public void onDebouncedTextChanged(Editable editable) {
                try {
                    if (!remainingTimeInput.getText().toString().isEmpty()) {
                        durationMinutes = Integer.parseInt(remainingTimeInput.getText().toString().trim());
                    }
                    // Empty or non-numeric text makes Integer.parseInt throw NumberFormatException,
                    // and then no countdown starts.
                    durationMinutes = Integer.parseInt(remainingTimeInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                // Converts minutes to millis, for example 15 minutes gives 15 × 60 × 1000 = 900000
                // ms.
                remainingMillis = (durationMinutes * 60) * 1000;
                startCountdown();
            }
        });

        // The logo file name is the payment method in lower case with spaces turned into
        // underscores, so "Some Bank" requests "logobank/some_bank.png" under the base URL.
        new LogoLoadTask().execute(context.getString(R.string.base_url) + "logobank/" + session.getPaymentMethod()
                .toLowerCase().replace(" ", "_") + ".png");
        // ProductPaymentStatusTask receives every detail view, including the remaining-time input
        // whose text changes drive the countdown.
        new ProductPaymentStatusTask(context, confirmedText, unconfirmedText, confirmButton, statusText, remainingTimeInput,
                orderIdText, totalText, deadlineText, accountNumberText, accountNameText).execute();
    }

    private class LogoLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Any failure while opening or decoding the stream is printed and swallowed, so the
            // task returns whatever logoBitmap already holds.
            try {
                URL url;
                url = new URL(params[0]);
                InputStream in = (InputStream) url.getContent();
                try {
                    logoBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logoBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The image view keeps its layout image when no bitmap could be loaded.
            if (result != null) {
                bankLogo.setImageBitmap(result);
            }
        }
    }
}
