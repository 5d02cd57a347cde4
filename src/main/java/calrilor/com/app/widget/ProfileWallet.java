package calrilor.com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import calrilor.com.app.FormEditProfile;
import calrilor.com.app.FormTarikDepositPpob;
import calrilor.com.app.R;
import calrilor.com.app.TabsOrderProduk;
import calrilor.com.app.inbox.CounterTask;
import calrilor.com.app.utils.DateFormatter;
import calrilor.com.app.utils.SessionPrefs;
import customfonts.MyTextView;

/**
 * The member's profile and wallet screen: name, photo, saldo and poin from the session, with one
 * entry each to the screens of the member's own account: edit profile, the product order status
 * tabs and withdraw. TabsOrderProduk's up arrow comes back here (extra "goprofile") when it was
 * opened from here.
 */
public class ProfileWallet extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ImageView fotoView;
    private TextView namaText, saldoText, poinText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_wallet);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Profil");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DateFormatter.setupWindow(this);

        fotoView = findViewById(R.id.foto);
        namaText = findViewById(R.id.nama);
        saldoText = findViewById(R.id.saldo);
        poinText = findViewById(R.id.poin);

        findViewById(R.id.menu_edit_profile).setOnClickListener(this);
        findViewById(R.id.menu_status_order).setOnClickListener(this);
        findViewById(R.id.menu_tarik_deposit).setOnClickListener(this);
    }

    /**
     * Shows the session's values each time the screen comes back, so a new photo or name appears,
     * then the server's current saldo, poin and name from home's CounterTask (cek_saldo.php).
     */
    @Override
    protected void onResume() {
        super.onResume();
        namaText.setText(SessionPrefs.getNamaUser(context));
        saldoText.setText(SessionPrefs.getSaldo(context));
        poinText.setText(SessionPrefs.getPoin(context));
        String foto = SessionPrefs.getFotoProfile(context);
        if (!foto.isEmpty()) {
            DateFormatter.loadImage(context, fotoView, foto);
        }
        new CounterTask(context, saldoText, poinText, new TextView(context), new MyTextView(context), new MyTextView(context), new MyTextView(context), new MyTextView(context)) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                namaText.setText(SessionPrefs.getNamaUser(context));
            }
        }.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_edit_profile) {
            startActivity(new Intent(context, FormEditProfile.class));
        } else if (id == R.id.menu_status_order) {
            startActivity(new Intent(context, TabsOrderProduk.class)
                    .putExtra("froms", "profile")
                    .putExtra("status", "0"));
        } else if (id == R.id.menu_tarik_deposit) {
            startActivity(new Intent(context, FormTarikDepositPpob.class));
        }
    }
}
