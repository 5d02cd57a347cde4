/*
 * Checks that the payment menu opened from home returns to the home screen both by the toolbar's
 * up arrow and by the back key.
 */
package calrilor.com.app.ppob;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PaymentMenuTest extends PpobTest {

    private boolean shown(String id) {
        // phone.view fails with an AssertionError when the view is not on screen, which counts
        // here as not shown.
        try {
            phone.view(id);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @Test
    public void thePaymentMenuOpensFromHomeAndItsBackArrowAndBackKeyReturn() {
        signIn("budi", "rahasia");
        phone.click("menu_ppob");
        assertTrue(shown("pulsa1"));
        phone.up();
        assertTrue(shown("menu_ppob") && !shown("pulsa1"));

        phone.click("menu_ppob");
        phone.back();
        assertTrue(shown("menu_ppob") && !shown("pulsa1"));
        assertFalse(phone.current().isFinishing());
    }
}
