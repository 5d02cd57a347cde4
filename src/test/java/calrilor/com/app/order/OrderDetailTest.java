/*
 * Works on one Rp 100.000 BCA deposit order left on DetailPayment by depositOrderOnDetail, editing
 * the stored transaction directly between screen reads. The tests cover reloading and cancelling
 * the detail, the payment screen with its countdown, copy and confirm buttons, and the payment
 * time running out.
 */
package calrilor.com.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;

import java.time.LocalDateTime;

import calrilor.com.app.DetailPayment;
import calrilor.com.app.PembayaranProdukBelanja;
import stubserver.OrderData;
import stubserver.Txn;

/** An order's detail (checkout_detail_old.php, batal_transaksi.php) and its payment (pembayaran.php). */
public class OrderDetailTest extends OrderTest {

    @Test
    public void detailReloadsOnSwipeAndCancelsAfterTheQuestion() {
        Txn order = depositOrderOnDetail();
        assertEquals("Pending", phone.text("statushtml"));

        // The stored status is edited directly, so only the swipe reload can bring the new text
        // onto the screen.
        order.status = "On processing";
        swipe("swipe_container");
        assertEquals("On processing", phone.text("statushtml"));

        phone.click("btn_batal");
        phone.dialogButton("YA");
        assertEquals("Cancelled", order.status);
        phone.current(DetailPayment.class);
        assertEquals("Cancelled", phone.text("statushtml"));
        assertEquals(View.GONE, phone.current().findViewById(phone.id("btn_batal")).getVisibility());
    }

    @Test
    public void paymentInstructionsCountDownAndConfirmTheTransfer() {
        Txn order = depositOrderOnDetail();
        phone.menu("done");
        phone.current(PembayaranProdukBelanja.class);

        assertEquals("8001234567", phone.text("nomor_rekening"));
        assertEquals("PT Acme Pulsa", phone.text("nama_rekening"));
        String shown = phone.text("textViewTime");
        phone.waitFor(2000);
        assertNotEquals(shown, phone.text("textViewTime"));
        phone.click("btn_copy_jumlah");
        ClipboardManager clipboard = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the exact total, unique code included, on the clipboard.
        assertEquals(String.valueOf(order.total), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.click("btn_confirm");
        phone.dialogButton("YA");
        assertEquals("Confirmed", order.status);
        phone.current(DetailPayment.class);
        assertEquals("Confirmed", phone.text("statushtml"));
    }

    @Test
    public void paymentTimeRunningOutReturnsToTheDetailOnce() {
        Txn order = depositOrderOnDetail();
        // placed so that a minute and a half of the payment time is left
        LocalDateTime placed = LocalDateTime.now().withNano(0)
                .minusMinutes(server.store().section("orders", OrderData.class).paymentMinutes).plusSeconds(90);
        // Date and time go into separate fields; withNano(0) keeps fractions of a second out of
        // the time string. With paymentMinutes of 60, for example, placed lies 58.5 minutes back.
        order.date = placed.toLocalDate().toString();
        order.time = placed.toLocalTime().toString();
        phone.menu("done");
        phone.current(PembayaranProdukBelanja.class);
        // Going up to the detail and back in means the payment screen has been opened twice for
        // the same order before time runs out.
        phone.up();
        phone.current(DetailPayment.class);
        phone.menu("done");
        phone.current(PembayaranProdukBelanja.class);
        phone.screen();

        phone.waitFor(61000);
        phone.current(DetailPayment.class);
        String screen = phone.screen();
        // Splitting with limit -1 keeps a trailing empty piece, so n occurrences give n + 1 pieces
        // even when the toast ends the screen text; one toast gives 2 pieces, a count of 1.
        assertEquals(screen, 1, screen.split("toast: Waktu transfer sudah habis\\.", -1).length - 1);
    }
}
