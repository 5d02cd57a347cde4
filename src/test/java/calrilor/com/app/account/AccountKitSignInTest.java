/*
 * Drives the AccountKitActivity sign-in from the sign-in screen three ways: with a phone number,
 * with an e-mail address, and by pressing back. Each test calls launch() first, opens the kit with
 * a login button, then lets enter() submit the value.
 */
package calrilor.com.app.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.SignIn;

/** Sign in with a phone number or an e-mail through the sign-in stand-in, and cancelling it. */
public class AccountKitSignInTest extends AppTest {

    private void enter(String value) {
        // The kit's input and next button carry tags, not the app's ids, so both are looked up by
        // tag in the kit activity's own window.
        Activity kit = phone.current(AccountKitActivity.class);
        ((EditText) kit.getWindow().getDecorView().findViewWithTag("accountkit_input")).setText(value);
        phone.click(kit.getWindow().getDecorView().findViewWithTag("accountkit_next"));
    }

    @Test
    public void phoneNumberSignsInAsThatMember() {
        launch();
        phone.click("login_phone");
        enter("081234567890");
        phone.current(MainActivity.class);
        // The balance shows which member the phone number signed in as: 500000 here, and 75000 for
        // the e-mail in the next test.
        assertEquals("500000", phone.text("saldo"));
    }

    @Test
    public void emailSignsInAsThatMember() {
        launch();
        phone.click("login_email");
        enter("siti@example.com");
        phone.current(MainActivity.class);
        assertEquals("75000", phone.text("saldo"));
    }

    @Test
    public void cancellingTheSignInStaysOnTheSignInScreen() {
        launch();
        phone.click("login_phone");
        // Pressing back in the kit must return to the sign-in screen with a cancel toast.
        phone.back();
        phone.current(SignIn.class);
        assertEquals("Batal Login.", phone.latestToast());
    }
}
