package calrilor.com.app.ppob;

import androidx.recyclerview.widget.RecyclerView;

import calrilor.com.app.AppTest;

/**
 * Base of the PPOB tests: budi signs in and opens a form from the payment menu.
 */
public abstract class PpobTest extends AppTest {

    /** Signs budi in and taps a button of the payment menu (from the home screen's entry). */
    protected void openForm(String button) {
        signIn("budi", "rahasia");
        phone.click("menu_ppob");
        phone.click(button);
    }

    /** Types the destination number and lets the form's typing pause pass. */
    protected void typeNumber(String number) {
        phone.type("txt_phone_number", number);
        phone.waitFor(1300);
    }

    protected int rows(String listId) {
        return ((RecyclerView) phone.view(listId)).getAdapter().getItemCount();
    }
}
