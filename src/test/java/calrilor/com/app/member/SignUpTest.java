/*
 * Registers a downline while signed in. It then checks the new member on the server, in the
 * network screen, and by signing in as that member directly against the server.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.mlm.FormSignUp;
import stubserver.Member;

/** Registering a downline while signed in. */
public class SignUpTest extends AppTest {

    @Test
    public void newMemberJoinsTheDownlineAndCanSignIn() throws Exception {
        signIn("budi", "rahasia");
        phone.click("menu_signup");
        phone.current(FormSignUp.class);
        phone.click("paket");
        // Row 1 of the package chooser is TJ-Skin, which the server must keep as the new member's
        // paket.
        phone.item("select_dialog_listview", 1, false);
        assertEquals("TJ-Skin", phone.text("paket"));
        phone.type("nama", "Tono Hadi");
        phone.type("uid", "tono");
        phone.type("email", "tono@example.com");
        phone.type("phone", "081377778888");
        phone.type("pass1", "tono123");
        phone.type("pass2", "tono123");
        phone.click("submit");
        phone.current(MainActivity.class);
        assertEquals("Pendaftaran berhasil, silahkan login.", phone.latestToast());

        Member tono = server.store().memberByUid("tono");
        // The signed-in member becomes the upline even though no referral field is typed.
        assertEquals("budi", tono.upline);
        assertEquals("TJ-Skin", tono.paket);
        phone.click("menu_network");
        assertTrue(phone.screen().contains("tono - Tono Hadi (TJ-Skin, aktif, level 1)"));

        // A form-encoded POST to checklogin.php checks the new credentials without going through
        // the app's sign-in screen.
        HttpURLConnection login = (HttpURLConnection) new URL(server.baseUrl() + "checklogin.php").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("username=tono&password=tono123".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = login.getInputStream()) {
            // Only the start of the JSON reply is checked: success must be 1.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"success\":1,"));
        }
    }
}
