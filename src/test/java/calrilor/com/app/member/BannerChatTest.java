/*
 * Checks two home-screen features. One is the banner pager, filled from the server's banner data,
 * whose slides open a link outside the app. The other is the chat menu, which opens a WebView on a
 * fixed chat page.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.ChatWebView;

/** The promotion banners and the support chat on the home screen. */
public class BannerChatTest extends AppTest {

    @Test
    public void bannersComeFromTheBannerService() {
        signIn("budi", "rahasia");
        ViewPager pager = phone.view("banner_pager");
        FragmentStatePagerAdapter slides = (FragmentStatePagerAdapter) pager.getAdapter();
        assertEquals(2, slides.getCount());
        // Each slide fragment receives its image address in the someString argument, built on the
        // server's base URL.
        assertEquals(server.baseUrl() + "member/banner/promo_akhir_bulan.png",
                slides.getItem(0).getArguments().getString("someString"));

        phone.click("slide_image");
        // Tapping a slide must hand its link to another app; leftApp() is printed if the check
        // fails.
        assertTrue(phone.leftApp().toString(), phone.leftApp().get(0).contains("https://acme.example/member"));
    }

    @Test
    public void supportChatLoadsItsPage() {
        signIn("budi", "rahasia");
        phone.click("menu_chat");
        phone.current(ChatWebView.class);
        android.webkit.WebView web = phone.view("chat_webView");
        assertEquals("https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default", shadowOf(web).getLastLoadedUrl());
    }
}
