/*
 * Checkout screen for one product: it shows the title and price passed in by DetailProduk and the
 * photo whose file name DetailProduk saved in SessionPrefs. The user picks a stockist and a
 * payment method here. Choices are not returned to a caller; they are written to the shared
 * SessionState as they happen. On creation it sets quantity "0", an empty stockist id, payment
 * "Wallet", an empty order status and product type "6", and the stockist field and radio clicks
 * then overwrite some of these. Tapping the pay area starts OrderProductTask with only the
 * context.
 */
package calrilor.com.app.mlm;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.rengwuxian.materialedittext.MaterialEditText;

import calrilor.com.app.DataStokis;
import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.R;
import calrilor.com.app.inbox.OrderProductTask;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class CheckoutProduk extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private CardView box_wallet;
    private ImageView foto;
    /**
     * The seven payment radios are kept mutually exclusive by onClick itself.
     */
    protected RadioButton walletRadio;
    protected RadioButton bcaRadio;
    protected RadioButton bniRadio;
    protected RadioButton briRadio;
    protected RadioButton bsmRadio;
    protected RadioButton mandiriRadio;
    protected RadioButton atmRadio;
    private TextView judul;
    private TextView harga;

    private SessionState sessionManager;

    private MaterialEditText stokisText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        this.sessionManager = SessionState.getInstance(context);

        setContentView(R.layout.activity_checkout_produk);

        judul = findViewById(R.id.judul);
        harga = findViewById(R.id.harga);
        foto = findViewById(R.id.foto);
        box_wallet = findViewById(R.id.box_wallet);

        // These values are reset on every creation, so anything an earlier checkout left in the
        // session is overwritten.
        sessionManager.setOrderQuantity("0");

        sessionManager.setStokisId("");
        stokisText = findViewById(R.id.stokis);
        // Each debounced edit, whether typed or set from the picker result, copies the field text
        // into the session as the stockist id; an emptied field stores an empty string.
        stokisText.addTextChangedListener(
                new DebouncedTextWatcher(1L) {

                    @Override
                    public void onDebouncedTextChanged(Editable editable) {
                        sessionManager.setStokisId(editable.toString());
                    }
                });

        // Clicking the field opens the stockist picker instead of relying only on typing.
        stokisText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStockistPicker();
            }
        });

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with judul_produk and harga_produk, as DetailProduk does.
        Bundle extra = getIntent().getExtras();

        String judul_produk = extra.getString("judul_produk");
        judul.setText(judul_produk);

        // This holds the text of DetailProduk's poin view and is shown unchanged as the price.
        String harga_produk = extra.getString("harga_produk");
        harga.setText(harga_produk);


        // The file name is the one DetailProduk's detail load saved; if that load failed, whatever
        // name was stored before is used.
        String FotoUrl = context.getString(R.string.base_url) + "img_produk/"+SessionPrefs.getFoto(context);
        DateFormatter.loadImage(context, foto, FotoUrl);

        LinearLayout bayar = findViewById(R.id.bayar);
        bayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OrderProductTask(context).execute();
            }
        });

        setupToolbar();

        walletRadio = findViewById(R.id.wallet);
        bcaRadio = findViewById(R.id.bca);
        bniRadio = findViewById(R.id.bni);
        briRadio = findViewById(R.id.bri);
        bsmRadio = findViewById(R.id.bsm);
        mandiriRadio = findViewById(R.id.mandiri);
        atmRadio = findViewById(R.id.atm);

        // Wallet is the default both in the session and in the checked radio below, so a checkout
        // with no click still has a payment method that matches the screen.
        sessionManager.setPaymentMethod("Wallet");
        sessionManager.setOrderStatus("");

        walletRadio.setChecked(true);
        // All seven radios route their clicks to this activity's onClick.
        bcaRadio.setOnClickListener(CheckoutProduk.this);
        bniRadio.setOnClickListener(CheckoutProduk.this);
        briRadio.setOnClickListener(CheckoutProduk.this);
        bsmRadio.setOnClickListener(CheckoutProduk.this);
        walletRadio.setOnClickListener(CheckoutProduk.this);
        mandiriRadio.setOnClickListener(CheckoutProduk.this);
        atmRadio.setOnClickListener(CheckoutProduk.this);


        sessionManager.setProductTypeId("6");
    }

    private void openStockistPicker() {
        Intent intent = new Intent(context, DataStokis.class);
        // Request code 99; the picked stockist comes back through onActivityResult.
        startActivityForResult(intent, 99);
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle((CharSequence) null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation starts a new DetailProduk without animation instead of finishing this
        // screen, and that screen loads its detail again from the product id in SessionPrefs.
        Intent i = new Intent(this, DetailProduk.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("activity", true);
        startActivity(i);
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch uses resultCode, not requestCode: a result of 99 or 100 carries the chosen
        // stockist in the UID extra, which is put in the field, and the text watcher then stores
        // it in the session. Any other result code, including a cancel, leaves the field
        // unchanged.
        switch (resultCode)
        {
            case 99:
            case 100:
                String nama = data.getStringExtra("UID") ;
                stokisText.setText(nama);

                break;
        }
    }
    @Override
    public void onClick(View v) {

        // Unchecks all seven radios and then checks the clicked one, so exactly one stays
        // selected.
        walletRadio.setChecked(false);
        bcaRadio.setChecked(false);
        mandiriRadio.setChecked(false);
        bniRadio.setChecked(false);
        briRadio.setChecked(false);
        bsmRadio.setChecked(false);
        atmRadio.setChecked(false);

        ((RadioButton) v).setChecked(true);

        // Maps the clicked radio id to the label stored as the payment method; for example,
        // clicking bsm stores "Bank Mandiri Syariah".
        switch(v.getId()) {
            case R.id.wallet:
                sessionManager.setPaymentMethod("Wallet");

                break;

            case R.id.bca:
                sessionManager.setPaymentMethod("Bank BCA");


                break;

            case R.id.mandiri:
                sessionManager.setPaymentMethod("Bank Mandiri");


                break;

            case R.id.bni:
                sessionManager.setPaymentMethod("Bank BNI");


                break;

            case R.id.bri:
                sessionManager.setPaymentMethod("Bank BRI");


                break;

            case R.id.bsm:
                sessionManager.setPaymentMethod("Bank Mandiri Syariah");


                break;

            case R.id.atm:
                sessionManager.setPaymentMethod("ATM Bank Transfer");


                break;
        }

    }
}
