/*
 * Collects a registration form and posts it, together with the signed-in user's stored session
 * values, to the server's daftar.php endpoint, then acts on the JSON reply. onCreate binds the
 * views and sends clicks from both the submit button and the package field to onClick. A click on
 * the package field opens a pick list that writes the chosen label into that field, and a click on
 * submit starts a FormSignUpTask. The task shows a blocking progress dialog, builds and sends the
 * request off the main thread, then parses the reply in onPostExecute, which dismisses that dialog
 * on every path and either returns to MainActivity or shows a warning.
 */
package calrilor.com.app.mlm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.dialog.MessageHelper;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class FormSignUp extends AppCompatActivity implements View.OnClickListener {
    private EditText packageInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private Context context;
    private Button submitButton;
    List<String> packageLabels = new ArrayList<>();

    private AutoCompleteTextView nameInput;
    private AutoCompleteTextView uidInput;
    private AutoCompleteTextView emailInput;
    private AutoCompleteTextView phoneInput;
    /**
     * Read directly by the inner task in doInBackground rather than passed through its
     * constructor, so the task depends on onCreate having assigned it.
     */
    private Spinner provinceSpinner;


    /**
     * Opens a single-choice list with no item pre-selected (-1); tapping item 2, for example,
     * writes packages[2], "TJ-Health", into the tapped view and closes the dialog. The cast holds
     * because onClick calls this only for the package EditText.
     */
    private void showPackageDialog(final View view) {
        final String[] packages = { "TJ-Care", "TJ-Skin", "TJ-Health", "TJ-Max" };

        AlertDialog.Builder builder = new AlertDialog.Builder(FormSignUp.this);
        builder.setTitle("Pilih Varian Produk");
        builder.setSingleChoiceItems(packages, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((EditText) view).setText(packages[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this inflated
        // layout.
        setContentView(R.layout.activity_form_daftar);

        context = this;
        SessionState.getInstance(this);
        provinceSpinner = findViewById(R.id.provinsi);


        nameInput = findViewById(R.id.nama);
        uidInput = findViewById(R.id.uid);
        emailInput = findViewById(R.id.email);
        phoneInput = findViewById(R.id.phone);

        femaleRadio = findViewById(R.id.radio_female);
        maleRadio = findViewById(R.id.radio_male);

        passwordInput = findViewById(R.id.pass1);
        confirmPasswordInput = findViewById(R.id.pass2);

        submitButton = findViewById(R.id.submit);
        // The same listener, this activity, serves both the submit button and the package field,
        // so onClick tells them apart by view id.
        submitButton.setOnClickListener(this);

        packageInput = findViewById(R.id.paket);


        packageInput.setOnClickListener(this);
        // Called last because it looks up the toolbar in the layout set above.
        setupToolbar();
    }


    /**
     * getSupportActionBar() returns the toolbar only after setSupportActionBar has installed it,
     * so the title and Up-arrow calls must follow it.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Form Pendaftaran");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if MainActivity is already in the task
     * the activities above it, this one included, are finished instead of a new copy being
     * stacked. The "activity" extra is set for the receiver. Returning true marks the Up action as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("activity", true);
        startActivity(intent);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // An AsyncTask instance may be executed only once, so each tap builds a new task
                // from the current views.
                FormSignUpTask updateTask = new FormSignUpTask(
                        context,
                        packageInput,
                        nameInput,
                        uidInput,
                        emailInput,
                        phoneInput,
                        passwordInput,
                        confirmPasswordInput,
                        femaleRadio,
                        maleRadio
                );
                updateTask.execute();
                break;
            case R.id.paket:
                showPackageDialog(view);
                break;
        }
    }


    /**
     * Inner (non-static) so it can reach the enclosing activity's provinceSpinner, getIntent() and
     * this-reference. The response field carries the server reply from doInBackground to
     * onPostExecute.
     */
    public class FormSignUpTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        private String TAG = "DataProfile";
        /**
         * Starts empty, so when the request throws, onPostExecute parses "" and lands in its
         * generic failure branch.
         */
        private String response = "";
        private EditText packageInput;
        private EditText passwordInput;
        private EditText confirmPasswordInput;
        private RadioButton femaleRadio;
        private RadioButton maleRadio;
        private Context context;
        private AutoCompleteTextView nameInput;
        private AutoCompleteTextView uidInput;
        private AutoCompleteTextView emailInput;
        private AutoCompleteTextView phoneInput;

        public FormSignUpTask(
                Context context,
                EditText packageInput,
                AutoCompleteTextView nameInput,
                AutoCompleteTextView uidInput,
                AutoCompleteTextView emailInput,
                AutoCompleteTextView phoneInput,
                EditText passwordInput,
                EditText confirmPasswordInput,
                RadioButton femaleRadio,
                RadioButton maleRadio
        ) {
            this.context = context;
            this.packageInput = packageInput;
            this.nameInput = nameInput;
            this.phoneInput = phoneInput;
            this.emailInput = emailInput;
            this.uidInput = uidInput;
            this.femaleRadio = femaleRadio;
            this.maleRadio = maleRadio;
            this.passwordInput = passwordInput;
            this.confirmPasswordInput = confirmPasswordInput;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Overwrites the constructor's context with the enclosing activity, which is the same
            // object when the task is started from onClick.
            context = FormSignUp.this;
            SessionState.getInstance(context);
            // The base_url resource is joined with no separator added, so it must already end with
            // one for the path to form correctly.
            String url = context.getString(R.string.base_url) + "daftar.php";
            Map<String, String> data = new HashMap<String, String>();

            getIntent().getExtras();
            // The first four entries identify the signed-in agent from stored preferences; the
            // rest are read from the form fields at the moment the task runs.
            data.put("username", SessionPrefs.getLoginUsername(context));
            data.put("idagen", SessionPrefs.getIdAgen(context));
            data.put("password", SessionPrefs.getLoginPassword(context));
            data.put("merchant", SessionPrefs.getMerchant(context));
            data.put("paket",packageInput.getText().toString());
            data.put("nama",nameInput.getText().toString());
            data.put("phone",phoneInput.getText().toString());
            data.put("email", emailInput.getText().toString());
            data.put("uid", uidInput.getText().toString());
            data.put("pass1", passwordInput.getText().toString());
            data.put("pass2", confirmPasswordInput.getText().toString());
            // The spinner must hold a selection here: getSelectedItem() returns null when it has
            // no items, and this line sits outside the try block below.
            data.put("provinsi", provinceSpinner.getSelectedItem().toString());
            data.put("act", "register");

            // only the keys are logged, the values hold passwords
            Log.d(TAG, "" + data.keySet());

            // Any exception from the request is printed and swallowed, leaving response at its
            // empty initial value.
            try {
                HttpClient h = new HttpClient();
                response = h.sendRequest(url, data);
                Log.d("response", response);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String keterangan = jsonObject.getString("keterangan");

                if (status.equals("sukses")) {
                    // Each of the three paths dismisses the dialog opened in onPreExecute, since
                    // it is non-cancelable and nothing else closes it.
                    progressDialog.dismiss();
                    // On success the user is returned to MainActivity with CLEAR_TOP and a
                    // "loginVerify" flag, and the server's message is shown as a toast.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("loginVerify", true);
                    context.startActivity(intent);
                    MessageHelper message = new MessageHelper(context);
                    message.showToast(keterangan);
                } else {
                    progressDialog.dismiss();
                    MessageHelper message = new MessageHelper(context);
                    message.showNotificationDialog("WARNING!", keterangan);
                }
            } catch (Exception e) {
                // Reached for parse errors and for the empty reply left by a failed request; shows
                // a fixed retry message instead of server text.
                progressDialog.dismiss();
                e.printStackTrace();
                MessageHelper message = new MessageHelper(context);
                message.showNotificationDialog("WARNING!", "Pendaftaran gagal, silakan coba lagi.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Mohon menunggu..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
