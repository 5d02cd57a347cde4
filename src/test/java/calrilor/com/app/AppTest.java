package calrilor.com.app;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Phone;
import stubserver.ReplacementServer;

/**
 * Base of the app's tests: a fresh replacement server from its seed data on the port base_url names, and a phone
 * (Robolectric) that starts the app from its launcher and uses its screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ReplacementServer server;
    protected Phone phone;

    @Before
    public void startServerAndPhone() throws Exception {
        server = ReplacementServer.start(Integer.getInteger("server.port", 8787));
        phone = new Phone();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and lets the splash screen pass. */
    protected void launch() {
        phone.launch();
        phone.waitFor(4000);
    }

    /** Starts the app and signs in on its sign-in screen; ends on the home screen. */
    protected void signIn(String username, String password) {
        launch();
        phone.current(SignIn.class);
        phone.type("username", username);
        phone.type("password", password);
        phone.click("loginbutton");
        assertEquals(MainActivity.class, phone.current().getClass());
    }
}
