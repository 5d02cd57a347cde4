/*
 * Opens a postpaid bill form from the payment menu, looks up a bill, copies its receipt and pays
 * it from the wallet. It then checks the screens, the balance and the server's ledger. A second
 * test covers the checks that stop a lookup; the menu button passed to openBillForm decides the
 * form's title and product list.
 */
package calrilor.com.app.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import java.util.List;

import calrilor.com.app.AppTest;
import calrilor.com.app.newppob.Checkout;
import calrilor.com.app.newppob.Detail;
import calrilor.com.app.newppob.FormTagihanPln;
import stubserver.Txn;

/** A postpaid bill from the payment menu (FormTagihanPln, cek_tagihan, go_checkout). */
public class BillTest extends AppTest {

    private void openBillForm(String button) {
        signIn("budi", "rahasia");
        phone.click("menu_ppob");
        phone.click(button);
        phone.current(FormTagihanPln.class);
    }

    @Test
    public void aBillIsLookedUpAndPaidWithItsAdminFee() {
        openBillForm("teleponrumah1");
        assertEquals("Bayar Tagihan Telkom", ((Toolbar) phone.view("toolbar")).getTitle().toString());
        assertEquals("TELKOM TELEPON RUMAH", phone.text("spinner"));
        // Index 1 switches the spinner from the first listed product to the one the ledger later
        // records for the bill.
        phone.select("spinner", 1);
        phone.type("txt_norek", "122330000001");
        phone.type("txt_no_hp_pelanggan", "081299990000");
        phone.waitFor(600);
        phone.click("btn_cek_tagihan");

        String struk = phone.text("txt_struk");
        // The receipt must name the customer and a total of Rp 387.500; the detail screen later
        // shows the Rp 2.500 admin fee inside that same total.
        assertTrue(struk, struk.contains("DEWI LESTARI") && struk.contains("TOTAL BAYAR  : Rp 387.500"));
        phone.click("copy");
        assertEquals("Data berhasil di copy.", phone.latestToast());
        ClipboardManager clipboard = (ClipboardManager) phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the whole receipt text, unchanged, on the system clipboard.
        assertEquals(struk, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        phone.click("btn_buy");
        phone.current(Checkout.class);
        assertEquals("Rp 387.500", phone.text("hargaProduk"));
        phone.click("bayar");
        phone.current(Detail.class);
        assertEquals("Completed", phone.text("statushtml"));
        assertEquals("Rp 2.500", phone.text("biaya_admin"));
        assertEquals("Rp 387.500", phone.text("total"));

        // Only the bill total leaves the wallet: 500000 - 387500 leaves 112500.
        assertEquals(500000 - 387500, server.store().memberByUid("budi").saldo);
        List<Txn> ledger = server.store().transactions();
        // The bill is read as the newest ledger entry, so nothing else may be recorded between the
        // payment and this check.
        Txn bill = ledger.get(ledger.size() - 1);
        assertEquals("ppob", bill.type);
        assertEquals("Telkom IndiHome", bill.product);
        assertEquals("122330000001", bill.customerNumber);
        assertEquals("081299990000", bill.customerPhone);
    }

    @Test
    public void anEmptyAccountAndAnUnknownCustomerAreRefused() {
        openBillForm("tagihanpln1");
        assertEquals("Bayar Tagihan Listrik", ((Toolbar) phone.view("toolbar")).getTitle().toString());
        // An empty account field is refused with a toast before any lookup is sent.
        phone.click("btn_cek_tagihan");
        assertEquals("Isi ID atau nomor Rekening", phone.latestToast());

        phone.type("txt_norek", "999");
        phone.waitFor(600);
        phone.click("btn_cek_tagihan");
        String warning = phone.describeWindow(phone.dialog().getWindow().getDecorView());
        assertTrue(warning, warning.contains("WARNING!")
                && warning.contains("ID pelanggan 999 tidak terdaftar pada produk PLN Pascabayar."));
        phone.dialogButton("TUTUP");
        // Neither refusal may record a transaction.
        assertEquals(0, server.store().transactions().size());
    }
}
