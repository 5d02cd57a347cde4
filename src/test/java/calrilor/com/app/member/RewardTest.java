/*
 * Checks the reward list and a reward's detail in three cases: a claim that costs points, a claim
 * refused for too few points, and the detail screen when its request fails.
 */
package calrilor.com.app.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import calrilor.com.app.AppTest;
import calrilor.com.app.mlm.DetailReward;
import calrilor.com.app.mlm.Reward;

/** The reward list, a reward's detail and its claim. */
public class RewardTest extends AppTest {

    @Test
    public void claimTakesTheRewardsPoints() {
        signIn("budi", "rahasia");
        phone.click("menu_reward");
        phone.current(Reward.class);
        phone.item("recyclerView", 0, false);
        phone.current(DetailReward.class);
        assertEquals("Voucher Belanja 50rb", phone.text("judul"));
        assertEquals("100 poin", phone.text("poin"));

        phone.click("fab");
        assertTrue(phone.screen().contains("Klaim berhasil"));
        // The claim takes the reward's 100 points from the 120 held, leaving 20 on the server.
        assertEquals(20, server.store().memberByUid("budi").poin);
    }

    @Test
    public void tooFewPointsGiveTheServersRefusal() {
        signIn("budi", "rahasia");
        phone.click("menu_reward");
        // The third reward, Smartphone, costs 5000 points, well above the 120 held, so the server
        // refuses and the points stay unchanged.
        phone.item("recyclerView", 2, false);
        assertEquals("Smartphone", phone.text("judul"));

        phone.click("fab");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("Poin tidak cukup"));
        assertTrue(screen, screen.contains("Poin Anda 120, reward Smartphone membutuhkan 5000 poin."));
        assertEquals(120, server.store().memberByUid("budi").poin);
    }

    /** A failed detail request leaves no progress dialog over the detail screen. */
    @Test
    public void aFailedDetailRequestLeavesNoProgressDialog() {
        signIn("budi", "rahasia");
        phone.click("menu_reward");
        // Stopping the server after the list has loaded makes only the detail request fail.
        server.stop();
        phone.item("recyclerView", 0, false);
        phone.current(DetailReward.class);
        // phone.dialog() must be null; the screen text is the failure message if it is not.
        assertNull(phone.screen(), phone.dialog());
    }
}
