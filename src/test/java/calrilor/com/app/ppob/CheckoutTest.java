/*
 * Buys pulsa as budi through the PpobTest form and Checkout, then checks the stub store's
 * transactions and favourites after bayar is tapped. choosePulsa picks the product row at position
 * 1 for a given number. Each test prepares the store first: a low saldo, an earlier identical
 * purchase, or nothing.
 */
package calrilor.com.app.ppob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import calrilor.com.app.newppob.Detail;
import stubserver.PpobData;
import stubserver.Txn;

public class CheckoutTest extends PpobTest {

    /** Opens Checkout for Telkomsel Pulsa 10.000 (Rp 10.500) to the number. */
    private void choosePulsa(String number) {
        openForm("pulsa1");
        typeNumber(number);
        phone.item("recycler_view", 1, false);
    }

    @Test
    public void aBalanceTooSmallGivesTheServersWarning() {
        // Rp 5.000 is below the Rp 10.500 price, so the server refuses and no transaction is
        // stored.
        server.store().memberByUid("budi").saldo = 5000;
        choosePulsa("081234567890");
        phone.click("bayar");

        phone.viewWithText("WARNING!");
        phone.viewWithText("Saldo Anda tidak cukup. Saldo Rp 5.000, harga Telkomsel Pulsa 10.000 Rp 10.500.");
        assertEquals(0, server.store().transactions().size());
    }

    @Test
    public void theSamePurchaseAgainAsksAndAgreeSendsIt() {
        Txn earlier = new Txn();
        earlier.uid = "budi";
        earlier.kind = "ppob";
        earlier.priceId = 102;
        earlier.customerNumber = "081234567890";
        earlier.status = "Completed";
        // A completed transaction with the same priceId 102 and number makes the new purchase a
        // repeat that needs confirming; AGREE then stores a second transaction.
        server.store().addTransaction(earlier);
        choosePulsa("081234567890");
        phone.click("bayar");

        phone.viewWithText("Konfirmasi Transaksi?");
        phone.dialogButton("AGREE");
        phone.current(Detail.class);
        assertEquals(2, server.store().transactions().size());
    }

    @Test
    public void theFavouriteSwitchSavesTheNumber() {
        choosePulsa("081398765432");
        phone.click("switch1");
        phone.type("namaFavorite", "Kakak");
        phone.waitFor(1300);
        phone.click("bayar");

        List<PpobData.Favorite> favorites = server.store().section("ppob", PpobData.class).favorites;
        PpobData.Favorite saved = favorites.get(favorites.size() - 1);
        assertEquals("budi", saved.uid);
        assertEquals("081398765432", saved.nomor);
        assertEquals("Kakak", saved.nama);
    }
}
