/*
 * Seeds the server's store with one member's transactions, then checks the history lists opened
 * from the home screen: the date filter of the pulsa list, the PPOB and withdrawal tabs, the
 * search by number, and the empty view. recorded() adds each transaction with fixed amounts,
 * rows() counts what the list's adapter holds, and emptyViewShown() reads the empty view's
 * visibility.
 */
package calrilor.com.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.newppob.Detail;
import stubserver.Txn;

/** The transaction histories (list_transaksi.php, history_data_bonus.php) from the home screen. */
public class TransactionHistoryTest extends AppTest {

    /**
     * Computed once for the class; every seeded date and every picked date is an offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** A member's transaction recorded on a day: kind/type as the areas record them. */
    private Txn recorded(String kind, String type, String product, String number, LocalDate day) {
        Txn txn = new Txn();
        txn.uid = "budi";
        txn.kind = kind;
        txn.type = type;
        // Bills, whose type is ppob, get product type 3; every other type gets 1.
        txn.idJenisProduk = "ppob".equals(type) ? "3" : "1";
        txn.product = product;
        txn.nominal = "";
        txn.total = 10500;
        txn.status = "Completed";
        txn.paymentMethod = "Wallet";
        txn.customerNumber = number;
        txn.date = day.toString();
        return server.store().addTransaction(txn);
    }

    private int rows() {
        RecyclerView list = phone.view("list");
        // A list that has no adapter yet counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private boolean emptyViewShown() {
        return phone.view("android_empty").getVisibility() == View.VISIBLE;
    }

    @Test
    public void theChosenDatesFilterThePulsaListAndARowOpensItsDetail() {
        recorded("ppob", "pulsa", "Telkomsel", "081234567890", TODAY);
        Txn older = recorded("ppob", "pulsa", "Indosat", "085612345678", TODAY.minusDays(10));
        signIn("budi", "rahasia");
        phone.click("menu_transaksi");
        // With no dates picked, only today's transaction is listed and the ten-day-old one is
        // hidden.
        assertEquals(1, rows());

        phone.click("layout_date_from");
        phone.pickDate(TODAY.minusDays(12).toString());
        // Moving the start back to 12 days ago brings in the older row. Moving the end to 5 days
        // ago then drops today's row, leaving the older one as row 0.
        assertEquals(2, rows());
        phone.click("layout_date_to");
        phone.pickDate(TODAY.minusDays(5).toString());
        assertEquals(1, rows());

        phone.item("list", 0, false);
        phone.current(Detail.class);
        assertEquals(String.valueOf(older.id), phone.text("id_order"));
        assertEquals("Indosat", phone.text("nama_produk"));
    }

    @Test
    public void billsAndWithdrawalsHaveTheirTabsAndANumberMatchingNothingShowsTheEmptyView() {
        recorded("ppob", "ppob", "PLN Pascabayar", "532110000001", TODAY);
        recorded("withdraw", "withdraw", "Tarik Deposit", "1234567890", TODAY);
        signIn("budi", "rahasia");

        phone.click("menu_histori_payment");
        phone.tap("History PPOB");
        assertEquals(1, rows());
        phone.type("txt_no_hp", "999");
        phone.waitFor(1300);
        // A number that matches no seeded transaction empties the list; waitFor lets simulated
        // time pass before counting.
        assertEquals(0, rows());
        assertTrue(emptyViewShown() && !phone.screen().contains("ID #IDP-"));
        phone.up();
        phone.current(MainActivity.class);

        phone.click("menu_transaksi");
        phone.tap("WITHDRAW");
        assertEquals(1, rows());
        // A second withdrawal added while the tab is open appears only after btn_cari queries the
        // server again: 1 row becomes 2.
        recorded("withdraw", "withdraw", "Tarik Deposit", "1234567890", TODAY);
        phone.click("btn_cari");
        assertEquals(2, rows());
        assertTrue(phone.screen().contains("ID #WD-"));
    }
}
