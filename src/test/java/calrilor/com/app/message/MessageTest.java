/*
 * Exercises messaging against the seeded stub server: tests act on screens through phone, then
 * read server.store() for what the app changed. Inbox and information tests pick RecyclerView rows
 * by position and check read and delete markers. Push tests hand data maps to the app and read
 * notifications, default preferences and broadcasts. The OTP tests sign in by hand through SignIn
 * and VerificationCode. The helpers find members and messages by uid or id, so assertions name
 * seed data rather than positions.
 */
package calrilor.com.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calrilor.com.app.AppTest;
import calrilor.com.app.MainActivity;
import calrilor.com.app.MainInbox;
import calrilor.com.app.SignIn;
import calrilor.com.app.VerificationCode;
import calrilor.com.app.inbox.DeleteMessagesTask;
import calrilor.com.app.newppob.Informasi;
import calrilor.com.app.utils.SessionPrefs;
import calrilor.com.app.utils.SessionState;
import stubserver.Member;
import stubserver.Message;

/**
 * Messages: the inbox and information screens (read, multi-select delete), push messages, the notification poller
 * and sign-in with an OTP code. Seed: budi has messages 5 (warning, unread), 3 (unread) and 1 (read); announcements
 * 4 and 2; siti has message 6; rina must confirm her sign-in with a code.
 */
public class MessageTest extends AppTest {

    @Test
    public void inboxShowsReadsAndDeletesSeveralMessages() {
        signIn("budi", "rahasia");
        phone.click("menu_inbox");
        phone.current(MainInbox.class);
        // budi's messages 5, 3 and 1 make three rows; the row at position 1 is message 3, and
        // reading it sets its status to 0.
        assertEquals(3, rows());

        phone.item("recyclerView", 1, false);
        assertEquals("Deposit Rp 100.000 sudah masuk ke saldo Anda.", ((TextView) phone.view("pesan")).getText().toString());
        assertEquals(0, message(3).status);
        phone.click("bt_close");

        // Selecting rows 0 and 2 deletes messages 5 and 1, which leaves only 3 on screen and in
        // the store.
        phone.item("recyclerView", 0, true);
        phone.item("recyclerView", 2, true);
        phone.tap("Hapus");
        assertEquals(1, rows());
        assertEquals(listOf(3), ids("budi"));
    }

    @Test
    public void informasiReadsAndDeletesAnnouncementsForTheMemberOnly() {
        signIn("budi", "rahasia");
        phone.click("menu_informasi");
        phone.current(Informasi.class);
        assertEquals(2, rows());

        // Position 1 is announcement 2, so opening it adds budi to that message's readBy set
        // rather than changing one shared status.
        phone.item("recyclerView", 1, false);
        assertTrue(message(2).readBy.contains("budi"));
        phone.click("bt_close");

        phone.item("recyclerView", 0, true);
        phone.tap("Hapus");
        assertEquals(1, rows());
        assertTrue(message(4).deletedFor.contains("budi")); // hidden from budi, kept for the others
    }

