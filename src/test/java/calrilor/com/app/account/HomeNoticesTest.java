/*
 * Checks two notices shown after sign-in. One is an upgrade dialog when the server's upgrade
 * record has a higher version. The other is a bank-data form for a member who has none on file;
 * that entry is saved once on the server.
 */
package calrilor.com.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import calrilor.com.app.AppTest;

/** What the home screen tells at sign-in: a newer version of the app, and missing bank data. */
public class HomeNoticesTest extends AppTest {

    @Test
    public void aNewerVersionOnTheServerShowsTheUpgradeNotice() {
        // Raising the stored version makes the server newer than the app; the next test leaves it
        // as is and sees no dialog.
        server.store().upgrade().versi = 2;
        signIn("budi", "rahasia");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("INFO UPGRADE"));
        phone.dialogButton(" UPDATE ");
        // The UPDATE button must leave the app with the server's download link in the first
        // outgoing address.
        assertTrue(phone.leftApp().get(0).contains(server.store().upgrade().linkdownload));
    }

    @Test
    public void theSameVersionShowsNoNotice() {
        signIn("budi", "rahasia");
        assertFalse(phone.screen().contains("INFO UPGRADE"));
    }

    @Test
    public void aMemberWithoutBankDataEntersItOnceAndTheServerKeepsIt() {
        signIn("siti", "siti123");
        phone.type("norek", "9876543210");
        phone.type("anrek", "Siti Aminah");
        phone.click("bt_save");
        phone.dialogButton("Yes");
        assertEquals("Data bank berhasil di update!", phone.latestToast());
        assertEquals("9876543210", server.store().memberByUid("siti").norek);
        // The bank was never chosen in the form, yet the server record must read BCA.
        assertEquals("BCA", server.store().memberByUid("siti").bank);

        // Recreating the home screen runs its sign-in checks again, and the form must not come
        // back now that the server holds the account.
        phone.current().recreate();
        phone.settle();
        assertFalse(phone.screen().contains("Data Rekening Bank"));
    }
}
