// Part of the stand-in for the app's backend (the original PHP server can't be had):
// a message in a member's inbox (inbox.php) or an announcement (informasi.php, uid null).
package stubserver;

import java.util.HashSet;
import java.util.Set;

public class Message {
    public int id;
    /** The member it is for; null for an announcement to everyone. */
    public String uid;
    public String judul;
    public String pesan;
    public String tanggal;
    /** Index into the app's people_images avatars: 0 read, 1 unread, 2 info, 3 warning. */
    public int status;
    /** Whether the notification poller has already reported it. */
    public boolean notified;
    /** For an announcement: the members who have read it, and those who have deleted it. */
    public Set<String> readBy = new HashSet<>();
    public Set<String> deletedFor = new HashSet<>();
}
