/*
 * Shows a full-width, non-cancelable form for entering a bank name, account number and account
 * name, and sends it to the server once the user confirms. The save button opens a confirmation
 * alert. Its positive button shows a ProgressDialogHelper spinner, builds a form map from the
 * session credentials plus the three inputs, and enqueues updateDataBank through Retrofit. The
 * callback hides the spinner in every outcome and closes the form only when the server answers
 * with status "ok".
 */
package calrilor.com.app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

import calrilor.com.app.R;
import calrilor.com.app.api.ApiClient;
import calrilor.com.app.api.ApiService;
import calrilor.com.app.api.StatusResponse;
import calrilor.com.app.utils.SessionPrefs;

public class BankDialog {
    private Context context;
    /**
     * A new helper is created on each showDialog call, so each form has its own spinner, and the
     * callbacks below dismiss that one.
     */
    ProgressDialogHelper progressHelper;

    public BankDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        progressHelper = new ProgressDialogHelper(context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event);
        dialog.setCancelable(false);
        // The window attributes are copied here but applied only after show(), at the end, so the
        // form spans the screen width while its height follows the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final EditText norekEditText = dialog.findViewById(R.id.norek);
        final EditText anrekEditText = dialog.findViewById(R.id.anrek);
        final AppCompatSpinner spinner = dialog.findViewById(R.id.bank);
        String[] bankNames = context.getResources().getStringArray(R.array.bank);
        ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<String>(context, R.layout.bank_spinner_item, bankNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.bank_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Preselects the first entry of R.array.bank, so a bank is already chosen and
        // getSelectedItem() has a value when the array is non-empty.
        spinner.setSelection(0);

        ImageButton exitDialog = dialog.findViewById(R.id.bt_close);
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the form without sending anything. Because of setCancelable(false), this
                // button and a successful save are the only ways the form goes away.
                dialog.dismiss();
            }
        });

        Button saveDialog = dialog.findViewById(R.id.bt_save);
        saveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Yakin data bank Anda sudah benar?");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        progressHelper.show();
                        ApiService apiService = ApiClient.getRetrofitClient(context.getString(R.string.base_url)).create(ApiService.class);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("username", SessionPrefs.getLoginUsername(context));
                        data.put("idagen", SessionPrefs.getIdAgen(context));
                        data.put("password", SessionPrefs.getLoginPassword(context));
                        data.put("merchant", SessionPrefs.getMerchant(context));
                        // The bank is sent as the spinner's visible text, not its position. The
                        // map keys must match the field names the endpoint expects.
                        data.put("bank", spinner.getSelectedItem().toString());
                        data.put("norek", norekEditText.getText().toString());
                        data.put("anrek", anrekEditText.getText().toString());

                        apiService.updateDataBank(data).enqueue(new Callback<StatusResponse>() {
                            @Override
                            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                try {
                                    StatusResponse jsonResponse = response.body();
                                    // With the literal first, a null status takes the else branch
                                    // instead of throwing. The check is case-sensitive, so "OK"
                                    // counts as a failure.
                                    if ("ok".equals(jsonResponse.getStatus())){
                                        Toast.makeText(context, "Data bank berhasil di update!", Toast.LENGTH_LONG).show();
                                        progressHelper.dismiss();
                                        dialog.dismiss();
                                    } else {
                                        // On a rejected save, the server's keterangan text is
                                        // shown and the form stays open so the user can correct
                                        // the input.
                                        Toast.makeText(context, response.body().getKeterangan(), Toast.LENGTH_LONG).show();
                                        progressHelper.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressHelper.dismiss();
                                    Toast.makeText(context, "Data bank gagal di update!", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                // Transport or parsing failures land here; the spinner is hidden
                                // and the form stays open.
                                progressHelper.dismiss();
                                Toast.makeText(context, "NetworkCallFailure : " + t, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog here is the alert's own parameter, which shadows the outer
                        // form, so No closes only the confirmation and leaves the form open for
                        // edits.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
}
