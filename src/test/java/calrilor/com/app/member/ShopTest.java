/*
 * Checks ordering a product from the home screen's product list, and viewing product orders
 * through the home badge and the order status tabs. order() seeds product orders on the server for
 * the second test. SessionState must hold the chosen order id when the payment detail opens.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.DetailPayment;
import calrilor.com.app.TabsOrderProduk;
import calrilor.com.app.mlm.CheckoutProduk;
import calrilor.com.app.mlm.DetailProduk;
import calrilor.com.app.utils.SessionState;
import stubserver.Txn;

/** The shop's products on the home screen, ordering one, and the order status tabs. */
public class ShopTest extends AppTest {

    @Test
    public void productFromTheHomeScreenIsOrdered() {
        signIn("budi", "rahasia");
        phone.item("list_produk", 0, false);
        phone.current(DetailProduk.class);
        assertEquals("TJ-Care", phone.text("judul"));
        assertEquals("Rp 150.000", phone.text("poin"));

        // The fab on the product detail opens checkout, where the stokis field names another
        // member; that member then appears as the order's customer number.
        phone.click("fab");
        phone.current(CheckoutProduk.class);
        phone.type("stokis", "siti");
        phone.click("bayar");
        phone.current(DetailPayment.class);

        Txn order = server.store().transactions().get(server.store().transactions().size() - 1);
        assertEquals("budi", order.uid);
        assertEquals("TJ-Care", order.product);
        assertEquals("6", order.idJenisProduk);
        assertEquals("Pending", order.status);
        assertEquals("Wallet", order.paymentMethod);
        assertEquals("siti", order.customerNumber);
        // The total adds the order's kodeUnik to the 150000 price, but the wallet drops by the
        // price alone: 500000 - 150000 = 350000.
        assertEquals(150000 + order.kodeUnik, order.total);
        assertEquals(350000, server.store().memberByUid("budi").saldo);
        assertEquals(order.id, SessionState.getInstance(phone.app()).getOrderId());
    }

    @Test
    public void orderStatusFromTheHomeBadgeOpensTheOrder() {
        Txn pending = order("Pending");
        order("Dikirim");
        signIn("budi", "rahasia");
        // Of the two seeded orders, only the pending one counts toward the badge.
        assertEquals("1", phone.text("badge_produk"));

        phone.click("menu_order_produk");
        phone.current(TabsOrderProduk.class);
        phone.item("list", 0, false);
        phone.current(DetailPayment.class);
        assertEquals(pending.id, SessionState.getInstance(phone.app()).getOrderId());
        // Opening a row stores both the order id and its product type id, 6, in SessionState.
        assertEquals("6", SessionState.getInstance(phone.app()).getProductTypeId());

        phone.back();
        phone.current(TabsOrderProduk.class);
        // Back from the detail returns to the tabs, whose first row shows the pending order's
        // number with the RO prefix.
        assertEquals("ID #RO-" + pending.id, phone.text("txt_no_order"));
        phone.up();
        phone.current(calrilor.com.app.MainActivity.class);
    }

    /**
     * Adds a wallet-paid product order for budi with the given status and returns the stored
     * record with its id.
     */
    private Txn order(String status) {
        Txn txn = new Txn();
        txn.uid = "budi";
        txn.kind = "order";
        txn.type = "produk";
        txn.idJenisProduk = "6";
        txn.product = "TJ-Skin";
        txn.nominal = "1 pcs";
        txn.price = 175000;
        txn.total = 175000;
        txn.status = status;
        txn.paymentMethod = "Wallet";
        txn.customerNumber = "siti";
        return server.store().addTransaction(txn);
    }
}
