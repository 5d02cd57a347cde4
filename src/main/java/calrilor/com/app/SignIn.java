/*
 * Shows the login screen and offers three ways in: a username/password form, an Account Kit phone
 * login and an Account Kit email login. The form path goes through attemptLogin, which checks
 * connectivity and both fields before it hands the credentials to LoginTask. The Account Kit paths
 * open AccountKitActivity under accountKitRequestCode. onActivityResult then fetches the current
 * account and passes its phone number or email, together with the access token, to LoginTask.
 * onCreate wires the click handlers, sets up the fields and starts SignInLogoLoader, which
 * downloads a logo specific to the merchant.
 */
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
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.facebook.accountkit.ui.UIManager;

import customfonts.MyTextView;

import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.io.InputStream;
import java.net.URL;

import calrilor.com.app.inbox.LoginTask;
import calrilor.com.app.mlm.Pendaftaran;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.ActivityNavigator;
import calrilor.com.app.network.AppHelper;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.SessionPrefs;

public class SignIn extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and read by attemptLogin; it stays null if the setup before it throws.
     */
    private ConnectionChecker connectionChecker;
    /**
     * Set to this in onCreate. The click handlers wired earlier in onCreate only run after it
     * returns, so they see it set.
     */
    private Context context;
    private EditText usernameField, passwordField;
    private ProgressBar progressBar;
    private MyTextView daftarLink;

    /**
     * Written on the background thread by SignInLogoLoader.doInBackground and then handed to
     * onPostExecute as its result.
     */
    Bitmap logoBitmap;
    private ImageView logoView;

    private LinearLayout emailLoginLayout, phoneLoginLayout;
    /**
     * Rebuilt every time a login is started, so each Account Kit launch gets a fresh skin.
     */
    UIManager accountKitUiConfig;
    /**
     * Passed to startActivityForResult by both Account Kit launchers and matched in
     * onActivityResult. Phone and email results therefore arrive under the same code.
     */
    public static int accountKitRequestCode = 99;

    public SignIn() {
    }

    /**
     * Builds an email-type Account Kit configuration with response type TOKEN, which is why
     * onActivityResult can read loginResult.getAccessToken() directly.
     */
    public void startEmailLogin() {
        final Intent intent = new Intent(context, AccountKitActivity.class);

        final com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.EMAIL,
                        AccountKitActivity.ResponseType.TOKEN
                );


        final int iconColor = getResources().getColor(R.color.colorAccent);

        // Translucent skin using the accent colour, the bg drawable as background, a white tint
        // and a tint value of 0.0. The phone launcher builds an identical skin.
        accountKitUiConfig = new SkinManager(
                SkinManager.Skin.TRANSLUCENT,
                iconColor,
                R.drawable.bg,
                SkinManager.Tint.WHITE,
                0.0
        );

        configurationBuilder.setUIManager(accountKitUiConfig);

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build()
        );


        // The outcome is delivered to onActivityResult with accountKitRequestCode.
        startActivityForResult(intent, accountKitRequestCode);

    }

    /**
     * Works the same as startEmailLogin but uses the PHONE login type. It also adds a default
     * country and turns on reading of phone state and SMS for the verification flow.
     */
    public void startPhoneLogin() {
        final Intent intent = new Intent(context, AccountKitActivity.class);

        final com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new com.facebook.accountkit.ui.AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN
                );


        final int iconColor = getResources().getColor(R.color.colorAccent);

        accountKitUiConfig = new SkinManager(
                SkinManager.Skin.TRANSLUCENT,
                iconColor,
                R.drawable.bg,
                SkinManager.Tint.WHITE,
                0.0
        );

        configurationBuilder.setUIManager(accountKitUiConfig);
        // The ISO country code "ID" preselects Indonesia in the phone-number entry.
        configurationBuilder.setDefaultCountryCode("ID");
        configurationBuilder.setReadPhoneStateEnabled(true);
        configurationBuilder.setReceiveSMS(true);

        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build()
        );


        startActivityForResult(intent, accountKitRequestCode);
    }

    /**
     * The checks run in a fixed order: connectivity, then an empty username, then an empty
     * password. The first one that fails picks the toast that is shown at the end. For example, a
     * blank username with a filled password shows only the username toast. When every check
     * passes, LoginTask starts with the raw field text.
     */
    protected void attemptLogin() {
        try {
            Toast message;
            // The bar is hidden before validation. The same bar is given to LoginTask.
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
                    // Returning here skips message.show(), because message is not assigned on this
                    // branch.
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
            // The login result is read from the "account_kit_log_in_result" extra.
            final AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

            if (loginResult.getError() != null) {
                new MessageHelper(context).showNotificationDialog("WARNING!", "Gagal masuk, silahkan coba beberapa saat lagi.");
            } else {
                if (loginResult.wasCancelled()) {
                    new MessageHelper(context).showToast("Batal Login.");
                } else {
                    // The token is captured before the asynchronous call so the callback can send
                    // it as the password argument of LoginTask.
                    final String accessToken = loginResult.getAccessToken().getToken();
                    com.facebook.accountkit.AccountKit.getCurrentAccount(new AccountKitCallback<com.facebook.accountkit.Account>() {
                        @Override
                        public void onSuccess(final com.facebook.accountkit.Account account) {
                            account.getId();
                            final PhoneNumber phoneNumber = account.getPhoneNumber();
                            // Account Kit logins send the access token, which the server checks with Account Kit
                            if (phoneNumber != null) {
                                final String phone = phoneNumber.toString();
                                // The formatted phone number stands in as the username. The email
                                // check below is independent, so an account that has both starts
                                // two LoginTasks.
                                new LoginTask(context, phone, accessToken, progressBar).execute();
                            }
                            String email = account.getEmail();
                            if (email != null) {
                                String infoEmail = email.toString();
                                new LoginTask(context, infoEmail, accessToken, progressBar).execute();
                            }
                        }

                        @Override
                        public void onError(com.facebook.accountkit.AccountKitError accountKitError) {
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
                    // Opens Pendaftaran with CLEAR_TOP and a true "transferdeposit" extra.
                    startActivity(new Intent(context, Pendaftaran.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("transferdeposit", true));
            }
        });

        context = this;
        // If any step here throws, the exception is printed and the remaining setup is skipped,
        // which leaves later fields null.
        try {
            AppHelper.getInstance(this);
            connectionChecker = new ConnectionChecker(getApplicationContext());
            usernameField = findViewById(R.id.username);
            passwordField = findViewById(R.id.password);
            progressBar = findViewById(R.id.loginprogress);
            progressBar.setVisibility(View.INVISIBLE);
            findViewById(R.id.loginbutton).setOnClickListener(this);
            logoView = findViewById(R.id.logo);
            final SignInLogoLoader logoLoader = new SignInLogoLoader();
            // The URL is base_url followed by "logo/", the merchant, and "_splash.png". For a
            // merchant "abc", the path ends in "logo/abc_splash.png".
            logoLoader.execute(context.getString(R.string.base_url)+"logo/"+ SessionPrefs.getMerchant(context) + "_splash.png");
            Intent intent = getIntent();
            // The "EXIT" extra defaults to false. When it is true, the user is sent on to
            // SplashActivity.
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

    /**
     * Downloads and decodes the logo off the main thread, then sets it on logoView on the UI
     * thread. If the download or decode fails, the result is null and logoView is left unchanged.
     */
    private class SignInLogoLoader extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // getContent on an image URL returns a stream. The inner finally closes it even
                // when decoding throws.
                InputStream logoStream = (InputStream)new URL(strings[0]).getContent();
                try {
                    logoBitmap = BitmapFactory.decodeStream(logoStream);
                } finally {
                    logoStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the field, which stays null if the very first download fails.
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
