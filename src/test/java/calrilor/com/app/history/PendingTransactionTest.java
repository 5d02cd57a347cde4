/*
 * Creates a pending deposit order and opens it from the transaction history. The tests then cancel
 * it, pay it through the transfer instructions, or leave those instructions and let their time run
 * out. pendingOnDetail is the shared setup and returns the newest ledger record; the tests read
 * that record's status after each dialog to see what the server made of the action.
 */
package calrilor.com.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import calrilor.com.app.AppTest;
import calrilor.com.app.DetailPayment;
import calrilor.com.app.MainActivity;
import calrilor.com.app.newppob.Detail;
import calrilor.com.app.newppob.Pembayaran;
import stubserver.Txn;

/**
 * A transaction awaiting its bank transfer (a deposit order, code 4), opened from the
 * transaction history in the PPOB detail, cancelled there (batal_transaksi.php) or paid through its transfer
 * instructions (Pembayaran, payment.php, confirm_transfer.php).
 */
public class PendingTransactionTest extends AppTest {

    /** budi orders a deposit paid through BCA, goes home and opens it from the PULSA list. */
    private Txn pendingOnDetail() {
        // A 100000 deposit is ordered with BCA as the bank. After btn_repeat_order, the history
        // menu is opened and its first row must be this order.
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.menu("buy_deposit");
        phone.type("txt_nominal", "100000");
        phone.click("bca");
        phone.menu("done");
        phone.click("btn_repeat_order");
        phone.click("menu_transaksi");
        phone.item("list", 0, false);
        phone.current(Detail.class);
        List<Txn> ledger = server.store().transactions();
        return ledger.get(ledger.size() - 1);
    }

    @Test
    public void aPendingTransactionIsCancelledAfterYa() {
        Txn order = pendingOnDetail();
        assertEquals("Pending", phone.text("statushtml"));

        phone.click("btn_batal");
        // Answering TIDAK must leave the order pending; only YA cancels it and moves on to the
        // payment detail screen.
        phone.dialogButton("TIDAK");
        assertEquals("Pending", order.status);

        phone.click("btn_batal");
        phone.dialogButton("YA");
        assertEquals("Cancelled", order.status);
        phone.current(DetailPayment.class);
        assertEquals("Cancelled", phone.text("statushtml"));
    }

    @Test
    public void transferInstructionsCountDownAndTheTransferIsConfirmed() {
        Txn order = pendingOnDetail();
        // The detail screen's options menu must offer the done item, which opens the transfer
        // instructions.
        assertTrue(phone.screen().contains("{menu Selesai #done}"));
        phone.menu("done");
        phone.current(Pembayaran.class);

        assertEquals(String.valueOf(order.id), phone.text("id_order"));
        assertEquals("8001234567", phone.text("nomor_rekening"));
        assertEquals("PT Acme Pulsa", phone.text("nama_rekening"));
        phone.waitFor(1500);
        String shown = phone.text("textViewTime");
        // After 1.5 s the timer must read 02:5x, just under three minutes; two seconds later its
        // text must have changed.
        assertEquals("02:5", shown.substring(0, 4));
        phone.waitFor(2000);
        assertNotEquals(shown, phone.text("textViewTime"));

        ClipboardManager clipboard = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        phone.click("btn_copy_rek");
        assertEquals("8001234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        phone.click("btn_copy_jumlah");
        // The copied amount is the order's total as the server recorded it, turned into text with
        // String.valueOf.
        assertEquals(String.valueOf(order.total), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.click("btn_confirm");
        phone.dialogButton("YA");
        // YA on the confirm dialog must mark the order Confirmed on the server.
        assertEquals("Confirmed", order.status);
        phone.current(DetailPayment.class);
    }

    @Test
    public void leftTransferInstructionsShowTheRemainingTimeAndDoNotComeBackWhenItRunsOut() {
        pendingOnDetail();
        phone.menu("done");
        phone.current(Pembayaran.class);
        phone.waitFor(1500);
        ProgressBar remaining = phone.view("progressBarCircle");
        // A progress below the maximum shows the circle has started counting down the remaining
        // time.
        assertTrue(remaining.getProgress() < remaining.getMax());

        phone.up();
        phone.current(Detail.class);
        phone.back();
        phone.current(MainActivity.class);
        // Idling the main looper for 181 minutes runs any timer the closed instructions screen
        // left behind. The home screen must stay in front and show no time-out toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(181));
        phone.settle();
        phone.current(MainActivity.class);
        assertNotEquals("Waktu transfer sudah habis.", phone.latestToast());
    }
}
