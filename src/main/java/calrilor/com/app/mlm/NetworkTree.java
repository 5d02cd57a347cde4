/*
 * Shows a server-rendered network tree page inside a WebView, opened by an HTTP POST that carries
 * the stored login values and an MD5 token. onCreate wires the swipe-to-refresh control, WebView
 * settings and a JavaScript bridge, picks a loading indicator from the shared preference
 * "pref_webview_loader_list", and either posts to tree.php or shows the no-connection screen.
 * TreeWebViewClient then clears the indicator when a page finishes, shows the no-connection screen
 * on load errors, and routes tapped links by scheme. The loader mode, loading dialog and swipe
 * container are shared fields that onCreate sets before any callback reads them; onPause and
 * onResume forward lifecycle to the WebView.
 */
package calrilor.com.app.mlm;

import android.annotation.SuppressLint;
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

public class NetworkTree extends AppCompatActivity {
    public android.webkit.WebView webView;
    public ProgressDialog loadingDialog;
    public SwipeRefreshLayout swipeContainer;
    private Context context;
    /**
     * Kept for the loading dialog and for WebAppInterface.vibrate, which reads it from the outer
     * activity.
     */
    public Context thisContext;
    private SharedPreferences prefs;
    /**
     * Matched against "pull", "dialog" and "never"; any other value shows no loader at all.
     */
    public String selectedLoaderMode;
    private LinearLayout noConnectionLayout;
    private AppCompatButton retryButton;
    private ConnectionChecker networkChecker;
    private Activity activity;
    /**
     * Read from SessionState and posted as "password", separately from the "pass" value read from
     * SessionPrefs.
     */
    String sessionPassword;
    private SessionState session;
    /**
     * stopSound does nothing while this is null.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Used as JavaScript Interface to communicate between WebView and Android OS
     * Access methods of this class from WebView / JavaScript in Web Pages hosted on this WebView
     * instance, using 'WebAppInterface', for eg WebAppInterface.showToast(..)
     */
    public class WebAppInterface {

        Context context;

        WebAppInterface(Context c) {

            context = c;
        }

        @JavascriptInterface
        public void showToast(String text) {

            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        /**
         * Stops playback only when a player exists and is playing; a stopped MediaPlayer must be
         * prepared again before it can restart.
         */
        @JavascriptInterface
        public void stopSound(){
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }

        }


