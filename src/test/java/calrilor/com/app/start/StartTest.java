package calrilor.com.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.SignIn;
import calrilor.com.app.SplashActivity;

/** Start the app: splash, then sign-in or home, or the network warning. */
public class StartTest extends AppTest {

    @Test
    public void splashLeadsToSignInWhenNobodyIsSignedIn() {
        launch();
        assertEquals(SplashActivity.class, phone.shown().get(0));
        phone.current(SignIn.class);
    }

    @Test
    public void splashLeadsHomeWhenTheSessionSaysSignedIn() {
        signIn("budi", "rahasia");
        launch();
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("500000", phone.text("saldo"));
    }

    @Test
    public void noNetworkShowsTheWarningAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("WARNING!!") && screen.contains("Mohon periksa jaringan internet mobile Anda."));
        phone.dialogButton("Ok");
        assertTrue(phone.current() == null || phone.current().isFinishing());
    }
}
