package calrilor.com.app.member;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
        assertTrue(tree, tree.contains("/web/tree.php]"));
        assertTrue(tree, tree.contains("siti - Siti Aminah (TJ-Care, aktif, level 1)"));
        assertTrue(tree, tree.contains("ani - Ani Lestari (TJ-Health, aktif, level 2)"));
        assertTrue(tree, tree.contains("Jumlah downline: 4"));

        phone.up();
        phone.click("menu_member_page");
        phone.current(WebView.class);
        String page = phone.screen();
        assertTrue(page, page.contains("/web/profil.php]"));
        assertTrue(page, page.contains("Downline langsung 2"));
        assertTrue(page, page.contains("Poin 120"));
        assertTrue(SessionPrefs.getLink(phone.app()).endsWith("/web/profil.php"));
    }
}
