package calrilor.com.app.order;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import calrilor.com.app.AppTest;
import calrilor.com.app.DetailPayment;
import stubserver.Member;
import stubserver.Txn;

/** Steps the order-area tests share: placing a deposit order from the home screen, swiping, reading the server. */
abstract class OrderTest extends AppTest {

    /** From the home screen: Deposit, menu Order Deposit, the amount and the bank, menu Selesai. */
    protected void orderDeposit(String amount, String bankId) {
        phone.click("menu_deposit");
        phone.menu("buy_deposit");
        phone.type("txt_nominal", amount);
        phone.click(bankId);
        phone.menu("done");
    }

    /** Signs in as budi and orders a Rp 100.000 deposit paid through BCA; ends on the order's detail. */
    protected Txn depositOrderOnDetail() {
        signIn("budi", "rahasia");
        orderDeposit("100000", "bca");
        phone.current(DetailPayment.class);
        return lastTxn();
    }

    /** Pulls a list down, as a person does to reload it. */
    protected void swipe(String idName) {
        View view = phone.view(idName);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(view, "mListener");
        listener.onRefresh();
        phone.settle();
    }

    protected Txn lastTxn() {
        List<Txn> all = server.store().transactions();
        return all.get(all.size() - 1);
    }

    protected Member member(String uid) {
        return server.store().memberByUid(uid);
    }

    protected void assertScreenShows(String text) {
        String screen = phone.screen();
        assertTrue(screen, screen.contains(text));
    }
}
