/*
 * Tests PPOB purchases from the payment menu's forms: a pulsa and a PLN token bought through to
 * their results, a DANA price, the voucher list, and the toasts that refuse a price tapped without
 * a number or a disrupted product.
 */
package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import calrilor.com.app.newppob.Detail;
import calrilor.com.app.newppob.FormBeliPulsa;
import calrilor.com.app.newppob.FormBeliTokenPln;
import calrilor.com.app.newppob.FormBeliVoucher;
import stubserver.Txn;

public class PurchaseTest extends PpobTest {

    @Test
    public void aPulsaPurchaseEndsOnItsDetailAndLowersTheSaldo() {
        openForm("pulsa1");
        typeNumber("081234567890");
        // Typing the number alone sets the operator spinner to TELKOMSEL.
        assertEquals("TELKOMSEL", phone.text("spinner"));
        phone.item("recycler_view", 1, false);
        phone.click("bayar");

        phone.current(Detail.class);
        assertEquals("Telkomsel", phone.text("nama_produk"));
        assertEquals("Pulsa 10.000", phone.text("nominal_produk"));
        assertEquals("Completed", phone.text("statushtml"));
        assertEquals("081234567890", phone.text("nomor_hp_tujuan"));
        phone.back();
        // After going back, the saldo view reads 489500, the balance left after this purchase.
        assertEquals("489500", phone.text("saldo"));
    }

    @Test
    public void aPlnTokenPurchaseShowsTheIssuedToken() {
        openForm("tokenpln1");
        typeNumber("14234567890");
        phone.item("recycler_view", 0, false);
        phone.click("bayar");

        // The server's first recorded transaction is read as the purchase just made.
        Txn txn = server.store().transactions().get(0);
        // Four digits, then four more groups of a hyphen and four digits: 20 digits in five
        // groups.
        assertTrue(txn.token.matches("\\d{4}(-\\d{4}){4}"));
        assertEquals(txn.token, phone.text("txt_token"));
        assertEquals("14234567890", phone.text("nomor_id_pelanggan"));
    }

    /** DANA's catalogue comes from the PPOB base like the other forms', and the price tapped is the one bought. */
    @Test
    public void aDanaPurchaseBuysThePriceTapped() {
        openForm("dana");
        typeNumber("081234567890");
        phone.item("recycler_view", 1, false);
        phone.click("bayar");

        Txn txn = server.store().transactions().get(0);
        assertEquals("DANA", txn.product);
        // Row 1 of the list is the 50.000 balance, recorded by the server at a price of 51000.
        assertEquals("Saldo 50.000", txn.nominal);
        assertEquals(51000, txn.price);
    }

    @Test
    public void theVoucherFormHasItsButtonOnThePaymentMenu() {
        openForm("voucher1");
        phone.current(FormBeliVoucher.class);
        assertEquals(2, rows("recycler_view"));
    }

    @Test
    public void aPriceIsRefusedWithoutANumber() {
        openForm("tokenpln1");
        phone.item("recycler_view", 0, false);
        // Without a customer ID the tapped price is refused with a toast and the form stays open.
        assertEquals("Isi nomor ID Pelanggan", phone.latestToast());
        phone.current(FormBeliTokenPln.class);
        // its back arrow leads home
        phone.up();
        phone.current(calrilor.com.app.MainActivity.class);
    }

    @Test
    public void aDisruptedProductIsRefused() {
        openForm("pulsa1");
        typeNumber("081234567890");
        // Row 3 holds a product in disruption, so tapping it only shows a toast and the form stays
        // open.
        phone.item("recycler_view", 3, false);
        assertEquals("Maaf produk ini sedang gangguan!", phone.latestToast());
        phone.current(FormBeliPulsa.class);
    }
}
