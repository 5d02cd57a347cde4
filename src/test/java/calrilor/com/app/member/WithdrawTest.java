/*
 * Drives the withdrawal form as budi, who starts with Rp 500.000, and checks both the screen and
 * the stub server's store afterwards. openWithdraw signs in and walks from the profile menu to
 * FormTarikDepositPpob, so each test starts on that form. The first test follows one withdrawal
 * into the saldo, the ledger, budi's messages and the posted notification. The second checks both
 * refusals and that they leave the saldo untouched.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import java.util.List;

import calrilor.com.app.AppTest;
import calrilor.com.app.FormTarikDepositPpob;
import calrilor.com.app.MainInbox;
import stubserver.Message;
import stubserver.Txn;

/** Withdrawing deposit from the profile/wallet screen. */
public class WithdrawTest extends AppTest {

    private void openWithdraw() {
        signIn("budi", "rahasia");
        phone.click("menu_profile");
        phone.click("menu_tarik_deposit");
        phone.current(FormTarikDepositPpob.class);
    }

    @Test
    public void amountLeavesTheSaldoAndIsRecorded() {
        openWithdraw();
        phone.type("jumlah_tarik_deposit", "50000");
        phone.click("btn_cek_tagihan");

        // A successful withdrawal clears the amount field, and 500000 minus the 50000 typed leaves
        // 450000.
        assertEquals("", phone.text("jumlah_tarik_deposit"));
        assertEquals(450000, server.store().memberByUid("budi").saldo);
        List<Txn> ledger = server.store().transactions();
        // The withdrawal is taken from the end of the ledger, so it has to be the last transaction
        // the store recorded.
        Txn withdrawal = ledger.get(ledger.size() - 1);
        assertEquals("withdraw", withdrawal.kind);
        assertEquals("withdraw", withdrawal.type);
        assertEquals(50000, withdrawal.total);
        List<Message> inbox = server.store().messages();
        assertEquals("budi", inbox.get(inbox.size() - 1).uid);

        NotificationManager manager = (NotificationManager) phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Info Tarik Deposit", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainInbox.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyAmountAndAmountOverTheSaldoAreRefused() {
        openWithdraw();
        phone.click("btn_cek_tagihan");
        assertEquals("Tentukan jumlah tarik deposit.", phone.latestToast());

        // 600000 is more than the 500000 saldo, so a server INFO dialog quoting the balance is
        // expected instead of a toast.
        phone.type("jumlah_tarik_deposit", "600000");
        phone.click("btn_cek_tagihan");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("INFO"));
        assertTrue(screen, screen.contains("Saldo Anda tidak mencukupi. Saldo Anda Rp 500.000."));
        assertEquals(500000, server.store().memberByUid("budi").saldo);
    }
}
