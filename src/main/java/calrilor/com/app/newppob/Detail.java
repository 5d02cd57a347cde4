/*
 * Shows the details of one transaction and adapts the screen to its status. onCreate binds the
 * views and decides which rows and cards show from the payment method, the product type and the
 * status text. It then passes the views to a DetailLoadTask and loads the bank logo. onRefresh
 * runs the same load again and rechecks the options menu; it is called by the swipe gesture, by
 * the broadcast receiver and from onPause. The receiver is registered in onResume and unregistered
 * in onPause. Back and up navigation branch on a session-activity value stored in SessionPrefs.
 */
package calrilor.com.app.newppob;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mehdi.sakout.fancybuttons.FancyButton;

import calrilor.com.app.MainActivity;
import calrilor.com.app.PrintBt;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.inbox.CancelPaymentTask;
import calrilor.com.app.inbox.DetailLoadTask;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class Detail extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private SessionState sessionState;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private FancyButton cancelButton, helpButton, repeatOrderButton;
    private CardView repeatOrderCard, paymentCard, helpCard;
    private Context context;
    public ImageView productLogo, bankLogo;
    private TextView statusHtmlText, productNameText, amountText, orderIdText, orderDateText, destinationPhoneText, customerIdText, customerPhoneText, tokenText, paymentTypeText, quantityText, feeText, uniqueCodeText, adminFeeText, totalText, noteText, deadlineText, statusText;
    private LinearLayout feeLayout, adminFeeLayout, customerIdLayout, tokenLayout, destinationPhoneLayout, customerPhoneLayout, uniqueCodeLayout;
    private FloatingActionButton printFab;
    /**
     * Status text read from the status view. Comparing it with "Cancelled", "Confirmed" and
     * "Failed" decides whether the screen switches to its finished layout.
     */
    private String statusValue;

    /**
     * The receiver reads the "message" extra, which must be present and non-empty because the
     * first character is taken with charAt(0).
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // the first character of the message tells its kind
            String messageKind = "" + intent.getExtras().getString("message").charAt(0);
            // Everything after the first character is the body.
            String messageBody = intent.getExtras().getString("message").substring(1);

            // Kinds "p" and "j" both trigger a full reload, and any other kind is ignored.
            // Exceptions from the reload are logged, so onReceive itself does not throw.
            if (messageKind.contains("p")) {

                try {
                    onRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (messageKind.contains("j")) {

                try {
                    onRefresh();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };

    @SuppressLint("RestrictedApi")
    @Override
    public void onRefresh() {


        // The status is captured before the load task is started, so the checks below use the
        // status text shown before this refresh.
        statusValue = statusText.getText().toString();

        productLogo = findViewById(R.id.logoProduk);
        // Reruns the same load as onCreate, with the same views in the same order, so every field
        // on the screen is refilled.
        new DetailLoadTask(context, productLogo, printFab, tokenLayout, cancelButton, repeatOrderCard, paymentCard, helpCard, repeatOrderButton, statusText, statusHtmlText, productNameText, amountText, orderIdText, orderDateText, destinationPhoneText, customerIdText, customerPhoneText, tokenText, paymentTypeText, quantityText, uniqueCodeText, adminFeeText, totalText, noteText, deadlineText, feeText).execute();
        bankLogo = findViewById(R.id.logoBank);
        // The bank logo URL is built from the configured base URL, "logobank/", and the payment
        // method lowercased with spaces turned into underscores. For example, "Bank Transfer"
        // becomes "logobank/bank_transfer.png".
        DateFormatter.loadImage(context, bankLogo, SessionPrefs.getVpnUrl(context) + "logobank/" + sessionState.getPaymentMethod().toLowerCase().replace(" ", "_") + ".png");

        // The spinner is stopped right after the load is started, without waiting for the load to
        // finish.
        swipeRefreshLayout.setRefreshing(false);

        // A finished status hides cancel, payment, repeat and print, and shows the repeat card and
        // help card instead.
        if (statusValue.equals("Cancelled") || statusValue.equals("Confirmed") || statusValue.equals("Failed")) {
            cancelButton.setVisibility(View.GONE);
            repeatOrderCard.setVisibility(View.VISIBLE);
            paymentCard.setVisibility(View.GONE);
            helpCard.setVisibility(View.VISIBLE);
            repeatOrderButton.setVisibility(View.GONE);
            printFab.setVisibility(View.GONE);
        }

        // Makes onCreateOptionsMenu run again so the menu follows the current status.
        invalidateOptionsMenu();

    }


    @Override
    public boolean onSupportNavigateUp() {
        // The literal is compared first, so a null stored value simply counts as "not from the
        // list". In that case the app goes to MainActivity with everything above it cleared.
        // Otherwise the marker is cleared and a normal back is done.
        if (!"DataTransaksi".equals(SessionPrefs.getSessionActivity(context))) {
            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
        }
        else {
            SessionPrefs.setSessionActivity(context, "");
            super.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Uses the same rule as onSupportNavigateUp, so the system back key and the toolbar arrow
        // lead to the same place.
        if (!"DataTransaksi".equals(SessionPrefs.getSessionActivity(context))) {
            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
        }
        else {
            SessionPrefs.setSessionActivity(context, "");
            super.onBackPressed();
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_help:

                break;

            case R.id.btn_batal:
                // Cancelling asks for confirmation first. "YA" starts the cancel task, and "TIDAK"
                // has no listener, so it only closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Anda yakin akan membatalkan transaksi ini?");
                alertDialog.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context and SessionState are fetched again before passing the views
                        // that the cancel task may change.
                        context = Detail.this;
                        sessionState = SessionState.getInstance(context);
                        new CancelPaymentTask(context, statusText, repeatOrderCard, helpButton, repeatOrderButton, cancelButton, paymentCard, helpCard).execute();
                    }
                });
                alertDialog.setNegativeButton("TIDAK", null);
                alertDialog.show();
                break;

            case R.id.btn_repeat_order:

                // Repeating an order goes back to MainActivity with the stack above it cleared and
                // an "activity" extra.
                startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity", true));
                break;


            case R.id.printfloatbutton:

                // The print button opens PrintBt with a "print" extra.
                startActivity(new Intent(context, PrintBt.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("print", true));
                break;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Context context = this;
        // The local context shadows the field for the rest of onCreate. Both point to this
        // activity.
        this.context = context;
        this.sessionState = SessionState.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Detail Pembelian");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        // the toolbar carries the options menu (pay) and the up arrow handled below
        setSupportActionBar(toolbar);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // A pull on the swipe container calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        statusHtmlText = findViewById(R.id.statushtml);
        statusValue = statusHtmlText.getText().toString();

        statusText = findViewById(R.id.status);


        // This overwrites the value read from statusHtmlText, so the checks below use the plain
        // status view's layout text.
        statusValue = statusText.getText().toString();
        printFab = findViewById(R.id.printfloatbutton);
        productNameText = findViewById(R.id.nama_produk);
        amountText = findViewById(R.id.nominal_produk);
        orderIdText = findViewById(R.id.id_order);
        orderDateText = findViewById(R.id.tanggal_order);
        paymentTypeText = findViewById(R.id.jenis_pembayaran);
        quantityText = findViewById(R.id.jumlah);
        feeText = findViewById(R.id.fee);
        uniqueCodeLayout = findViewById(R.id.layout_kode_unik);
        adminFeeLayout = findViewById(R.id.layout_biaya_admin);
        feeLayout = findViewById(R.id.layout_biaya_fee);
        destinationPhoneLayout = findViewById(R.id.layout_nomor_hp_tujuan);
        customerIdLayout = findViewById(R.id.layout_nomor_id_pelanggan);
        customerPhoneLayout = findViewById(R.id.layout_nomor_hp_pelanggan);
        tokenLayout = findViewById(R.id.layout_token);
        destinationPhoneText = findViewById(R.id.nomor_hp_tujuan);
        customerIdText = findViewById(R.id.nomor_id_pelanggan);
        customerPhoneText = findViewById(R.id.nomor_hp_pelanggan);
        tokenText = findViewById(R.id.txt_token);

        // Every number and token row starts hidden, and the product-type blocks below reveal only
        // the rows that type uses.
        destinationPhoneLayout.setVisibility(View.GONE);
        customerIdLayout.setVisibility(View.GONE);
        customerPhoneLayout.setVisibility(View.GONE);
        tokenLayout.setVisibility(View.GONE);

        printFab.setVisibility(View.GONE);

        printFab.setOnClickListener(this);

        uniqueCodeText = findViewById(R.id.kode_unik);

        adminFeeText = findViewById(R.id.biaya_admin);
        totalText = findViewById(R.id.total);
        noteText = findViewById(R.id.keterangan);
        deadlineText = findViewById(R.id.batas_waktu);
        cancelButton = findViewById(R.id.btn_batal);

        paymentCard = findViewById(R.id.card_payment);
        helpCard = findViewById(R.id.box_card_help);
        repeatOrderCard = findViewById(R.id.card_repeat_order);
        cancelButton.setVisibility(View.GONE);

        helpButton = findViewById(R.id.btn_help);
        helpButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.btn_batal);
        cancelButton.setOnClickListener(this);

        repeatOrderButton = findViewById(R.id.btn_repeat_order);
        repeatOrderButton.setOnClickListener(this);

        // The blocks below run in order, and a later block can undo an earlier one. For example,
        // with product type "3" and status "Failed", the status block shows helpCard, then the
        // type "3" block hides it again.
        if (sessionState.getPaymentMethod().equals("Wallet")) {
            uniqueCodeLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            repeatOrderCard.setVisibility(View.VISIBLE);
            paymentCard.setVisibility(View.GONE);
        }

        if (statusValue.equals("Cancelled") || statusValue.equals("Confirmed") || statusValue.equals("Failed")) {
            cancelButton.setVisibility(View.GONE);
            repeatOrderCard.setVisibility(View.VISIBLE);
            paymentCard.setVisibility(View.GONE);
            helpCard.setVisibility(View.VISIBLE);
            repeatOrderButton.setVisibility(View.GONE);
        }

        // Type "1" shows only the destination phone row and hides the help card and payment card.
        if (sessionState.getProductTypeId().equals("1")) {
            destinationPhoneLayout.setVisibility(View.VISIBLE);
            customerIdLayout.setVisibility(View.GONE);
            customerPhoneLayout.setVisibility(View.GONE);

            helpCard.setVisibility(View.GONE);
            paymentCard.setVisibility(View.GONE);
        }

        // Type "4" hides every number, unique code and token row.
        if (sessionState.getProductTypeId().equals("4")) {
            destinationPhoneLayout.setVisibility(View.GONE);
            customerIdLayout.setVisibility(View.GONE);
            customerPhoneLayout.setVisibility(View.GONE);
            uniqueCodeLayout.setVisibility(View.GONE);
            tokenLayout.setVisibility(View.GONE);
        }

        // Type "2" shows the customer ID row and customer phone row instead of the destination
        // phone.
        if (sessionState.getProductTypeId().equals("2")) {
            destinationPhoneLayout.setVisibility(View.GONE);
            customerIdLayout.setVisibility(View.VISIBLE);
            customerPhoneLayout.setVisibility(View.VISIBLE);
        }

        // Type "3" swaps the fee row for the admin fee row and hides help, payment and cancel.
        if (sessionState.getProductTypeId().equals("3")) {
            adminFeeLayout.setVisibility(View.VISIBLE);
            feeLayout.setVisibility(View.GONE);

            helpCard.setVisibility(View.GONE);
            paymentCard.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        productLogo = findViewById(R.id.logoProduk);
        // Starts the first load with every bound view; onRefresh repeats this exact call.
        new DetailLoadTask(context, productLogo, printFab, tokenLayout, cancelButton, repeatOrderCard, paymentCard, helpCard, repeatOrderButton, statusText, statusHtmlText, productNameText, amountText, orderIdText, orderDateText, destinationPhoneText, customerIdText, customerPhoneText, tokenText, paymentTypeText, quantityText, uniqueCodeText, adminFeeText, totalText, noteText, deadlineText, feeText).execute();
        bankLogo = findViewById(R.id.logoBank);
        DateFormatter.loadImage(context, bankLogo, SessionPrefs.getVpnUrl(context) + "logobank/" + sessionState.getPaymentMethod().toLowerCase().replace(" ", "_") + ".png");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        sessionState = SessionState.getInstance(context);

        // Only the non-wallet branch can inflate a menu. For a wallet payment no item is added,
        // whatever the status.
        if (sessionState.getPaymentMethod().equals("Wallet")) {
            if (!sessionState.getOrderStatus().equals("Cancelled") && !sessionState.getOrderStatus().equals("Confirmed")) {
                sessionState.getOrderStatus().equals("Failed");
            }
        }

        else if ((!sessionState.getOrderStatus().equals("Cancelled") && !sessionState.getOrderStatus().equals("Confirmed")) && (!sessionState.getOrderStatus().equals("Failed")) && (sessionState.getProductTypeId().equals("4"))) {
            getMenuInflater().inflate(R.menu.menu_done, menu);
        }

        // Returning true shows the menu, even when nothing was inflated into it.
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // onPause normally runs first and already unregisters the receiver. This second
            // unregister then throws IllegalArgumentException, the catch swallows it silently, and
            // the onRefresh after it is skipped.
            context.unregisterReceiver(receiver);
            onRefresh();
        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        // The toolbar home item closes this screen directly, without the session-activity check
        // used by onSupportNavigateUp.
        if (itemId == android.R.id.home) {
            finish();
        }

        else {
            if (itemId == R.id.printbt) {
                startActivity(new Intent(context, PrintBt.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("print", true));
            } else {
                // Any other item first checks the stored order status. A finished order switches
                // to the finished layout and shows a toast instead of opening payment.
                if (sessionState.getOrderStatus().equals("Cancelled") || sessionState.getOrderStatus().equals("Confirmed") || sessionState.getOrderStatus().equals("Failed")) {
                    cancelButton.setVisibility(View.GONE);
                    repeatOrderCard.setVisibility(View.VISIBLE);
                    paymentCard.setVisibility(View.GONE);
                    helpCard.setVisibility(View.VISIBLE);
                    repeatOrderButton.setVisibility(View.GONE);
                    new MessageHelper(context).showToast("Transksi Anda sedang dalam proses.");
                } else {
                    // An unfinished order opens the Pembayaran screen, except for the one payment
                    // method excluded here, which gets a toast instead.
                    if (!sessionState.getPaymentMethod().equals("Saldo OVO")) {
                        startActivity(new Intent(context, Pembayaran.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("pembayaran", true));
                    } else {
                        new MessageHelper(context).showToast("Mohon MA'AF, Masih tahap pengembangan.");
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // The screen reloads before the receiver is removed. Pushed messages that arrive while the
        // screen is paused are then missed until onResume registers the receiver again.
        onRefresh();
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        // super.onResume is called before registering, so the activity is fully resumed when the
        // first broadcast can arrive.
        super.onResume();
        try {
            // Registered on every resume and unregistered in onPause. A failure is logged
            // and the screen then gets no pushed updates.
            context.registerReceiver(receiver, new IntentFilter("bantenmedia.com.pulsa.DISPLAY_MESSAGE"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
