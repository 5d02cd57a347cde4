/*
 * Shows a server web page titled "Network Tree" inside an embedded WebView. onCreate takes a page
 * name from the "linky" extra or the saved state, builds the URL from base_url and stores it in
 * session prefs. It then POSTs the stored login values plus an MD5 token to that URL.
 * TreeWebViewClient handles every later link: tel: and sms: go to the dialer or messaging app, and
 * links marked with an external prefix open outside the app. Other links load in the same view,
 * and load errors swap the page for a no-connection layout with a retry button. The
 * "pref_webview_loader_list" preference picks the loader shown while pages load.
 */
package calrilor.com.app.mlm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import calrilor.com.app.MainActivity;
import calrilor.com.app.R;
import calrilor.com.app.network.ConnectionChecker;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;

public class WebView extends AppCompatActivity {

    private Context context;
    private SessionState userSession;
    private SharedPreferences prefs;
    private ConnectionChecker connectionDetector;

    private LinearLayout noConnectionLayout;
    private AppCompatButton retryButton;

    private Activity activity;
    public MediaPlayer mediaPlayer;
    public Context appContext;
    public ProgressDialog loadingDialog;
    public String loaderMode;
    public SwipeRefreshLayout swipeRefresh;
    public android.webkit.WebView webView;
    String password;

