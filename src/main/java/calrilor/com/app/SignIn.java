package calrilor.com.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.f1;
import com.facebook.accountkit.ui.j0;
import com.facebook.accountkit.ui.x0;

import customfonts.MyTextView;

import d.b.a.d_2;
import d.b.a.g_2;
import d.b.a.q;

import java.io.InputStream;
import java.net.URL;

import calrilor.com.app.inbox.LoginTask;
import calrilor.com.app.mlm.Pendaftaran;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.ActivityNavigator;
import calrilor.com.app.network.AppHelper;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.SessionPrefs;

public class SignIn extends androidx.appcompat.app.c_2 implements View.OnClickListener {

    private ConnectionChecker connectionChecker;
    private Context context;
    private EditText usernameField, passwordField;
    private ProgressBar progressBar;
    private MyTextView daftarLink;

    Bitmap logoBitmap;
    private ImageView logoView;

    private LinearLayout emailLoginLayout, phoneLoginLayout;
    f1 accountKitUiConfig;
    public static int accountKitRequestCode = 99;

    public SignIn() {
        SessionPrefs.getInstance();
    }

    public void startEmailLogin() {
        final Intent intent = new Intent(context, AccountKitActivity.class);

        final com.facebook.accountkit.ui.b_2.b_3 configurationBuilder =
                new com.facebook.accountkit.ui.b_2.b_3(
                        j0.EMAIL,
                        AccountKitActivity.d_2.TOKEN
                );


        final int iconColor = getResources().getColor(R.color.colorAccent);

        accountKitUiConfig = new x0(
                x0.c_2.TRANSLUCENT,
                iconColor,
                R.drawable.bg,
                x0.d_2.WHITE,
                0.0
        );

        configurationBuilder.a(accountKitUiConfig);

        intent.putExtra(
                AccountKitActivity.v_2,
                configurationBuilder.a()
        );


        startActivityForResult(intent, accountKitRequestCode);

    }

    public void startPhoneLogin() {
        final Intent intent = new Intent(context, AccountKitActivity.class);

        final com.facebook.accountkit.ui.b_2.b_3 configurationBuilder =
                new com.facebook.accountkit.ui.b_2.b_3(
                        j0.PHONE,
                        AccountKitActivity.d_2.TOKEN
                );


        final int iconColor = getResources().getColor(R.color.colorAccent);

        accountKitUiConfig = new x0(
                x0.c_2.TRANSLUCENT,
                iconColor,
                R.drawable.bg,
                x0.d_2.WHITE,
                0.0
        );

        configurationBuilder.a(accountKitUiConfig);
        configurationBuilder.a("ID");
        configurationBuilder.a(true);
        configurationBuilder.b(true);

        intent.putExtra(
                AccountKitActivity.v_2,
                configurationBuilder.a()
        );


        startActivityForResult(intent, accountKitRequestCode);
    }

    protected void attemptLogin() {
        try {
            Toast message;
            progressBar.setVisibility(View.INVISIBLE);
            if (connectionChecker.isConnected() ) {
                if (usernameField.getText().toString().length() ==0 ) {
                    message = Toast.makeText(getApplicationContext(), "Username tidak boleh kosong", Toast.LENGTH_SHORT);
                } else if (passwordField.getText().toString().length() == 0 ) {
                    message = Toast.makeText(getApplicationContext(), "Please Enter password", Toast.LENGTH_SHORT);
                } else {
                    final String username = usernameField.getText().toString();
                    final String password = passwordField.getText().toString();
                    new LoginTask(context, username, password, progressBar).execute();
                    return;
                }

            } else {
                message = Toast.makeText(getApplicationContext(), "Cek koneksi internet Anda", Toast.LENGTH_SHORT);
            }
            message.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == accountKitRequestCode) {
            final g_2 loginResult = data.getParcelableExtra("account_kit_log_in_result");

            if (loginResult.getError() == null) {
                if (loginResult.p()) {
                    new MessageHelper(context).showToast("Batal Login.");
                } else {
                    loginResult.g();
                    d.b.a.c_2.a(new d_2<d.b.a.b_2>() {
                        @Override
                        public void a(final d.b.a.b_2 account) {
                            account.b();
                            final q phoneNumber = account.o();
                            // Account Kit logins are sent to the server with a fixed shared password
                            if (phoneNumber != null) {
                                final String phone = phoneNumber.toString();
                                new LoginTask(context, phone, "ACCOUNTKIT_PASSWORD_PLACEHOLDER", progressBar).execute();
                            }
                            String email = account.a();
                            if (email != null) {
                                String infoEmail = email.toString();
                                new LoginTask(context, infoEmail, "ACCOUNTKIT_PASSWORD_PLACEHOLDER", progressBar).execute();
                            }
                        }

                        @Override
                        public void a(d.b.a.e_2 accountKitError) {
                            new MessageHelper(context).showNotificationDialog("WARNING!", "Gagal masuk, silahkan coba beberapa saat lagi.");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbutton:
                attemptLogin();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_login);
        phoneLoginLayout = findViewById(R.id.login_phone);
        daftarLink = findViewById(R.id.daftar);

        phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startPhoneLogin();
            }
        });

        emailLoginLayout = findViewById(R.id.login_email);

        emailLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startEmailLogin();
            }
        });

        daftarLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                    startActivity(new Intent(context, Pendaftaran.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("transferdeposit", true));
            }
        });

        context = this;
        try {
            AppHelper.getInstance(this);
            connectionChecker = new ConnectionChecker(getApplicationContext());
            usernameField = (EditText) findViewById(R.id.username);
            passwordField = (EditText) findViewById(R.id.password);
            progressBar = (ProgressBar) findViewById(R.id.loginprogress);
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.loginbutton).setOnClickListener(this);
            logoView = findViewById(R.id.logo);
            final SignInLogoLoader logoLoader = new SignInLogoLoader();
            logoLoader.execute(context.getString(R.string.base_url)+"logo/"+ SessionPrefs.getMerchant(context) + "_splash.png");
            Intent intent = getIntent();
            final boolean isExt = intent.getBooleanExtra("EXIT", false);
            if (isExt) {
                ActivityNavigator.openActivity(context, SplashActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        usernameField.setText("");
        passwordField.setText("");
    }

    private class SignInLogoLoader extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                logoBitmap = BitmapFactory.decodeStream((InputStream)new URL(strings[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return logoBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap logoBitmap) {
            if (logoBitmap != null) {
                logoView.setImageBitmap(logoBitmap);
            }
        }
    }
}
