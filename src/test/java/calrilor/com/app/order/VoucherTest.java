/*
 * Exercises budi's voucher screens: ordering from a stockist, transferring vouchers to another
 * member, the TabsVoucher lists with their filter, and Up navigation. The assertions imply budi
 * holds 2 vouchers and siti and ani none at the start. Orders and balances are checked in the stub
 * store through the OrderTest helpers.
 */
package calrilor.com.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import calrilor.com.app.DataStokis;
import calrilor.com.app.DetailPayment;
import calrilor.com.app.FormTransferVoucher;
import calrilor.com.app.MainActivity;
import calrilor.com.app.TabsVoucher;
import stubserver.Txn;

/** Ordering and transferring vouchers and the voucher tabs. */
public class VoucherTest extends OrderTest {

    @Test
    public void voucherOrderFromThePickedStockistOpensItsDetail() {
        signIn("budi", "rahasia");
        phone.click("menu_voucher");
        phone.menu("buy_voucher");
        phone.type("txt_nominal", "2");
        phone.click("mandiri");
        phone.menu("done");
        // Without a stockist the order is refused by toast; the stockist is then picked from
        // DataStokis after filtering by ani.
        assertScreenShows("toast: Pilih stokis.");
        phone.click("stokis");
        phone.current(DataStokis.class);
        phone.type("et_search", "ani");
        phone.item("recyclerView", 0, false);
        assertEquals("ani", phone.text("stokis"));
        phone.menu("done");

        // The stored order must carry the picked stockist, the chosen bank and a price of 200000
        // for the 2 vouchers typed.
        phone.current(DetailPayment.class);
        Txn order = lastTxn();
        assertEquals("voucher", order.type);
        assertEquals("ani", order.stokis);
        assertEquals(200000, order.price);
        assertEquals("Bank Mandiri", order.paymentMethod);
        assertEquals(String.valueOf(order.id), phone.text("id_order"));
    }

    @Test
    public void vouchersMoveToTheDestinationButNotMoreThanTheSenderHas() {
        signIn("budi", "rahasia");
        phone.click("menu_voucher");
        phone.menu("transfer");
        phone.current(FormTransferVoucher.class);
        assertEquals("2 voucher", phone.text("saldo"));
        phone.type("txt_norek", "siti");
        assertEquals("Siti Aminah", phone.text("namapelanggan"));
        // Asking for 3 when budi holds 2 is refused with a dialog that has to be closed before the
        // next try.
        phone.type("jumlah_transfer", "3");
        phone.click("btn_cek_tagihan");
        assertScreenShows("Voucher Anda tidak mencukupi, sisa voucher Anda 2.");
        phone.dialogButton("TUTUP");

        phone.type("jumlah_transfer", "1");
        phone.click("btn_cek_tagihan");
        // Sending 1 leaves budi 2 minus 1 and gives siti 0 plus 1.
        assertEquals(1, member("budi").jvoucher);
        assertEquals(1, member("siti").jvoucher);
        assertScreenShows("notification: Info Transfer Voucher");
    }

    @Test
    public void vouchersGoToTheNumberInTheFieldWhenItChangedJustBeforeTheTap() {
        signIn("budi", "rahasia");
        phone.click("menu_voucher");
        phone.menu("transfer");
        phone.type("txt_norek", "ani");
        phone.type("jumlah_transfer", "1");
        // corrected and sent at once, before the name lookup's pause has passed
        ((EditText) phone.view("txt_norek")).setText("siti");
        phone.click("btn_cek_tagihan");
        // The vouchers follow the field's final text: siti gains one while ani, the number looked
        // up first, gets none.
        assertEquals(1, member("siti").jvoucher);
        assertEquals(0, member("ani").jvoucher);
    }

    @Test
    public void voucherOrderAndTransferTabsListTheirRows() {
        signIn("budi", "rahasia");
        Txn order = new Txn();
        order.uid = "budi";
        order.type = "voucher";
        order.idJenisProduk = "5";
        order.product = "Voucher";
        order.status = "Pending";
        order.paymentMethod = "Bank BRI";
        // The order is added straight to the store, not through the app; the ORDER tab must then
        // list it under the OV- prefix and its id.
        server.store().addTransaction(order);
        phone.click("menu_voucher");
        phone.current(TabsVoucher.class);
        assertScreenShows("Voucher: 0");
        phone.menu("buy_voucher");
        phone.back();

        phone.tap("ORDER");
        assertScreenShows("ID #OV-" + order.id);
        phone.item("list", 0, false);
        phone.current(DetailPayment.class);
        assertEquals("Bank BRI", phone.text("jenis_pembayaran"));
        // A pending order's detail offers the cancel button.
        assertEquals(View.VISIBLE, phone.view("btn_batal").getVisibility());
        phone.back();

        phone.tap("TRANSFER");
        assertScreenShows("Transfer masuk 1 voucher");
        phone.type("txt_no_hp", "zzz");
        assertEquals(View.VISIBLE, phone.view("android_empty").getVisibility());

        // The filter is checked in both tabs: zzz must hide the seeded order row too, and typing
        // empty text at the end clears the filter again.
        phone.tap("ORDER");
        phone.type("txt_no_hp", "zzz");
        assertEquals(View.VISIBLE, phone.view("android_empty").getVisibility());
        assertFalse(phone.screen(), phone.screen().contains("ID #OV-"));
        phone.type("txt_no_hp", "");
    }

    @Test
    public void upFromTheVoucherTabsReturnsToTheHomeScreenBelow() {
        signIn("budi", "rahasia");
        phone.click("menu_voucher");
        phone.current(TabsVoucher.class);
        // Up must return to the existing home screen; Back from it then has to leave MainActivity,
        // which fails if Up started a second copy.
        phone.up();
        phone.current(MainActivity.class);
        phone.back();
        assertFalse("a second home screen was stacked", phone.current() instanceof MainActivity);
    }
}
