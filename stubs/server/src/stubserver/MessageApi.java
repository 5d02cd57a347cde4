// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the message area: the member's inbox (list, mark read, delete), the announcements and the
// notification poll (ENDPOINTS.md §3.3). Messages live in the shared store (Store.messages()):
// seeded from the "messages" section of seed.json and left by other areas with addMessage
// (a transfer, a withdrawal, an order). An announcement (uid null) is shared by all members, so
// its read and deleted marks are kept per member.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageApi implements Area {
    /** The people_images index of a message once read. */
    static final int READ = 0;

    private static final Pattern ID = Pattern.compile("\\d+");

    @Override
    public void register(Router router) {
        router.add("inbox.php", this::inbox);
        router.add("informasi.php", this::informasi);
        router.add("cek_notifikasi.php", this::cekNotifikasi);
    }

    // ---- inbox.php: C4 [, idPesan] -> list; ?act=delete: C4, idPesan "[9, 4]" -------------------

    Reply inbox(Request request) {
        Member member = request.member();
        if ("delete".equals(request.param("act"))) {
            int deleted = member == null ? 0 : delete(request.store(), member, ids(request.param("idPesan")));
            return Reply.json(Reply.object("status", deleted > 0 ? "ok" : "gagal", "jumlah", String.valueOf(deleted)));
        }
        if (member == null) {
            return Reply.json(new ArrayList<>());
        }
        // mark read (UpdateInboxTask): the opened message of the member, or an announcement
        for (Integer id : ids(request.param("idPesan"))) {
            Message message = visible(request.store(), member, id);
            if (message != null && message.uid == null) {
                message.readBy.add(member.uid);
            } else if (message != null) {
                message.status = READ;
            }
        }
        return Reply.json(list(request.store(), member, false));
    }

    // ---- informasi.php: C4 -> the announcements ----------------------------------------------------

    Reply informasi(Request request) {
        Member member = request.member();
        if (member == null) {
            return Reply.json(new ArrayList<>());
        }
        return Reply.json(list(request.store(), member, true));
    }

    // ---- cek_notifikasi.php: C4 -> the next message of the member not yet notified --------------------

    Reply cekNotifikasi(Request request) {
        Store store = request.store();
        Member member = request.member();
        Message next = null;
        if (member != null) {
            for (Message message : store.messages()) {
                if (member.uid.equals(message.uid) && message.status != READ && !message.notified
                        && (next == null || message.id < next.id)) {
                    next = message;
                }
            }
        }
        if (next != null) {
            next.notified = true;
        }
        return Reply.json(Reply.object(
                "id", String.valueOf(next == null ? 0 : next.id),
                "judul", next == null ? "" : next.judul,
                "pesan", next == null ? "" : next.pesan,
                "jumlah_pesan", String.valueOf(member == null ? 0 : store.countMessage(member))));
    }

    // ---- helpers ---------------------------------------------------------------------------------------

    /** The member's messages (or the announcements), newest first, as the app's list reads them. */
    private static List<Map<String, Object>> list(Store store, Member member, boolean announcements) {
        List<Message> found = new ArrayList<>();
        for (Message message : store.messages()) {
            boolean wanted = announcements ? message.uid == null && !message.deletedFor.contains(member.uid)
                    : member.uid.equals(message.uid);
            if (wanted) {
                found.add(message);
            }
        }
        found.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Message message : found) {
            int status = message.uid == null && message.readBy.contains(member.uid) ? READ : message.status;
            items.add(Reply.object(
                    "id", String.valueOf(message.id),
                    "status", String.valueOf(status),
                    "judul", message.judul,
                    "pesan", message.pesan,
                    "tanggal", message.tanggal));
        }
        return items;
    }

    /** The message with this id that the member may see (own or announcement), else null. */
    private static Message visible(Store store, Member member, int id) {
        for (Message message : store.messages()) {
            if (message.id == id && (member.uid.equals(message.uid)
                    || message.uid == null && !message.deletedFor.contains(member.uid))) {
                return message;
            }
        }
        return null;
    }

    /** Removes the member's messages with these ids and hides these announcements from the member. */
    private static int delete(Store store, Member member, List<Integer> ids) {
        int deleted = 0;
        for (Integer id : ids) {
            Message message = visible(store, member, id);
            if (message == null) {
                continue;
            }
            if (message.uid == null) {
                message.deletedFor.add(member.uid);
            } else {
                store.messages().remove(message);
            }
            deleted++;
        }
        return deleted;
    }

    /** The ids in idPesan: one id ("7") or the app's list text ("[9, 4]"). */
    private static List<Integer> ids(String idPesan) {
        List<Integer> ids = new ArrayList<>();
        Matcher matcher = ID.matcher(idPesan);
        while (matcher.find()) {
            try {
                ids.add(Integer.parseInt(matcher.group()));
            } catch (NumberFormatException e) {
                // too long to be an id
            }
        }
        return ids;
    }
}
