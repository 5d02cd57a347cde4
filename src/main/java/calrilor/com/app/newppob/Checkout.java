/*
 * Shows the summary of a pending purchase, read from the SessionState singleton, and collects the
 * buyer's remaining choices before paying. onCreate fills the labels from SessionState. It then
 * wires listeners that write the favorite flag, the favorite name, the payment method and the
 * contact number back into SessionState as the user changes them. The pay button starts a
 * PaymentTask. Each value this screen collects is written to SessionState when its listener fires,
 * not on the tap.
 */
package calrilor.com.app.newppob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import customfonts.MyEditText;

import calrilor.com.app.DebouncedTextWatcher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.inbox.PaymentTask;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

/**
 * SessionState is shared with the other purchase screens, so the setters called here change what
 * later screens and tasks read.
 */
public class Checkout extends AppCompatActivity implements View.OnClickListener {

    public ImageView productLogo, payButton;
    private TextView productNameText, destinationNumberText, walletLabelText, priceText, walletBalanceText, customerNameText;
    private SessionState sessionState;
    private Context context;
    private Switch favoriteSwitch;
    private MyEditText favoriteNameInput;
    protected RadioButton walletRadio;
    protected RadioButton secondPaymentRadio, thirdPaymentRadio, fourthPaymentRadio, fifthPaymentRadio, sixthPaymentRadio, seventhPaymentRadio;
    private View tokenDivider;
    private EditText customerNumberInput;
    private LinearLayout tokenBoxFirst, tokenBoxSecond;

    private void initExtras() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to MainActivity and clears every activity above it, with an "issplash" extra
        // set to true. Returning true tells the support action bar that the up press was handled.
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("issplash", true));
        return true;
    }

    @Override
    public void onClick(View v) {
        // The seven radios act as one group by hand. All of them are cleared, then only the
        // clicked view is checked, so exactly one stays selected.
        walletRadio.setChecked(false);
        secondPaymentRadio.setChecked(false);
        sixthPaymentRadio.setChecked(false);
        thirdPaymentRadio.setChecked(false);
        fourthPaymentRadio.setChecked(false);
        fifthPaymentRadio.setChecked(false);
        seventhPaymentRadio.setChecked(false);


        int id = v.getId();


        ((RadioButton) v).setChecked(true);


        // Only the wallet radio writes a payment method. A click on any other radio leaves the
        // earlier value, "Wallet" by default, in SessionState.
        if (id == R.id.wallet) {
            sessionState.setPaymentMethod("Wallet");
        }




    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Detail Pembelian");
        toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        setSupportActionBar(toolbar);
        context = this;
        sessionState = SessionState.getInstance(this);
        productNameText = findViewById(R.id.namaProduk);
        // Hyphens in the stored product name become spaces and the nominal is appended. For
        // example, "Data-Pack" with nominal "10000" shows "Data Pack 10000".
        productNameText.setText(sessionState.getProductName().replace("-"," ") + " " + sessionState.getNominal());
        destinationNumberText = findViewById(R.id.nomortujuan);
        productLogo = findViewById(R.id.logoProduk);
        destinationNumberText.setText(sessionState.getDestinationNumber());

        walletLabelText = findViewById(R.id.txt_wallet);
        walletBalanceText = findViewById(R.id.saldoDompet);
        walletBalanceText.setText(SessionPrefs.getSaldo(context));
        priceText = findViewById(R.id.hargaProduk);
        priceText.setText(sessionState.getProductPrice());


        // The logo is loaded only for a non-empty code, and getCode must not return null here.
        if (!sessionState.getCode().isEmpty()) {
            DateFormatter.loadImage(context, productLogo, sessionState.getCode());
        }
        favoriteSwitch = findViewById(R.id.switch1);
        // The favorite flag is reset to "tidak" on every creation, matching the switch's initial
        // off state, so an earlier choice never carries over.
        sessionState.setSaveFavorite("tidak");

        favoriteNameInput = findViewById(R.id.namaFavorite);
        // The favorite name reaches SessionState only through onDebouncedTextChanged of a watcher
        // built with 1200L. The contact field below uses 1L.
        favoriteNameInput.addTextChangedListener(new DebouncedTextWatcher(1200L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                sessionState.setFavoriteName(s.toString());
            }
        });

        favoriteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off also clears the stored name, so text typed while it was
                // on is not kept. Turning it on only reveals the input; the name is stored once
                // the user types.
                if (favoriteSwitch.isChecked()) {
                    sessionState.setSaveFavorite("ya");
                    favoriteNameInput.setVisibility(LinearLayout.VISIBLE);
                } else {
                    sessionState.setSaveFavorite("tidak");
                    sessionState.setFavoriteName("");
                    favoriteNameInput.setVisibility(LinearLayout.GONE);
                }
            }
        });



        walletRadio = findViewById(R.id.wallet);



        payButton = findViewById(R.id.bayar);
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap creates and executes a new PaymentTask with this activity as its
                // context.
                new PaymentTask(context).execute();
            }
        });


        // Wallet is the default method, and its radio is checked to match the value stored in
        // SessionState.
        sessionState.setPaymentMethod("Wallet");
        walletRadio.setChecked(true);

        tokenBoxFirst = findViewById(R.id.box_token_kirim_ke1);
        tokenBoxSecond = findViewById(R.id.box_token_kirim_ke2);
        tokenDivider = findViewById(R.id.garis_pembatas_box_token);
        customerNumberInput = findViewById(R.id.nomor_tujuan);

        if (sessionState.getProductTypeId().equals("3"))
        {
            customerNumberInput.setText(sessionState.getEmail());
        }
        else
        {
            customerNumberInput.setText(SessionPrefs.getPhoneMerchant(context));
        }

        // The stored email is the phone the field shows: for bank "3" the customer phone from the
        // bill form, else the merchant phone. The watcher is attached after setText, so the prefill
        // itself never calls setEmail.
        sessionState.setEmail(customerNumberInput.getText().toString());

        // This watcher is attached after the prefill, so only the user's own edits overwrite the
        // stored email value.
        customerNumberInput.addTextChangedListener(new DebouncedTextWatcher(1L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                sessionState.setEmail(s.toString());
            }
        });

        // Types "2" and "3" show the first token box and the divider. Type "3" also shows the
        // account as the customer name, and type "2" adds the second box. Any other type hides all
        // three. customerNameText is looked up only inside this branch, so it stays null for other
        // types.
        if (sessionState.getProductTypeId().equals("2") || sessionState.getProductTypeId().equals("3"))
        {
            tokenBoxFirst.setVisibility(View.VISIBLE);
            tokenDivider.setVisibility(View.VISIBLE);
            customerNameText = findViewById(R.id.nama_pelanggan);

            if (sessionState.getProductTypeId().equals("3"))
            {
                customerNameText.setText(sessionState.getAccount());
            }

            if (sessionState.getProductTypeId().equals("2"))
            {
                tokenBoxSecond.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            tokenBoxFirst.setVisibility(View.GONE);
            tokenBoxSecond.setVisibility(View.GONE);
            tokenDivider.setVisibility(View.GONE);
        }


        initExtras();
    }

}
