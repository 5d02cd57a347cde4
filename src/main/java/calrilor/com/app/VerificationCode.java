/*
 * Screen where the user enters an OTP code. onCreate wires the login and back buttons to onClick.
 * submitCode checks for a network connection and a non-empty field, then starts LoginVerifyTask
 * with the code and the progress bar. A failed check only shows a toast. The progress bar is
 * hidden before each attempt, and this class never makes it visible itself.
 */
package calrilor.com.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import calrilor.com.app.inbox.LoginVerifyTask;
import calrilor.com.app.network.AppHelper;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.SessionPrefs;

public class VerificationCode extends AppCompatActivity implements View.OnClickListener {
    private Context activity;
    private ConnectionChecker networkChecker;

    private TextInputEditText otpField;
    private ProgressBar progressBar;
    public VerificationCode() {
    }

    protected void submitCode() {

        try {
            progressBar.setVisibility(View.INVISIBLE);
            if (networkChecker.isConnected()) {

                // Only emptiness is checked, so any non-empty text, including spaces, is sent as
                // the code.
                if (otpField.getText().toString().length() != 0) {
                    String kodeotp = otpField.getText().toString();
                    new LoginVerifyTask(activity, kodeotp, progressBar).execute();

                } else {
                    Toast.makeText(getApplicationContext(), "Lengkapi kode OTP APP!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Cek koneksi internet Anda", Toast.LENGTH_SHORT).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbutton:
                submitCode();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        activity = this;
        try {
            // The returned instance is not kept; the call is made here before the other setup.
            AppHelper.getInstance(this);
            networkChecker = new ConnectionChecker(getApplicationContext());

            // These fields are used by submitCode, so a click only works once this block has run
            // without throwing.
            otpField = findViewById(R.id.kodeotpy);
            progressBar = findViewById(R.id.loginprogress);
            progressBar.setVisibility(View.INVISIBLE);
            View loginButton = findViewById(R.id.loginbutton);
            loginButton.setOnClickListener(this);

            findViewById(R.id.back).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
