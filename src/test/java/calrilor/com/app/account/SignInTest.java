/*
 * Checks username-and-password sign-in. It covers the balances shown on success, the server's
 * refusal messages, the checks on empty fields made before any request, and the sign-out that
 * follows when the same account signs in elsewhere.
 */
package calrilor.com.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.SignIn;
import calrilor.com.app.SplashActivity;

/** Sign in with username and password; the refusals LoginTask and SignIn check; the session taken over. */
public class SignInTest extends AppTest {

    @Test
    public void signInShowsTheMembersBalancesOnTheHomeScreen() {
        signIn("budi", "rahasia");
        assertEquals("500000", phone.text("saldo"));
        assertEquals("120", phone.text("poin"));
        assertEquals("15000", phone.text("cashback"));
        assertTrue(phone.screen().contains("Login berhasil..."));
    }

    @Test
    public void theServersRefusalsAreShown() {
        launch();
        // Each row holds a username, a password and the text expected in the refusal dialog: a
        // wrong password, an inactive member, and a phone number used as the username.
        String[][] cases = {
                {"budi", "salah", "Cek username dan password Anda."},
                {"joko", "joko123", "Status Member NONAKTIF."},
                {"081311112222", "ani123", "Status Member GANDA. Silahkan hubungi Administrator Anda."},
        };
        for (String[] c : cases) {
            phone.type("username", c[0]);
            phone.type("password", c[1]);
            phone.click("loginbutton");
            phone.current(SignIn.class);
            String screen = phone.screen();
            assertTrue(screen, screen.contains(c[2]));
            // Dismissing the dialog after each case leaves the sign-in screen ready for the next
            // row's typing.
            phone.dialogButton("Ok");
        }
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        launch();
        // With both fields empty, the username message comes first. The password message appears
        // only once a username is typed, and neither tap leaves the sign-in screen.
        phone.click("loginbutton");
        assertEquals("Username tidak boleh kosong", phone.latestToast());
        phone.type("username", "budi");
        phone.click("loginbutton");
        assertEquals("Please Enter password", phone.latestToast());
        phone.current(SignIn.class);
    }

    @Test
    public void aSessionTakenOverElsewhereIsSignedOut() throws Exception {
        signIn("budi", "rahasia");
        // the same member signs in on another phone
        new java.net.URL(server.baseUrl() + "checklogin.php?username=budi&password=rahasia").openStream().close();
        // Recreating the current screen makes the app check its session again.
        phone.current().recreate();
        phone.settle();
        assertTrue(phone.screen().contains("Session expired, aplikasi Anda di gunakan oleh perangkat yang berbeda."));
        // The splash screen must be the one shown just before the sign-in screen, so the expired
        // session is routed through it.
        assertEquals(SplashActivity.class, phone.shown().get(phone.shown().size() - 2));
        phone.current(SignIn.class);
    }
}
