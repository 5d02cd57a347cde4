/*
 * Collects a deposit order. Seven payment radio buttons are kept exclusive by hand, each choice is
 * written to SessionState as a text label, and the amount field's text is written to the session
 * as the order quantity. onCreate presets the method to "Wallet" even though its card and button
 * are hidden, clears the receipt text and stores product type "4". Choosing the done menu item
 * starts DepositSubmitTask, which is given only the context.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.rengwuxian.materialedittext.MaterialEditText;

import calrilor.com.app.inbox.DepositSubmitTask;
import calrilor.com.app.utils.SessionState;

public class OrderDeposit extends AppCompatActivity implements View.OnClickListener {

    private SessionState session;
    private Context context;
    protected RadioButton walletButton;
    protected RadioButton bcaButton;
    protected RadioButton bniButton;
    protected RadioButton briButton;
    protected RadioButton bsmButton;
    protected RadioButton mandiriButton;
    private CardView walletCard;
    protected RadioButton atmButton;
    private MaterialEditText nominalEditText;
    private LinearLayout layoutContinue;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Deposit");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Goes back to MainActivity instead of finishing. FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing MainActivity, the transition is not animated, and issplash
        // is passed as true.
        Intent i = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash",true);
        startActivity(i);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Exclusivity is enforced here: all seven buttons are unchecked, then the clicked one is
        // checked.
        walletButton.setChecked(false);
        bcaButton.setChecked(false);
        mandiriButton.setChecked(false);
        bniButton.setChecked(false);
        briButton.setChecked(false);
        bsmButton.setChecked(false);
        atmButton.setChecked(false);

        // Set the clicked button as checked
        ((RadioButton)view).setChecked(true);

        // Example: tapping the BNI button leaves only it checked and stores "Bank BNI". An id not
        // listed in the switch leaves the stored method unchanged.
        switch(view.getId()) {
            case R.id.wallet:
                session.setPaymentMethod("Wallet");
                break;
            case R.id.bca:
                session.setPaymentMethod("Bank BCA");
                break;
            case R.id.bni:
                session.setPaymentMethod("Bank BNI");
                break;
            case R.id.bri:
                session.setPaymentMethod("Bank BRI");
                break;
            case R.id.bsm:
                session.setPaymentMethod("Bank Mandiri Syariah");
                break;
            case R.id.mandiri:
                session.setPaymentMethod("Bank Mandiri");
                break;
            case R.id.atm:
                session.setPaymentMethod("ATM Bank Transfer");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_deposit);
        context = this;
        session = SessionState.getInstance(OrderDeposit.this);

        walletButton = findViewById(R.id.wallet);
        walletCard = findViewById(R.id.box_wallet);

        // Wallet is hidden, yet it stays checked and stored below, so it is the method kept if no
        // visible button is tapped.
        walletCard.setVisibility(View.GONE);
        walletButton.setVisibility(View.GONE);


        bcaButton = findViewById(R.id.bca);
        bniButton = findViewById(R.id.bni);
        briButton = findViewById(R.id.bri);
        bsmButton = findViewById(R.id.bsm);
        mandiriButton = findViewById(R.id.mandiri);
        atmButton = findViewById(R.id.atm);

        session.setPaymentMethod("Wallet");
        // Each visit starts with an empty receipt text in the session.
        session.setReceiptText("");
        walletButton.setChecked(true);

        bcaButton.setOnClickListener(this);
        bniButton.setOnClickListener(this);
        briButton.setOnClickListener(this);
        bsmButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        mandiriButton.setOnClickListener(this);
        atmButton.setOnClickListener(this);

        layoutContinue = findViewById(R.id.layout_continue);

        nominalEditText = findViewById(R.id.txt_nominal);

        // Every change of the amount text is passed to the session through onDebouncedTextChanged.
        nominalEditText.addTextChangedListener(new DebouncedTextWatcher(1L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setOrderQuantity(s.toString());
            }
        });

        // Stored as product type "4"; OrderVoucher stores "5" instead.
        session.setProductTypeId("4");

        setupToolbar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_done supplies the action that onOptionsItemSelected treats as submit.
        getMenuInflater().inflate(R.menu.menu_done,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }else {
            // Every item other than up starts DepositSubmitTask, and super is still called
            // afterwards.
            new DepositSubmitTask(context).execute();
        }
        return super.onOptionsItemSelected(item);
    }



}
