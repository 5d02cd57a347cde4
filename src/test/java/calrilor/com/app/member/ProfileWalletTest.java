/*
 * Opens the profile/wallet screen from home and checks the session's name and balances. It then
 * opens each of its three entries in turn: edit profile, order status and deposit withdrawal.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import calrilor.com.app.FormEditProfile;
import calrilor.com.app.FormTarikDepositPpob;
import calrilor.com.app.TabsOrderProduk;
import calrilor.com.app.AppTest;
import calrilor.com.app.widget.ProfileWallet;

/** The profile/wallet screen from the home screen, and its three entries. */
public class ProfileWalletTest extends AppTest {

    @Test
    public void showsTheSessionAndOpensTheAccountScreens() {
        signIn("budi", "rahasia");
        phone.click("menu_profile");
        phone.current(ProfileWallet.class);
        assertEquals("Budi Santoso", phone.text("nama"));
        assertEquals("500000", phone.text("saldo"));
        assertEquals("120", phone.text("poin"));

        phone.click("menu_edit_profile");
        phone.current(FormEditProfile.class);
        // Each up press must return to the profile/wallet screen so the next entry can be clicked.
        phone.up();
        phone.click("menu_status_order");
        phone.current(TabsOrderProduk.class);
        phone.up();
        phone.current(ProfileWallet.class);
        phone.click("menu_tarik_deposit");
        phone.current(FormTarikDepositPpob.class);
        // Withdrawing 100000 from the 500000 balance must show 400000 once the wallet screen is
        // back in front.
        phone.type("jumlah_tarik_deposit", "100000");
        phone.click("btn_cek_tagihan");
        phone.back();
        phone.current(ProfileWallet.class);
        assertEquals("400000", phone.text("saldo"));
    }
}
