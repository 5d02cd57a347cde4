/*
 * Walks the registration form reached from the sign-in screen's daftar link. One path ends in a
 * new account that signs in with a zero balance; the other ends in a server refusal that keeps the
 * form open.
 */
package calrilor.com.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.SignIn;
import calrilor.com.app.mlm.Pendaftaran;

/** Register a new member from the sign-in screen's "daftar" link, then sign in as that member. */
public class RegisterTest extends AppTest {

    /**
     * Fills every field for one applicant whose referral is budi; only the user id and the
     * repeated password vary per caller.
     */
    private void fill(String uid, String pass2) {
        phone.click("paket");
        phone.tap("TJ-Health");
        phone.type("nama", "Wati Lestari");
        phone.type("uid", uid);
        phone.type("email", "wati@example.com");
        phone.type("referral", "budi");
        phone.type("phone", "085700001111");
        phone.type("pass1", "wati123");
        phone.type("pass2", pass2);
        phone.click("submit");
    }

    @Test
    public void aNewMemberCanSignInAfterRegistering() {
        launch();
        phone.click("daftar");
        phone.current(Pendaftaran.class);
        fill("wati", "wati123");
        phone.current(SignIn.class);
        // The referral typed in fill becomes the new member's upline on the server.
        assertEquals("budi", server.store().memberByUid("wati").upline);
        phone.type("username", "wati");
        phone.type("password", "wati123");
        phone.click("loginbutton");
        phone.current(MainActivity.class);
        assertEquals("0", phone.text("saldo"));
    }

    @Test
    public void theServersRefusalIsShownAsAWarning() {
        launch();
        phone.click("daftar");
        // The user id budi already belongs to a member, so the server refuses it and the form
        // stays shown with a warning.
        fill("budi", "wati123");
        phone.current(Pendaftaran.class);
        String screen = phone.screen();
        assertTrue(screen, screen.contains("WARNING!"));
    }
}