    /**
     * Hashes the input's bytes in the platform default charset and returns lowercase hex.
     * BigInteger(1, ...) treats the digest as positive, but toString(16) drops leading zeros, so a
     * digest whose first byte is 0x0a yields 31 digits and the loop prepends one '0' to reach 32.
     */
    public static String md5(String input) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        byte[] bytes = input.getBytes();
        digest.update(bytes, 0, bytes.length);
        String md5 = new BigInteger(1, digest.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0"+md5;
        }
        return md5;
    }

    /**
     * Registered under the name "WebAppInterface", so page scripts can call the three annotated
     * methods.
     */
    public class JavascriptBridge {

        Context context;

        JavascriptBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void vibrate(int msec) {
            // Uses the outer appContext rather than the context field; onCreate sets both to this
            // activity.
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(msec);
        }

        @JavascriptInterface
        public void stopSound() {
            // Does nothing when no player is set or it is not playing.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        }

    }

    private class TreeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

            // The loader is shown before the link type is checked, so tel: and sms: links show it
            // too; the reload after each hand-off lets onPageFinished hide it again.
            if (connectionDetector.isConnected()) {
                if (loaderMode.equals("pull")) {
                    swipeRefresh.setRefreshing(true);
                } else if (loaderMode.equals("dialog")) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                } else if (loaderMode.equals("never")) {
                    Log.d("WebView", "No Loader selected");
                }

            }

            // tel: and sms: are handed off only when online; offline they fall through to the
            // final return true and nothing happens.
            if (url != null && url.startsWith("tel:") && connectionDetector.isConnected()) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }
            else if (url != null && url.startsWith("sms:") && connectionDetector.isConnected()) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }
            else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                url = url.replace("file:///android_asset/[external]", "");

                if (connectionDetector.isConnected()) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            else if (connectionDetector.isConnected()) {
                // Loading the URL here and returning true keeps every navigation going through
                // this method.
                view.loadUrl(url);

            }
            // Always true, so the WebView never navigates on its own; offline, ordinary links are
            // simply ignored.
            return true;
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the page with the no-connection layout and stops the pull indicator.
            showNoConnection();
            swipeRefresh.setRefreshing(false);

        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The WebView is made visible again only when the pull indicator was on, which is the
            // state the retry button sets after showNoConnection hid the view.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
                webView.setVisibility(android.webkit.WebView.VISIBLE);
            }

        }
    }

    /**
     * Turns on DOM storage and an application cache kept under this app's private cache directory,
     * with the default cache mode.
     */
    private void configureWebSettings() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCachePath("/data/data/" + getPackageName() + "/cache");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void showNoConnection() {

        // Views are looked up on each call, and setting the click listener again replaces the
        // previous one.
        noConnectionLayout = findViewById(R.id.lyt_no_connection);
        retryButton = findViewById(R.id.bt_retry);
        noConnectionLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(android.webkit.WebView.GONE);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionLayout.setVisibility(View.GONE);
                // A null URL means no page ever loaded (for example, the activity started
                // offline), so recreate() reruns onCreate and its POST; otherwise the current page
                // reloads.
                if (webView.getUrl() == null) {
                    recreate();
                } else {
                    webView.reload();
                }
                // Turning the indicator on makes onPageFinished restore the WebView's visibility.
                swipeRefresh.setRefreshing(true);
            }
        });

    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Network Tree");
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("activity",true));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both appContext and context are this activity, which the ProgressDialog needs as a
        // window context.
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.web_tree);
        setupToolbar();

        activity = WebView.this;
        connectionDetector = new ConnectionChecker(getApplicationContext());

        try {
            context = this;
            userSession = SessionState.getInstance(context);
            // The password from SessionState is posted as the "password" field, separate from the
            // SessionPrefs password sent as "pass".
            password = userSession.getLoginPassword();

            webView = findViewById(R.id.webView);
            swipeRefresh = findViewById(R.id.swipeContainer);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    if (connectionDetector.isConnected()) {
                        webView.reload();
                    } else {
                        showNoConnection();
                        swipeRefresh.setRefreshing(false);
                    }

                }
            });

            // Configure the swipe refresh colors
            swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            WebSettings webSettings = webView.getSettings();
            configureWebSettings();
            // JavaScript is enabled together with adding the bridge, so page scripts can reach
            // WebAppInterface.
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JavascriptBridge(appContext), "WebAppInterface");

            loadingDialog = new ProgressDialog(appContext);
            loadingDialog.setMessage("Please wait Loading...");

            // Defaults to "dialog"; a value other than the three checked shows no loader, just as
            // "never" does.
            loaderMode = prefs.getString("pref_webview_loader_list", "dialog");
            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                loadingDialog.show();
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);

            if (connectionDetector.isConnected()) {

                String link;
                // A fresh start reads the launching extras, and a recreated activity reads the
                // value onSaveInstanceState saved. With no extras, link stays null, and string
                // concatenation then makes the path end in "web/null".
                if (savedInstanceState == null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        link = null;
                    } else {
                        link = extras.getString("linky");
                    }
                } else {
                    link = (String) savedInstanceState.getSerializable("linky");
                }

                // The token is the MD5 hex of merchant plus idagen plus a fixed string.
                String hasing = md5(SessionPrefs.getMerchant(context)+SessionPrefs.getIdAgen(context)+"YOUR_TOKEN_SALT");
                SessionPrefs.setLink(context,context.getString(R.string.base_url)+"web/"+link);
                // The body holds the fields uid, pass, idagen, token and password, joined with &
                // and sent as default-charset bytes.
                webView.postUrl(SessionPrefs.getLink(context), ("uid="+SessionPrefs.getLoginUsername(context)+"&pass="+SessionPrefs.getLoginPassword(context)
                        +"&idagen="+SessionPrefs.getIdAgen(context)+"&token="+hasing+"&password="+password).getBytes());

                // Attached only when online, and only after the first POST has been started.
                webView.setWebViewClient(new TreeWebViewClient());

            } else {
                showNoConnection();
                swipeRefresh.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launching "linky" extra so a recreated activity rebuilds the same URL.
        outState.putSerializable("linky", getIntent().getStringExtra("linky"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's own processing along with the activity.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its activity window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, the WebView is left paused and the no-connection layout is shown instead.
        if (connectionDetector.isConnected()) {
            webView.onResume();
        } else {
            showNoConnection();
            swipeRefresh.setRefreshing(false);
        }
    }
}
