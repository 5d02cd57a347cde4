/*
 * Checks the network tree and the member page, both WebViews filled with pages the server builds
 * from its member data. It also checks their retry button when they are opened without a network.
 * The second test toggles the shadow ConnectivityManager's active network to go offline and come
 * back.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import calrilor.com.app.AppTest;
import calrilor.com.app.mlm.NetworkTree;
import calrilor.com.app.mlm.WebView;
import calrilor.com.app.utils.SessionPrefs;

/** The network tree and the member page, web pages the server builds from its data. */
public class WebPagesTest extends AppTest {

    @Test
    public void networkTreeAndMemberPageShowTheServersData() {
        signIn("budi", "rahasia");
        phone.click("menu_network");
        phone.current(NetworkTree.class);
        String tree = phone.screen();
        // Matching the address together with its trailing bracket checks which page the WebView
        // loaded.
        assertTrue(tree, tree.contains("/web/tree.php]"));
        assertTrue(tree, tree.contains("siti - Siti Aminah (TJ-Care, aktif, level 1)"));
        assertTrue(tree, tree.contains("ani - Ani Lestari (TJ-Health, aktif, level 2)"));
        // The tree counts 4 downlines across levels, while the member page below reports 2 direct
        // ones.
        assertTrue(tree, tree.contains("Jumlah downline: 4"));

        phone.up();
        phone.click("menu_member_page");
        phone.current(WebView.class);
        String page = phone.screen();
        assertTrue(page, page.contains("/web/profil.php]"));
        assertTrue(page, page.contains("Downline langsung 2"));
        assertTrue(page, page.contains("Poin 120"));
        // Opening the member page must store its address in SessionPrefs.
        assertTrue(SessionPrefs.getLink(phone.app()).endsWith("/web/profil.php"));
    }

    /** Opened while the phone is offline, the member page and the tree load when the retry button is tapped back online. */
    @Test
    public void pagesOpenedOfflineLoadOnRetry() {
        signIn("budi", "rahasia");
        ShadowConnectivityManager network = shadowOf(phone.app().getSystemService(ConnectivityManager.class));
        // The current network is saved first so it can be put back before each retry.
        NetworkInfo online = phone.app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        phone.click("menu_member_page");
        phone.current(WebView.class);
        phone.view("bt_retry");
        network.setActiveNetworkInfo(online);
        // Retrying with the network back must load the same page the online test sees.
        phone.click("bt_retry");
        String page = phone.screen();
        assertTrue(page, page.contains("/web/profil.php]"));
        assertTrue(page, page.contains("Downline langsung 2"));

        phone.up();
        // The tree screen is opened offline as well, so its own retry path is checked separately.
        network.setActiveNetworkInfo(null);
        phone.click("menu_network");
        phone.current(NetworkTree.class);
        network.setActiveNetworkInfo(online);
        phone.click("bt_retry");
        assertTrue(phone.screen().contains("Jumlah downline: 4"));
    }
}
