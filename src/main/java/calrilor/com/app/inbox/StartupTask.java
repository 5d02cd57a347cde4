/*
 * Checks for a newer app build. It posts the stored login and merchant fields to get_upgrade.php
 * under the base_url resource, then compares the reply's versi with the installed versionCode.
 * When the server's number is higher, it shows a non-cancelable dialog whose UPDATE button opens
 * linkdownload with an ACTION_VIEW intent. No dialog appears while the request runs, and failures,
 * from network to parsing, are only printed.
 */
package calrilor.com.app.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import org.json.JSONObject;

import calrilor.com.app.R;
import calrilor.com.app.network.HttpClient;
import calrilor.com.app.utils.SessionPrefs;

public class StartupTask extends AsyncTask<String, String, String> {
    private String logTag = "getdriverstatustask";
    /**
     * Filled from the installed package in onPostExecute and holds 0 until then.
     */
    private int versionCode = 0;
    private String response = "";
    private String latestVersion;
    private String downloadLink;
    private String upgradeInfo;

    private Context context;

    public StartupTask(Context i) {
        this.context = i;
    }

    @Override
    protected String doInBackground(String... args) {
        String url = context.getString(R.string.base_url)+"get_upgrade.php";

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("username", SessionPrefs.getLoginUsername(context));
        parameters.put("idagen", SessionPrefs.getIdAgen(context));
        parameters.put("password", SessionPrefs.getLoginPassword(context));
        parameters.put("merchant", SessionPrefs.getMerchant(context));
        parameters.put("merchant_key", SessionPrefs.getMerchantKey(context));
        String payload;
        // the values carry credentials, so only the keys are logged
        Log.d(logTag, parameters.keySet() + "");
        try {
            payload = new HttpClient().post(url, parameters);
            Log.d("response", payload);
            response = payload;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned as "" when the POST throws; parsing it then fails inside onPostExecute's try,
        // so nothing is shown.
        return response;
    }

    @Override
    protected void onPostExecute(String reply) {
        try {
            JSONObject obj = new JSONObject(reply);
            latestVersion = obj.getString("versi");
            upgradeInfo = obj.getString("keterangan");
            downloadLink = obj.getString("linkdownload");

            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup failed, packageInfo is still null here; the resulting
            // exception goes to the outer catch and no upgrade prompt appears.
            String currentVersion = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            // versi must be a plain integer string. For example, versi "12" with versionCode 10
            // shows the prompt, "10" or lower shows nothing, and "1.2" throws and is caught.
            if (Integer.parseInt(latestVersion) > versionCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // setCancelable(false) keeps back presses and outside taps from closing the
                // dialog, so UPDATE, placed in the negative slot, is the way out; it opens the
                // link and then cancels the dialog.
                builder.setTitle(Html.fromHtml("<b>INFO UPGRADE</b><hr>")).setMessage(Html.fromHtml(upgradeInfo + ""))
                        .setCancelable(false).setNegativeButton(" UPDATE ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink));
                        context.startActivity(intent);
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                // The buttons are fetched after show() because AlertDialog creates its button
                // views only when shown; before that, getButton returns null.
                Button buttonbackground = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                buttonbackground.setBackgroundColor(Color.RED);
                buttonbackground.setTextColor(Color.WHITE);
                buttonbackground.setPadding(5, 3, 5, 3);
                buttonbackground.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                buttonbackground = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                buttonbackground.setBackgroundColor(Color.YELLOW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so the check runs without any wait dialog and only surfaces when an upgrade is
     * due.
     */
    @Override
    protected void onPreExecute() {

    }
}
