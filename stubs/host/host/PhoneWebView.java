package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Part of the host stand-in (Robolectric plays the phone). Robolectric's WebView records the URL of loadUrl but not
 * of postUrl. This records both: a posted URL as the page loaded, and the form body sent with it, which the host
 * sends when it fetches the page; the rest is Robolectric's. Registered in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    private byte[] lastPostData;

    @Override
    @Implementation
    protected void loadUrl(String url) {
        lastPostData = null;
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        loadUrl(url);
        lastPostData = postData;
    }

    /** The form body posted with the page last loaded, or null when it was loaded without one. */
    public byte[] getLastPostData() {
        return lastPostData;
    }
}
