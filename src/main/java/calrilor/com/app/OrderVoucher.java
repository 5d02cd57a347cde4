/*
 * Collects a voucher order. Seven payment radio buttons are kept exclusive by hand, each choice is
 * stored in SessionState, and the product type is "5". A stokis field opens DataStokis for a
 * result and shows the returned UID. Text watchers on that field and on the amount field copy
 * their text into the session. onCreate resets the session's quantity to "0" and stokis id to ""
 * before the watchers are attached, and the done menu item starts OrderVoucherTask with only the
 * context.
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

import calrilor.com.app.inbox.OrderVoucherTask;
import calrilor.com.app.utils.SessionState;

public class OrderVoucher extends AppCompatActivity implements View.OnClickListener {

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
    private MaterialEditText stokisEditText;
    private LinearLayout layoutContinue;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Order Voucher");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Goes back to MainActivity with CLEAR_TOP and no animation, passing issplash as true,
        // rather than just finishing.
        Intent i = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("issplash",true);
        startActivity(i);
        return true;
    }

    private void openStokisPicker(){
        Intent i = new Intent(context, DataStokis.class);
        // Request code 99 is sent, but onActivityResult checks only the result code, not this
        // request code.
        startActivityForResult(i, 99);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 99 and 100 are accepted. For example, a picker finishing with 100 and UID
        // "S12" puts "S12" in the field, while RESULT_CANCELED (0) leaves the field unchanged.
        if (resultCode == 99 || resultCode == 100) {
            String uid = data.getStringExtra("UID");
            // setText passes through the field's text watcher, which is the path by which the
            // picked UID reaches setStokisId.
            stokisEditText.setText(uid);
        }
    }

    @Override
    public void onClick(View view) {
        // All seven buttons are unchecked before the clicked one is checked, which makes the
        // choice exclusive.
        walletButton.setChecked(false);
        bcaButton.setChecked(false);
        mandiriButton.setChecked(false);
        bniButton.setChecked(false);
        briButton.setChecked(false);
        bsmButton.setChecked(false);
        atmButton.setChecked(false);

        // Set the clicked button as checked
        ((RadioButton)view).setChecked(true);

        // Example: tapping BRI stores "Bank BRI". Ids not listed leave the stored method as it
        // was.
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
        setContentView(R.layout.activity_order_voucher);
        context = this;
        session = SessionState.getInstance(OrderVoucher.this);

        walletButton = findViewById(R.id.wallet);
        walletCard = findViewById(R.id.box_wallet);

        // Wallet stays checked and stored even though it is hidden, so it remains the method if no
        // other button is tapped.
        walletCard.setVisibility(View.GONE);
        walletButton.setVisibility(View.GONE);


        bcaButton = findViewById(R.id.bca);
        bniButton = findViewById(R.id.bni);
        briButton = findViewById(R.id.bri);
        bsmButton = findViewById(R.id.bsm);
        mandiriButton = findViewById(R.id.mandiri);
        atmButton = findViewById(R.id.atm);

        session.setPaymentMethod("Wallet");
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
        stokisEditText = findViewById(R.id.stokis);

        // The session values are reset before the watchers are attached, so each visit starts with
        // quantity "0" and no stokis until the fields change.
        session.setOrderQuantity("0");
        session.setStokisId("");

        nominalEditText.addTextChangedListener(new DebouncedTextWatcher(1L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                session.setOrderQuantity(s.toString());
            }
        });

        stokisEditText.addTextChangedListener(new DebouncedTextWatcher(1L) {
            @Override
            public void onDebouncedTextChanged(Editable s) {
                // The stokis field's text is kept in the session through setStokisId.
                session.setStokisId(s.toString());
            }
        });

        // Stored as product type "5"; OrderDeposit stores "4".
        session.setProductTypeId("5");

        setupToolbar();

        // Tapping the field opens the picker, while typing into it updates the session through the
        // watcher above.
        stokisEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderVoucher.this.openStokisPicker();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }else {
            // Every item other than up starts OrderVoucherTask, which receives only the context.
            new OrderVoucherTask(context).execute();
        }
        return super.onOptionsItemSelected(item);
    }

}
