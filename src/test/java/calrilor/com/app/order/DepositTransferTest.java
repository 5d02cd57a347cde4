/*
 * Transfers deposit from budi to another member through FormTransferDepositPpob, reached from the
 * deposit screen's transfer menu. Balances are read back with the OrderTest member helper; the
 * assertions imply budi starts at 500000, siti at 75000 and joko at 20000. One test picks the
 * destination from DataDownline, one walks the refusals, and one changes the number just before
 * the tap.
 */
package calrilor.com.app.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import calrilor.com.app.DataDownline;
import calrilor.com.app.FormTransferDepositPpob;
import calrilor.com.app.MainInbox;

/** Transferring deposit to another member (FormTransferDepositPpob, act_transfer_deposit.php). */
public class DepositTransferTest extends OrderTest {

    @Test
    public void downlinePickedFromTheListGetsTheAmountAndBothAreNotified() {
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.menu("transfer");
        phone.click("fab_add");
        phone.click("favorite");
        phone.current(DataDownline.class);
        // Picking the first downline row fills the number, the name and the saldo into the form.
        phone.item("recyclerView", 0, false);

        phone.current(FormTransferDepositPpob.class);
        assertEquals("siti", phone.text("txt_norek"));
        assertEquals("Siti Aminah", phone.text("namapelanggany"));
        assertEquals("Rp 500.000", phone.text("saldo_deposit"));
        phone.type("jumlah_transfer_deposit", "50000");
        phone.click("btn_cek_tagihan");

        // 500000 minus 50000 leaves budi 450000, and siti's 75000 plus 50000 gives 125000.
        assertEquals(450000, member("budi").saldo);
        assertEquals(125000, member("siti").saldo);
        assertEquals("", phone.text("txt_norek"));
        assertEquals("", phone.text("jumlah_transfer_deposit"));
        NotificationManager manager = (NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        Notification notification = notifications.get(notifications.size() - 1);
        assertEquals("Info Transfer Deposit", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainInbox.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The last stored message goes to the receiver, siti.
        assertEquals("siti", server.store().messages().get(server.store().messages().size() - 1).uid);
    }

    @Test
    public void emptyFieldsUnknownDestinationAndTooLargeAmountAreRefused() {
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.menu("transfer");

        phone.click("btn_cek_tagihan");
        assertScreenShows("toast: Isi nomor tujuan transfer.");
        // Typing alone triggers the lookup, so an unknown number is refused by toast before any
        // tap.
        phone.type("txt_norek", "zzz");
        assertScreenShows("toast: Member dengan nomor zzz tidak ditemukan.");
        phone.type("txt_norek", "siti");
        phone.click("btn_cek_tagihan");
        assertScreenShows("toast: Tentukan jumlah transfer.");
        // 900000 is more than budi's 500000, so the server's INFO dialog refuses it and the saldo
        // stays as it was.
        phone.type("jumlah_transfer_deposit", "900000");
        phone.click("btn_cek_tagihan");
        assertScreenShows("INFO");
        assertScreenShows("Saldo Anda tidak mencukupi, saldo Anda Rp 500.000.");
        assertEquals(500000, member("budi").saldo);
    }

    @Test
    public void numberChangedRightBeforeTheTapIsTheOneThatGetsTheDeposit() {
        signIn("budi", "rahasia");
        phone.click("menu_deposit");
        phone.menu("transfer");
        phone.type("txt_norek", "siti");
        phone.type("jumlah_transfer_deposit", "50000");
        // corrects the number and taps TRANSFER at once, within the field's 1.1 s pause
        EditText number = phone.view("txt_norek");
        number.setText("joko");
        phone.click("btn_cek_tagihan");

        // joko's 70000 is his 20000 plus the 50000 while siti keeps her 75000: the transfer
        // follows the field's current text, not the earlier lookup of siti.
        assertEquals(450000, member("budi").saldo);
        assertEquals(75000, member("siti").saldo);
        assertEquals(70000, member("joko").saldo);
    }
}
