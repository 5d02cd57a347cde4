/*
 * Shows the details of one order and keeps the on-screen controls in step with the order's status.
 * onCreate binds the views and shows or hides rows and cards from three things: the session's
 * payment method, the status text on screen and the product type. It then starts
 * PaymentDetailLoader with those views, plus two logo downloads. onRefresh repeats the loader and
 * logo steps and reapplies the status rules; it runs on swipe, on "p" or "j" broadcasts while
 * resumed, and from onPause and onDestroy. The receiver is registered in onResume and unregistered
 * in onPause, and SessionState and SessionPrefs supply order data and navigation state throughout.
 */
package calrilor.com.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.InputStream;
import java.net.URL;

import mehdi.sakout.fancybuttons.FancyButton;

import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.CancelPaymentTask;
import calrilor.com.app.inbox.PaymentDetailLoader;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class DetailPayment extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView uniqueCodeText;
    private TextView biayaAdminText;
    private TextView feeText;
    private TextView totalText;
    private TextView orderDateText;
    private TextView destinationPhoneText;
    private TextView customerIdText;
    private TextView customerPhoneText;
    private TextView timeLimitText;
    private TextView statusHtmlText;
    private TextView orderIdText;
    private TextView nominalText;
    private TextView tokenText;
    private TextView paymentTypeText;
    private TextView amountText;
    private TextView descriptionText;
    private TextView statusTextView;
    private TextView productNameText;

    /**
     * Snapshot of statusTextView's text, taken in onCreate and onRefresh; onResume reuses the last
     * snapshot instead of reading the view again. Only "Cancelled", "Confirmed", "Completed" and
     * "Failed" change the layout.
     */
    private String statusText;
    /**
     * Looked up just before the logo tasks start; each task's onPostExecute writes into whichever
     * view the field holds when it finishes.
     */
    public ImageView logo, logoBank;
    protected SwipeRefreshLayout swipeContainer;

    /**
     * Registered in onResume and unregistered in onPause, so it only fires while the screen is in
     * the foreground.
     */
    private final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The kind is the first character of the "message" extra; a missing extra or an empty
            // message throws here, outside any try. Kinds containing "p" or "j" both trigger the
            // same refresh, and any other kind is ignored.
            String messageKind = "" + intent.getExtras().getString("message").charAt(0);
            intent.getExtras().getString("message").substring(1);

            if (messageKind.contains("p") || messageKind.contains("p")) {
                try {
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageKind.contains("j") || messageKind.contains("j")) {
                try {
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
    private Context mContext;
    /**
     * Session instance from SessionState.getInstance; it supplies the payment method, product
     * type, product name and order status used by the layout rules, the logo URLs and the menu.
     */
    private calrilor.com.app.utils.SessionState transactionData;
    private LinearLayout biayaAdminLayout;
    private LinearLayout uniqueCodeLayout;
    private LinearLayout feeLayout;
    private LinearLayout destinationPhoneLayout;
    private LinearLayout customerIdLayout;
    private LinearLayout customerPhoneLayout;
    private LinearLayout tokenLayout;
    private Bitmap logoBitmap;
    private FloatingActionButton printbt;
    private FancyButton helpBtn;
    private FancyButton batalBtn;
    private FancyButton belanjaBtn;
    private CardView paymentCard;
    private CardView helpCard;
    private CardView pembelanjaanCard;


    /**
     * Called last in onCreate, after the content view exists; the up arrow it enables is handled
     * by onSupportNavigateUp.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Detail Pemesanan");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onRefresh() {


        // Read before the new loader starts, so the checks below use the status shown at this
        // moment, not the one the loader fetches; an AsyncTask's results reach the main thread
        // only after this method returns.
        statusText = statusTextView.getText().toString();
        // A new loader is built on every call because an AsyncTask instance can execute only once;
        // it receives every view it may fill or toggle.
        AsyncTask<String, String, String> paymentTask = new PaymentDetailLoader(mContext, printbt, tokenLayout, batalBtn, pembelanjaanCard, paymentCard, helpCard, belanjaBtn, statusTextView, statusHtmlText, productNameText, nominalText, orderIdText, orderDateText, destinationPhoneText, customerIdText, customerPhoneText, tokenText, paymentTypeText, amountText, uniqueCodeText, biayaAdminText, totalText, descriptionText, timeLimitText, feeText);
        paymentTask.execute();

        logo = findViewById(R.id.logoProdukY);
        // Product type "6" loads a product photo whose file name comes from SessionPrefs.getFoto.
        // Any other type downloads an operator logo named after the lower-cased product name, e.g.
        // product "ABC" gives base_url + "logooperator/abc.png".
        if (transactionData.getProductTypeId().equals("6")) {
            DateFormatter.loadImage(mContext, logo,
                    mContext.getString(R.string.base_url) + "img_produk/" + SessionPrefs.getFoto(mContext));

        } else {
            OperatorLogoTask logoTask = new OperatorLogoTask();
            logoTask.execute(mContext.getString(R.string.base_url) + "logooperator/" + transactionData.getProductName().toLowerCase() + ".png");
        }
        logoBank = findViewById(R.id.logoBank);
        BankLogoTask logobank = new BankLogoTask();
        // The bank logo name is the payment method lower-cased with spaces turned into
        // underscores, so "Bank ABC" becomes base_url + "logobank/bank_abc.png".
        logobank.execute(mContext.getString(R.string.base_url) + "logobank/" + transactionData.getPaymentMethod().toLowerCase().replace(" ", "_") + ".png");

        // Stops the swipe spinner at once; the loader and logo tasks keep running and finish on
        // their own.
        swipeContainer.setRefreshing(false);
        // All four final statuses give the same layout: the cancel button, payment card,
        // repeat-order button and print button are hidden, and the repeat-order card and help card
        // are shown. Any other status leaves visibility as it was.
        if (statusText.equals("Cancelled")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);
            printbt.setVisibility(GONE);

        } else if (statusText.equals("Confirmed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);
            printbt.setVisibility(GONE);
        } else if (statusText.equals("Completed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);
            printbt.setVisibility(GONE);
        } else if (statusText.equals("Failed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);
            printbt.setVisibility(GONE);
        }

        // Makes the framework call onCreateOptionsMenu again, so the menu follows the session
        // status as it is now.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The constant is the receiver of equals, so a null session activity takes the first
        // branch too. From anywhere but "DataTransaksi", up goes to MainActivity with CLEAR_TOP,
        // which closes screens stacked above a running MainActivity. From "DataTransaksi", the
        // marker is cleared and the screen goes back normally.
        if (!"DataTransaksi".equals(SessionPrefs.getSessionActivity(mContext))) {
            Intent intent = new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("activity", true);
            startActivity(intent);
        } else {
            SessionPrefs.setSessionActivity(mContext, "");
            super.onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Clears the "DataTransaksi" marker so a later screen does not read a stale value; back
        // navigation itself is unchanged.
        if ("DataTransaksi".equals(SessionPrefs.getSessionActivity(mContext)))
            SessionPrefs.setSessionActivity(mContext, "");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.btn_batal:
                // Cancelling takes two steps: the task runs only after the user confirms with
                // "YA", while "TIDAK" has no listener and just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Anda yakin akan membatalkan transaksi ini?");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-reads the context and session before building CancelPaymentTask,
                        // which receives the status view plus the cards and buttons of this
                        // screen.
                        mContext = DetailPayment.this;
                        transactionData = SessionState.getInstance(mContext);
                        CancelPaymentTask cancelTask = new CancelPaymentTask(mContext, statusTextView, pembelanjaanCard, helpBtn, belanjaBtn, batalBtn, paymentCard, helpCard);
                        cancelTask.execute();
                    }
                });
                builder.setNegativeButton("TIDAK", null);
                builder.show();
                break;

            case R.id.btn_repeat_order:
                // Builds the same MainActivity intent as onSupportNavigateUp, with the "activity"
                // extra set to true.
                Intent pembelanjaanIntent = new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("activity", true);
                startActivity(pembelanjaanIntent);
                break;
            case R.id.printfloatbutton:
                // Opens PrintBt with the "print" extra; the printbt menu item in
                // onOptionsItemSelected builds the same intent.
                Intent intent = new Intent(mContext, PrintBt.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("print", true);
                startActivity(intent);
                break;


        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_payment);
        mContext = this;
        // Fetched before any rule below reads the payment method or product type.
        transactionData = SessionState.getInstance(DetailPayment.this);
        swipeContainer = findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);


        statusHtmlText = findViewById(R.id.statushtml);
        statusHtmlText.getText().toString();
        statusTextView = findViewById(R.id.status);
        // The loader has not run yet, so this is whatever text the layout gives the status view;
        // the status rules below act only if it already equals one of the four final words.
        statusText = statusTextView.getText().toString();
        printbt = findViewById(R.id.printfloatbutton);

        productNameText = findViewById(R.id.nama_produk);
        nominalText = findViewById(R.id.nominal_produk);
        orderIdText = findViewById(R.id.id_order);
        orderDateText = findViewById(R.id.tanggal_order);
        paymentTypeText = findViewById(R.id.jenis_pembayaran);
        amountText = findViewById(R.id.jumlah);
        feeText = findViewById(R.id.fee);

        uniqueCodeLayout = findViewById(R.id.layout_kode_unik);
        biayaAdminLayout = findViewById(R.id.layout_biaya_admin);
        feeLayout = findViewById(R.id.layout_biaya_fee);
        destinationPhoneLayout = findViewById(R.id.layout_nomor_hp_tujuan);
        customerIdLayout = findViewById(R.id.layout_nomor_id_pelanggan);
        customerPhoneLayout = findViewById(R.id.layout_nomor_hp_pelanggan);
        tokenLayout = findViewById(R.id.layout_token);
        destinationPhoneText = findViewById(R.id.nomor_hp_tujuan);

        customerIdText = findViewById(R.id.nomor_id_pelanggan);
        customerPhoneText = findViewById(R.id.nomor_hp_pelanggan);
        tokenText = findViewById(R.id.txt_token);

        // These rows and the print button start hidden; the product-type rules below and the
        // loader, which receives them, may show them later.
        destinationPhoneLayout.setVisibility(GONE);
        customerIdLayout.setVisibility(GONE);
        customerPhoneLayout.setVisibility(GONE);
        tokenLayout.setVisibility(GONE);
        printbt.setVisibility(GONE);
        printbt.setOnClickListener(this);

        uniqueCodeText = findViewById(R.id.kode_unik);
        biayaAdminText = findViewById(R.id.biaya_admin);
        totalText = findViewById(R.id.total);
        descriptionText = findViewById(R.id.keterangan);
        timeLimitText = findViewById(R.id.batas_waktu);

        batalBtn = findViewById(R.id.btn_batal);
        paymentCard = findViewById(R.id.card_payment);
        helpCard = findViewById(R.id.box_card_help);
        pembelanjaanCard = findViewById(R.id.card_repeat_order);

        helpBtn = findViewById(R.id.btn_help);
        helpBtn.setOnClickListener(this);

        batalBtn = findViewById(R.id.btn_batal);
        batalBtn.setOnClickListener(this);

        belanjaBtn = findViewById(R.id.btn_repeat_order);
        belanjaBtn.setOnClickListener(this);

        // A "Wallet" payment has no unique-code row, no cancel button and no payment card, and
        // shows the repeat-order card instead.
        if (transactionData.getPaymentMethod().equals("Wallet")) {
            uniqueCodeLayout.setVisibility(GONE);

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
        }

        // Same final-status layout as onRefresh except for the print button, which was already
        // hidden above.
        if (statusText.equals("Cancelled")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);


        } else if (statusText.equals("Confirmed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);


        } else if (statusText.equals("Completed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);


        } else if (statusText.equals("Failed")) {

            batalBtn.setVisibility(GONE);
            pembelanjaanCard.setVisibility(VISIBLE);
            paymentCard.setVisibility(GONE);
            helpCard.setVisibility(VISIBLE);
            belanjaBtn.setVisibility(GONE);


        }


        // The product-type rules run after the status rules and can undo them. With status
        // "Failed" and type "1", the help card is first shown by the Failed branch and then hidden
        // here. Types not listed, such as "6", keep the earlier settings.
        if (transactionData.getProductTypeId().equals("1")) {
            destinationPhoneLayout.setVisibility(VISIBLE);
            customerIdLayout.setVisibility(GONE);
            customerPhoneLayout.setVisibility(GONE);

            helpCard.setVisibility(GONE);
            paymentCard.setVisibility(GONE);

        }
        // Types "4" and "5" hide every identifier row, the unique-code row and the token row.
        if (transactionData.getProductTypeId().equals("4")) {
            destinationPhoneLayout.setVisibility(GONE);
            customerIdLayout.setVisibility(GONE);
            customerPhoneLayout.setVisibility(GONE);
            uniqueCodeLayout.setVisibility(GONE);
            tokenLayout.setVisibility(GONE);

        }
        if (transactionData.getProductTypeId().equals("5")) {
            destinationPhoneLayout.setVisibility(GONE);
            customerIdLayout.setVisibility(GONE);
            customerPhoneLayout.setVisibility(GONE);
            uniqueCodeLayout.setVisibility(GONE);
            tokenLayout.setVisibility(GONE);

        }

        // Type "2" shows the customer id and customer phone rows instead of the destination phone.
        if (transactionData.getProductTypeId().equals("2")) {
            destinationPhoneLayout.setVisibility(GONE);
            customerIdLayout.setVisibility(VISIBLE);
            customerPhoneLayout.setVisibility(VISIBLE);

        }
        // Type "3" shows the admin fee row and hides the fee row. It also removes the help card,
        // payment card and cancel button whatever the status.
        if (transactionData.getProductTypeId().equals("3")) {
            biayaAdminLayout.setVisibility(VISIBLE);
            feeLayout.setVisibility(GONE);
            helpCard.setVisibility(GONE);
            paymentCard.setVisibility(GONE);
            batalBtn.setVisibility(GONE);

        }


        // Started only after the local rules, so the views it receives already carry those
        // visibility settings.
        PaymentDetailLoader paymentTask = new PaymentDetailLoader(mContext, printbt, tokenLayout, batalBtn, pembelanjaanCard, paymentCard, helpCard, belanjaBtn, statusTextView, statusHtmlText, productNameText, nominalText, orderIdText, orderDateText, destinationPhoneText, customerIdText, customerPhoneText, tokenText, paymentTypeText, amountText, uniqueCodeText, biayaAdminText, totalText, descriptionText, timeLimitText, feeText);
        paymentTask.execute();


        // The product image name comes from SessionPrefs.getFoto, as in onRefresh.
        logo = findViewById(R.id.logoProdukY);
        // Same URL rules as onRefresh for the product or operator logo and for the bank logo.
        if (transactionData.getProductTypeId().equals("6")) {
            DateFormatter.loadImage(mContext, logo,
                    mContext.getString(R.string.base_url) + "img_produk/" + SessionPrefs.getFoto(mContext));

        } else {
            OperatorLogoTask logoTask = new OperatorLogoTask();
            logoTask.execute(mContext.getString(R.string.base_url) + "logooperator/" + transactionData.getProductName().toLowerCase() + ".png");
        }
        logoBank = findViewById(R.id.logoBank);
        BankLogoTask logobank = new BankLogoTask();
        logobank.execute(mContext.getString(R.string.base_url) + "logobank/" + transactionData.getPaymentMethod().toLowerCase().replace(" ", "_") + ".png");

        setupToolbar();

    }

    /**
     * Any "Wallet" token leaves the menu empty. So does a session getOrderStatus of Cancelled,
     * Confirmed, Completed or Failed. Otherwise menu_done is inflated only for bank "4", "5" or
     * "6". Returning true shows the menu even when it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Refetched on every call, so after invalidateOptionsMenu the menu reflects the status the
        // session holds now, not the text on screen.
        transactionData = SessionState.getInstance(mContext);
        if (transactionData.getPaymentMethod().equals("Wallet")) {
            if (transactionData.getOrderStatus().equals("Cancelled")) {

            } else if (transactionData.getOrderStatus().equals("Confirmed")) {

            } else if (transactionData.getOrderStatus().equals("Failed")) {

            }

        } else if (transactionData.getOrderStatus().equals("Cancelled")) {

        } else if (transactionData.getOrderStatus().equals("Confirmed")) {

        } else if (transactionData.getOrderStatus().equals("Completed")) {

        } else if (transactionData.getOrderStatus().equals("Failed")) {

        } else if (transactionData.getProductTypeId().equals("4") || transactionData.getProductTypeId().equals("5") || transactionData.getProductTypeId().equals("6")) {
            // The test that reaches this line is on getProductTypeId. So menu_done appears only
            // for product types "4", "5" and "6", with a payment method other than "Wallet" and a
            // session status that is none of the four final words.
            getMenuInflater().inflate(R.menu.menu_done, menu);


        }
        return true;
    }


    @Override
    public void onDestroy() {
        // After onPause the receiver is no longer registered, so unregisterReceiver normally
        // throws IllegalArgumentException here. The empty catch then skips onRefresh and logs
        // nothing.
        try {
            mContext.unregisterReceiver(paymentReceiver);
            onRefresh();
        } catch (Exception e) {

        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.printbt) {
            Intent intent = new Intent(mContext, PrintBt.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("print", true);
            startActivity(intent);
        } else {
            // Any other item, such as one from menu_done, checks the session's order status.
            // Cancelled, Confirmed or Failed reapply the final layout and show a toast. Every
            // other status, "Completed" included, opens PembayaranProdukBelanja with the
            // "pembayaran" extra.
            if (transactionData.getOrderStatus().equals("Cancelled")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);
                MessageHelper msg = new MessageHelper(mContext);
                msg.showToast("Transksi Anda sedang dalam proses.");
            } else if (transactionData.getOrderStatus().equals("Confirmed")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);
                MessageHelper msg = new MessageHelper(mContext);
                msg.showToast("Transksi Anda sedang dalam proses.");
            } else if (transactionData.getOrderStatus().equals("Failed")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);
                MessageHelper msg = new MessageHelper(mContext);
                msg.showToast("Transksi Anda sedang dalam proses.");
            } else {
                Intent intent = new Intent(mContext, PembayaranProdukBelanja.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("pembayaran", true);
                startActivity(intent);
            }
        }
        // Returns super's result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Refreshes before unregistering; an exception from unregistering a receiver that is not
        // registered is only printed.
        onRefresh();
        try {
            mContext.unregisterReceiver(paymentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        // Reapplies the final-status layout from the last statusText snapshot rather than from the
        // view.
        super.onResume();
        try {
            if (statusText.equals("Cancelled")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);

            } else if (statusText.equals("Confirmed")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);

            } else if (statusText.equals("Completed")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);

            } else if (statusText.equals("Failed")) {

                batalBtn.setVisibility(GONE);
                pembelanjaanCard.setVisibility(VISIBLE);
                paymentCard.setVisibility(GONE);
                helpCard.setVisibility(VISIBLE);
                belanjaBtn.setVisibility(GONE);

            }

            // Registered on each resume and unregistered on each pause. It shares the try with the
            // status block, so an exception there would also skip registration.
            mContext.registerReceiver(paymentReceiver, new IntentFilter("bantenmedia.com.pulsa.DISPLAY_MESSAGE"));

        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    /**
     * Downloads one image from the URL passed to execute and shows it in logo; callers create a
     * fresh instance per download.
     */
    private class OperatorLogoTask extends AsyncTask<String, String, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap bitmap = null;
            try {

                // The result of URL.getContent is cast to InputStream. Any exception, whether a
                // failed cast, a network error or a malformed URL, is printed and leaves bitmap
                // null.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    // decodeStream returns null for data it cannot decode; the stream is closed in
                    // finally either way.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                logoBitmap = bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap logoImage) {
            // A null result leaves the view's current image in place.
            if (logoImage != null) {
                logo.setImageBitmap(logoImage);

            }
        }
    }

    /**
     * Same download as OperatorLogoTask, but the result goes into logoBank.
     */
    private class BankLogoTask extends AsyncTask<String, String, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            Bitmap bitmap = null;
            try {

                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                logoBitmap = bitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap logoBankImage) {
            // A failed download leaves the bank logo's current image untouched.
            if (logoBankImage != null) {
                logoBank.setImageBitmap(logoBankImage);

            }
        }
    }


}
