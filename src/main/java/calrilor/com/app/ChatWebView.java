/*
 * Shows a hosted chat page inside a WebView. onCreate inflates the layout, binds the WebView and a
 * progress dialog helper, then calls loadChat. loadChat shows the dialog and installs a client
 * that dismisses it once the page finishes or an error is reported. It then applies storage,
 * cache, cookie and display settings and calls loadUrl last, so every setting is in place for the
 * first request.
 */
package calrilor.com.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import calrilor.com.app.dialog2.ProgressDialogHelper;

public class ChatWebView extends AppCompatActivity {
    WebView webView;
    String url="https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default";
    ProgressDialogHelper progressHelper;

    /**
     * Turns on DOM storage and an application cache kept under the app's private cache directory.
     * Cache mode -1 is WebSettings.LOAD_DEFAULT, so cached resources are reused according to their
     * HTTP headers.
     */
    private void configureWebView() {
        this.webView.getSettings().setDomStorageEnabled(true);
        WebView webView = this.webView;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/data/data/");
        stringBuilder.append(getPackageName());
        stringBuilder.append("/cache");
        webView.getSettings().setAppCachePath(stringBuilder.toString());
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setCacheMode(-1);
    }

    public void loadChat() {
        final String chatUrl = url;
        progressHelper.show();
        Log.i("Chat_Shop", "url= "+chatUrl);
        // The client is set before loadUrl so its callbacks apply to this load, and both the
        // finish and error paths dismiss the dialog shown above.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressHelper.dismiss();
                Log.i("Chat_Shop", "onPageFinished: url= "+url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressHelper.dismiss();
                Log.i("Chat_Shop", "onReceivedError: error= "+error);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.i("order", "onPageStarted: url="+url);
            }
        });
       WebSettings wbset = webView.getSettings();
        configureWebView();
        wbset.setJavaScriptEnabled(true);
        // createInstance has to run before getInstance, which otherwise throws
        // IllegalStateException.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.loadUrl(chatUrl);
    }

    @Override
    public void onBackPressed() {
        // Finishes outright instead of stepping back through the WebView's page history.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        webView=findViewById(R.id.chat_webView);
        progressHelper=new ProgressDialogHelper(this);
        loadChat();
    }
}
