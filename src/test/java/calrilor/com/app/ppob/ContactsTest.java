/*
 * Fills PpobTest forms from a picked contact once READ_CONTACTS is granted: the fab opens the
 * contact picker, pickContact answers it, and the tests read the number field and the toast
 * showing the contact's name.
 */
package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;

public class ContactsTest extends PpobTest {

    @Test
    public void aContactsNumberIsCleanedIntoTheForm() {
        shadowOf(phone.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openForm("pulsa1");
        phone.click("fab_add");
        phone.click("contact");
        // The first intent sent out of the app must be a pick action.
        assertTrue(phone.leftApp().get(0).contains(Intent.ACTION_PICK));

        phone.pickContact("Budi", "+62 812-3456-7890");
        // Spaces and dashes are dropped and the +62 prefix becomes 0: +62 812-3456-7890 gives
        // +6281234567890, then 081234567890.
        assertEquals("081234567890", phone.text("txt_phone_number"));
        assertEquals("Budi", phone.latestToast());
    }

    @Test
    public void aContactWithAOneDigitNumberIsTakenIntoTheDanaForm() {
        shadowOf(phone.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openForm("dana");
        phone.click("fab_add");
        phone.click("contact");

        phone.pickContact("Kotak Suara", "1");
        // A one-digit number is kept as it is rather than refused.
        assertEquals("1", phone.text("txt_phone_number"));
        assertEquals("Kotak Suara", phone.latestToast());
    }

    @Test
    public void aContactWithAOneDigitNumberIsTakenIntoThePulsaForm() {
        shadowOf(phone.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openForm("pulsa1");
        phone.click("fab_add");
        phone.click("contact");

        phone.pickContact("Kotak Suara", "1");
        assertEquals("1", phone.text("txt_phone_number"));
        assertEquals("Kotak Suara", phone.latestToast());
    }
}