        /**
         * Reads the outer activity's thisContext rather than this class's own context field; the
         * int is widened to the long that Vibrator.vibrate takes.
         */
        @JavascriptInterface
        public void vibrate(int milliseconds)
        {
            Vibrator v = (Vibrator) thisContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(milliseconds);
        }


    }
    /**
     * Hashes the string's bytes and returns lowercase hex. BigInteger with signum 1 reads the
     * digest as positive, and toString(16) drops leading zeros: a digest starting with bytes 0x00
     * 0x1f gives only 30 digits, and the loop pads it back to "001f..." at 32.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        byte[] bytes = s.getBytes();
        digest.update(bytes, 0, bytes.length);
        String hash = new BigInteger(1, digest.digest()).toString(16);
        // left-pad to 32 hex digits
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }
    /**
     * Configure storage and cache settings of the WebView
     */
    private void configureWebSettings() {

        /**
         * Enable HTML5 DOM storage for the WebView
         */
        webView.getSettings().setDomStorageEnabled(true);

        /**
         * Cache based settings: enable the application cache in the app's cache folder
         */
        webView.getSettings().setAppCachePath( "/data/data/" + this.getPackageName() + "/cache" );
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT serves cached resources while they are valid and otherwise fetches from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );

    }

    /**
     * Show No Connection Screen, hide WebView
     */
    private void showNoConnection() {

        // Views are looked up on every call, and each call installs a fresh retry listener in
        // place of the previous one.
        noConnectionLayout = findViewById(R.id.lyt_no_connection);
        retryButton = findViewById(R.id.bt_retry);


        noConnectionLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);


        /**
         * When retry button clicked, hide the no connection screen and reload the page, or open the screen again when no page was loaded yet
         */
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                noConnectionLayout.setVisibility(View.GONE);
                // A null URL means no page has loaded yet, for example when the first POST failed,
                // so the activity is recreated to run onCreate's POST again; otherwise the current
                // page is reloaded.
                if (webView.getUrl() == null) {
                    recreate();
                } else {
                    webView.reload();
                }
                // The refreshing state set here is what lets onPageFinished make the WebView
                // visible again, since that branch runs only while the indicator is refreshing.
                swipeContainer.setRefreshing(true);

            }
        });

    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Network Tree");
        // The title colour is set on the toolbar itself, after setSupportActionBar has installed
        // it.
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns to MainActivity with CLEAR_TOP, finishing this screen if MainActivity is already
        // in the task, and marks the Up action as handled.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("activity", true);
        startActivity(intent);
        return true;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must precede setupToolbar and every findViewById below, which search this layout.
        setContentView(R.layout.web_tree);
        setupToolbar();
        activity = this;

        getApplicationContext();
        networkChecker = new ConnectionChecker(getApplicationContext());
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever was set up before it.
        try{
            context = this;
            session = SessionState.getInstance(this);
            sessionPassword = session.getLoginPassword();
            webView = findViewById(R.id.webView);
            swipeContainer = findViewById(R.id.swipeContainer);

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // on swipe, reload the page
                    if (networkChecker.isConnected()) {
                        webView.reload();
                    } else {
                        // Offline there is no page load to clear the indicator, so it is stopped
                        // here directly.
                        showNoConnection();
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
            // Color scheme of the refresh indicator
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
            WebSettings settings = webView.getSettings();
            configureWebSettings();
            // Required for the pages' scripts and for the JavaScript bridge registered next.
            settings.setJavaScriptEnabled(true);
            //Adding support for JavaScript Interface between Android (Java) and WebView (HTML/JavaScript)
            webView.addJavascriptInterface(new WebAppInterface(thisContext), "WebAppInterface");
            // Instantiate loading dialog
            loadingDialog = new ProgressDialog(thisContext);
            loadingDialog.setMessage("Please wait Loading...");

            // Get user's preference for loader mode
            selectedLoaderMode = prefs.getString("pref_webview_loader_list", "dialog");
            if (selectedLoaderMode.equals("pull")) {
                swipeContainer.setRefreshing(true);
            } else if (selectedLoaderMode.equals("dialog")) {
                loadingDialog.show();
            } else if (selectedLoaderMode.equals("never")) {
                Log.d("WebView","No Loader selected");
            }
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setAllowFileAccess(true);
            if (networkChecker.isConnected()) {
                // token: MD5 of merchant, agent id and a fixed suffix
                String type = md5(String.format("%s%sYOUR_TOKEN_SALT", SessionPrefs.getMerchant(context), SessionPrefs.getIdAgen(context)));
                // The link is stored in preferences and read back, so the POST goes to the stored
                // value.
                SessionPrefs.setLink(context, context.getString(R.string.base_url) + "web/tree.php");
                // The body is form-style key=value pairs joined with "&" and sent as bytes;
                // postUrl issues it as a POST to the link.
                webView.postUrl(SessionPrefs.getLink(context), ("uid=" + SessionPrefs.getLoginUsername(
                        context) + "&pass=" + SessionPrefs.getLoginPassword(
                        context) + "&idagen=" + SessionPrefs.getIdAgen(context) + "&token=" + type
                        + "&password=" +sessionPassword).getBytes());
                // Installed only on the connected path; offline, the retry button later recreates
                // the activity because no URL was loaded.
                webView.setWebViewClient(new TreeWebViewClient());
            } else {
                showNoConnection();
                swipeContainer.setRefreshing(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private class TreeWebViewClient extends WebViewClient {

        /**
         * Covers both indicator modes; the WebView is made visible again only inside the
         * refreshing branch, which is the state showNoConnection's retry sets.
         */
        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {

            /**
             * Called when WebView completes loading of a page
             * 1. If the loading dialog is showing, close it
             * 2. If SwipeRefreshLayout is in progress, turn off
             */
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {

            // Any load error swaps the WebView for the no-connection screen and stops the swipe
            // indicator.
            showNoConnection();
            swipeContainer.setRefreshing(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

            if (networkChecker.isConnected()) {
                if (selectedLoaderMode.equals("pull")) {
                    swipeContainer.setRefreshing(true);
                } else if (selectedLoaderMode.equals("dialog")) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                } else if (selectedLoaderMode.equals("never")) {
                    Log.d("WebView","No Loader selected");
                }
            }
            /**
             * tel: and sms: links go to the dialer / messaging app,
             * links beginning with "[external]" are opened outside the WebView,
             * everything else is loaded in the WebView
             */
            if (url != null && url.startsWith("tel:")) {
                if (networkChecker.isConnected()){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    // Reloads the current page after handing the number to the dialer, which also
                    // gives the loader shown above a page load to finish on.
                    view.reload();
                }
            } else if (url != null && url.startsWith("sms:")) {
                if(networkChecker.isConnected()){
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                }
            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                String internalLink = url.replace("file:///android_asset/[external]", "");
                if (networkChecker.isConnected()) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(internalLink)));
                }
            } else {
                if (networkChecker.isConnected()) {
                    // Loaded as a plain GET, so the POST body from onCreate is not sent again.
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView along with the activity; onResume resumes it.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity's window is destroyed so it does not outlive
        // it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offline, the no-connection screen is shown instead of resuming the WebView.
        if (networkChecker.isConnected()) {
            webView.onResume();
        } else {
            showNoConnection();
            swipeContainer.setRefreshing(false);
        }
    }
}
