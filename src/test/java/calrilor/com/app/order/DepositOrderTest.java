/*
 * Places deposit orders through the shared OrderTest steps and checks the resulting transaction in
 * the stub store and on screen, plus two refusals that must add no transaction.
 */
package calrilor.com.app.order;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import calrilor.com.app.OrderDeposit;
import stubserver.Txn;

/** Ordering a deposit (OrderDeposit, go_order_deposit.php). */
public class DepositOrderTest extends OrderTest {

    @Test
    public void orderedDepositIsPendingWithUniqueCodeAndTheChosenBank() {
        Txn order = depositOrderOnDetail();

        assertEquals("deposit", order.type);
        assertEquals("Pending", order.status);
        assertEquals("Bank BCA", order.paymentMethod);
        // The total is the ordered amount plus the order's unique code; a kodeUnik of 123 would
        // give 100123.
        assertEquals(100000 + order.kodeUnik, order.total);
        assertEquals(String.valueOf(order.id), phone.text("id_order"));
        assertEquals("Bank BCA", phone.text("jenis_pembayaran"));
        assertScreenShows("ke Bank BCA 8001234567 a.n. PT Acme Pulsa");
    }

    @Test
    public void switchedOffBankOrTooSmallAmountIsRefused() {
        signIn("budi", "rahasia");
        // Counting transactions first lets the last assertion prove that neither refusal created
        // one.
        int before = server.store().transactions().size();

        orderDeposit("100000", "bsm");
        phone.current(OrderDeposit.class);
        assertScreenShows("WARNING!");
        assertScreenShows("Bank Mandiri Syariah sedang tidak tersedia");
        phone.dialogButton("TUTUP");

        phone.click("bca");
        phone.type("txt_nominal", "1000");
        phone.menu("done");
        assertScreenShows("toast: Minimal deposit Rp 50.000.");
        assertEquals(before, server.store().transactions().size());
    }
}
