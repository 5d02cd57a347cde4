/*
 * Walks budi's deposit screens: TabsDeposit reached from the home screen, its ORDER and TRANSFER
 * lists, and the text filter. The first test places an order, backs out to the tabs and reloads
 * the ORDER list so the new order shows. The other two check filtering and the search button.
 */
package calrilor.com.app.order;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import calrilor.com.app.DetailPayment;
import calrilor.com.app.OrderDeposit;
import calrilor.com.app.TabsDeposit;
import stubserver.Txn;

/** The deposit tabs (data_list_deposit.php, history_data_order_deposit.php). */
public class DepositTabsTest extends OrderTest {

    @Test
    public void depositOrderAndTransferTabsListTheirRows() {
        Txn order = depositOrderOnDetail();
        phone.back();
        phone.back();
        phone.current(TabsDeposit.class);
        assertEquals("1", phone.text("aktify"));
        assertEquals("1", phone.text("nonaktify"));
        assertScreenShows("Saldo: Rp 75.000");

        phone.menu("buy_deposit");
        phone.back();
        phone.tap("ORDER");
        // The swipe reloads the list so the order placed above is fetched; its row is labelled
        // with the DEP- prefix and the transaction id.
        swipe("swiperefresh");
        assertScreenShows("ID #DEP-" + order.id);
        phone.item("list", 0, false);
        phone.current(DetailPayment.class);
        assertEquals(String.valueOf(order.id), phone.text("id_order"));
        assertEquals(View.VISIBLE, phone.view("btn_batal").getVisibility());
        phone.back();

        phone.tap("TRANSFER");
        assertScreenShows("Transfer masuk Rp 25.000");
        phone.click("orderDeposit");
        phone.current(OrderDeposit.class);
    }

    @Test
    public void filterThatMatchesNothingShowsTheEmptyView() {
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.type("txt_no_hp", "sit");
        assertScreenShows("Siti Aminah");
        phone.type("txt_no_hp", "zzz");
        assertEquals(View.VISIBLE, phone.view("android_empty").getVisibility());
    }

    @Test
    public void searchSendsWhatTheFieldHoldsNow() {
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.type("txt_no_hp", "sit");
        phone.back();
        phone.click("menu_deposit");
        // Coming back shows an empty field, so the search must use that empty text and not the
        // earlier sit; a member other than Siti then appears.
        assertEquals("", phone.text("txt_no_hp"));
        phone.click("btn_cari");
        assertScreenShows("Joko Widodo");
    }
}