    @Test
    public void pushMessagePostsNotificationStoresCountersAndBroadcasts() {
        signIn("budi", "rahasia");
        Map<String, String> data = new HashMap<>();
        data.put("judul", "Info Transfer");
        data.put("pesan", "Transfer dari siti sudah masuk.");
        data.put("updatejumlahbelanjapendingpulsa", "1");
        data.put("updatejumlahbelanjapendingppob", "2");
        phone.push(data);

        Notification n = phone.notifications().get(0);
        assertEquals("Info Transfer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The counters land in default SharedPreferences under the SessionPrefs keys, where the
        // pref helper reads them.
        assertEquals("1", pref(SessionPrefs.COUNTPENDINGBELANJAPULSA));
        assertEquals("2", pref(SessionPrefs.COUNTPENDINGBELANJAPPOB));
        Intent broadcast = lastBroadcast();
        assertEquals("bantenmedia.com.pulsa.DISPLAY_MESSAGE", broadcast.getAction());
        // The broadcast's message extra carries the pushed text behind a one-letter prefix: p
        // before the message here, j before the count further down.
        assertEquals("pTransfer dari siti sudah masuk.", broadcast.getStringExtra("message"));

        phone.tapNotification(0);
        phone.current(MainInbox.class);

        phone.push(Collections.singletonMap("updatejumlahpesan", "7"));
        assertEquals("7", SessionPrefs.getCountChat(phone.app()));
        assertEquals("j7", lastBroadcast().getStringExtra("message"));
    }

    @Test
    public void pollerNotifiesNewMessagesWhichOpenTheInbox() {
        signIn("budi", "rahasia");
        // Thirty seconds of waiting lets the poller run. The chat count of 2 matches the two
        // unread seeds, 5 and 3, and the notification belongs to message 3.
        phone.waitFor(30000);

        Notification n = phone.notifications().get(0);
        assertEquals("Deposit masuk", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(message(3).notified);
        assertEquals("2", SessionPrefs.getCountChat(phone.app()));

        phone.tapNotification(0);
        // The notification opens the MainInbox in the newppob package, not the one the menu opens;
        // deleting its row 1, message 3, leaves 1 and 5 in store order.
        phone.current(calrilor.com.app.newppob.MainInbox.class);
        assertEquals(3, rows());
        phone.item("recyclerView", 1, true);
        phone.tap("Hapus");
        assertEquals(listOf(1, 5), ids("budi"));
    }

    @Test
    public void signInWithOtpCodeRegistersThePushToken() {
        launch();
        // With the token refreshed first, the confirmed sign-in must store that same token as
        // rina's regId.
        phone.refreshToken();
        typeSignIn("rina", "rina123");
        phone.current(VerificationCode.class);

        phone.type("kodeotpy", member("rina").otpCode);
        phone.click("loginbutton");
        phone.current(MainActivity.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), member("rina").regId);
    }

    @Test
    public void emptyOrWrongOtpCodeDoesNotSignIn() {
        launch();
        typeSignIn("rina", "rina123");
        phone.click("loginbutton");
        assertEquals("Lengkapi kode OTP APP!", phone.latestToast());

        String code = member("rina").otpCode;
        // The wrong code always differs from the real one: 000000, or 111111 when the real code
        // happens to be 000000.
        phone.type("kodeotpy", code.equals("000000") ? "111111" : "000000");
        phone.click("loginbutton");
        assertEquals("Kode OTP salah. Atau sudah kadaluarsa.",
                ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(member("rina").sessionToken);
        assertNull(member("rina").otpCode); // one attempt per code
    }

    @Test
    public void deletingAnotherMembersMessageDeletesNothing() {
        signIn("budi", "rahasia");
        phone.click("menu_inbox");
        // Message 6 belongs to siti; putting its id in the session's selection and running
        // DeleteMessagesTask directly while budi is signed in must leave both members' messages as
        // they were.
        SessionState.getInstance(phone.app()).setMessageIds("[6]");
        new DeleteMessagesTask(phone.current()).execute();
        phone.settle();
        assertEquals(listOf(6), ids("siti"));
        assertEquals(listOf(1, 3, 5), ids("budi"));
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private void typeSignIn(String username, String password) {
        phone.current(SignIn.class);
        phone.type("username", username);
        phone.type("password", password);
        phone.click("loginbutton");
    }

    private int rows() {
        RecyclerView list = phone.view("recyclerView");
        return list.getAdapter().getItemCount();
    }

    private Member member(String uid) {
        return server.store().memberByUid(uid);
    }

    private Message message(int id) {
        for (Message m : server.store().messages()) {
            if (m.id == id) {
                return m;
            }
        }
        // An id not found in the store fails the test at once instead of returning null.
        throw new AssertionError("no message " + id);
    }

    private List<Integer> ids(String uid) {
        List<Integer> ids = new ArrayList<>();
        for (Message m : server.store().messages()) {
            // Calling equals on the uid argument tolerates messages with a null uid; ids come back
            // in store order, so the listOf comparisons depend on order.
            if (uid.equals(m.uid)) {
                ids.add(m.id);
            }
        }
        return ids;
    }

    private static List<Integer> listOf(Integer... ids) {
        return Arrays.asList(ids);
    }

    private String pref(String key) {
        // A missing key reads as an empty string, so an unset counter fails the equality check
        // instead of throwing.
        return PreferenceManager.getDefaultSharedPreferences(phone.app()).getString(key, "");
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(phone.app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
