// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the server's whole state, in memory, loaded from seed.json (reset() reloads it).
//
// Structure for later areas:
//  - core data (merchants, members, the upgrade notice) lives in Seed and is reached through the
//    methods below; Store.member(params) is THE sign-in check every area uses;
//  - an area's own collections (products, transactions, messages...) go in a class of its own
//    (e.g. PpobData with a List<Product>), filled from a top-level section of seed.json with the
//    same name and fetched with section("ppob", PpobData.class); a section missing from seed.json
//    gives a fresh instance (new PpobData()); reset() drops the sections, so they are re-read;
//  - the counters cek_saldo.php reports are small methods here (count*), to be changed by the
//    area that owns the data.
// Thread safety: the server runs every handler while holding this object's lock, and the public
// methods are synchronized too, so handlers can read and change the data freely.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path seedFile;
    private JsonObject seedJson;
    private Seed seed;
    private final Map<String, Object> sections = new HashMap<>();
    /** The text of the last SMS the server sent (the console stands in for the SMS gateway). */
    private String lastSms;

    Store(Path seedFile) {
        this.seedFile = seedFile;
        reload();
    }

    /** Drops all state and reads seed.json again. */
    public synchronized void reload() {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seedJson = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("can't read seed file " + seedFile.toAbsolutePath(), e);
        }
        seed = GSON.fromJson(seedJson, Seed.class);
        sections.clear();
    }

    /** Sends an SMS: here it is printed on the console, and kept as the last one sent. */
    synchronized void sms(String phone, String text) {
        System.out.println("SMS to " + phone + ": " + text);
        lastSms = text;
    }

    public synchronized String lastSms() {
        return lastSms;
    }

    public Path seedFile() {
        return seedFile;
    }

    // ---- area sections -------------------------------------------------------------------

    /**
     * The state of one area: the top-level section {@code name} of seed.json read into
     * {@code type} (a plain class with public fields and a no-argument constructor), or a new
     * {@code type} when seed.json has no such section. The same object is returned until reset().
     */
    public synchronized <T> T section(String name, Class<T> type) {
        Object data = sections.get(name);
        if (data == null) {
            JsonElement json = seedJson.get(name);
            try {
                data = json == null ? type.getDeclaredConstructor().newInstance() : GSON.fromJson(json, type);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make " + type.getName(), e);
            }
            sections.put(name, data);
        }
        return type.cast(data);
    }

    // ---- merchants ------------------------------------------------------------------------

    public synchronized List<Merchant> merchants() {
        return seed.merchants;
    }

    public synchronized Merchant merchant(String code) {
        for (Merchant merchant : seed.merchants) {
            if (merchant.merchant.equals(code)) {
                return merchant;
            }
        }
        return null;
    }

    /** The first merchant of seed.json: new members without an upline join it. */
    public synchronized Merchant defaultMerchant() {
        return seed.merchants.get(0);
    }

    /** The member's merchant, or the default one when the code is unknown. */
    public synchronized Merchant merchantOf(Member member) {
        Merchant merchant = merchant(member.merchant);
        return merchant != null ? merchant : defaultMerchant();
    }

    // ---- members --------------------------------------------------------------------------

    /** The live list of members (changes are kept until reset()). */
    public synchronized List<Member> members() {
        return seed.members;
    }

    public synchronized Member memberByUid(String uid) {
        for (Member member : seed.members) {
            if (member.uid.equals(uid)) {
                return member;
            }
        }
        return null;
    }

    /**
     * The sign-in check of every endpoint after login: the member whose uid is the {@code username}
     * parameter and whose current session token is the {@code password} parameter, else null
     * (unknown user, not signed in, or the session was taken over by a later login).
     */
    public synchronized Member member(Map<String, String> params) {
        Member member = memberByUid(params.get("username"));
        String token = params.get("password");
        if (member == null || member.sessionToken == null || !member.sessionToken.equals(token)) {
            return null;
        }
        return member;
    }

    /** Members whose uid, phone or e-mail is {@code username} (more than one = duplicate). */
    public synchronized List<Member> membersForLogin(String username) {
        List<Member> found = new ArrayList<>();
        if (username == null || username.trim().isEmpty()) {
            return found;
        }
        String name = username.trim();
        for (Member member : seed.members) {
            if (member.uid.equals(name) || samePhone(member.phone, name) || sameEmail(member.email, name)) {
                found.add(member);
            }
        }
        return found;
    }

    /** Phone numbers compared by digits, "+62..." / "62..." being the same as "0...". */
    public static boolean samePhone(String phone, String typed) {
        String a = phoneDigits(phone);
        return !a.isEmpty() && a.equals(phoneDigits(typed));
    }

    public static boolean sameEmail(String email, String typed) {
        return email != null && !email.isEmpty() && email.equalsIgnoreCase(typed.trim());
    }

    private static String phoneDigits(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("62")) {
            digits = "0" + digits.substring(2);
        }
        return digits;
    }

    /** Opens a new session for the member; an earlier session of the member stops being valid. */
    public synchronized void openSession(Member member) {
        member.sessionToken = randomHex(16);
        member.sessionKey = randomHex(16);
    }

    public synchronized void addMember(Member member) {
        seed.members.add(member);
    }

    /** The next free numeric idagen (one more than the highest numeric one). */
    public synchronized String nextIdagen() {
        long max = 10000;
        for (Member member : seed.members) {
            try {
                max = Math.max(max, Long.parseLong(member.idagen));
            } catch (NumberFormatException | NullPointerException ignored) {
                // non-numeric ids don't take part
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- transactions and orders (shared by the PPOB and order areas) ------------------------

    /** The live list of transactions and orders, seeded from the "transactions" section. */
    public synchronized List<Txn> transactions() {
        return section("transactions", Ledger.class).items;
    }

    /** Records a new transaction or order under the next free id. */
    public synchronized Txn addTransaction(Txn txn) {
        int max = 1000;
        for (Txn other : transactions()) {
            max = Math.max(max, other.id);
        }
        txn.id = max + 1;
        txn.created = System.currentTimeMillis();
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        if (txn.date == null) {
            txn.date = now.toLocalDate().toString();
        }
        if (txn.time == null) {
            txn.time = now.toLocalTime().withNano(0).toString();
        }
        transactions().add(txn);
        return txn;
    }

    /** The member's transaction or order with this id, else null. */
    public synchronized Txn transaction(Member member, String id) {
        for (Txn txn : transactions()) {
            if (String.valueOf(txn.id).equals(id) && txn.uid.equals(member.uid)) {
                return txn;
            }
        }
        return null;
    }

    public static final class Ledger {
        public List<Txn> items = new ArrayList<>();
    }

    // ---- messages (shared: any area may leave a member a message) ---------------------------

    /** The live list of inbox messages and announcements, seeded from the "messages" section. */
    public synchronized List<Message> messages() {
        return section("messages", Inbox.class).items;
    }

    /** Leaves the member an unread message; announcements have a null uid. */
    public synchronized Message addMessage(String uid, String judul, String pesan) {
        int max = 0;
        for (Message other : messages()) {
            max = Math.max(max, other.id);
        }
        Message message = new Message();
        message.id = max + 1;
        message.uid = uid;
        message.judul = judul;
        message.pesan = pesan;
        message.tanggal = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        message.status = 1;
        messages().add(message);
        return message;
    }

    public static final class Inbox {
        public List<Message> items = new ArrayList<>();
    }

    // ---- app upgrade ------------------------------------------------------------------------

    public synchronized Upgrade upgrade() {
        return seed.upgrade;
    }

    // ---- counters of cek_saldo.php (the owning areas change these) ---------------------------

    public synchronized long minimalDeposit(Member member) {
        return merchantOf(member).minimaldeposit;
    }

    /** Members whose upline is this member. */
    public synchronized int countDownline(Member member) {
        int count = 0;
        for (Member other : seed.members) {
            if (member.uid.equals(other.upline)) {
                count++;
            }
        }
        return count;
    }

    public synchronized int countVoucher(Member member) {
        return member.jvoucher;
    }

    /** Pending pulsa purchases (PPOB area). */
    public synchronized int countPendingPulsa(Member member) {
        return countPendingPpob(member, "pulsa");
    }

    /** Pending PPOB payments (PPOB area). */
    public synchronized int countPendingPpob(Member member) {
        return countPendingPpob(member, "ppob");
    }

    /** The member's PPOB transactions of this list type still waiting ("Pending", "On processing"). */
    private int countPendingPpob(Member member, String type) {
        int count = 0;
        for (Txn txn : transactions()) {
            if ("ppob".equals(txn.kind) && type.equals(txn.type) && member.uid.equals(txn.uid)
                    && ("Pending".equals(txn.status) || "On processing".equals(txn.status))) {
                count++;
            }
        }
        return count;
    }

    /** Pending product orders (member area: go_order_produk.php). */
    public synchronized int countPendingProduk(Member member) {
        int count = 0;
        for (Txn txn : transactions()) {
            if (member.uid.equals(txn.uid) && "produk".equals(txn.type) && "Pending".equals(txn.status)) {
                count++;
            }
        }
        return count;
    }

    /** Unread messages (message area): the member's own messages not read yet. */
    public synchronized int countMessage(Member member) {
        int count = 0;
        for (Message message : messages()) {
            if (member.uid.equals(message.uid) && message.status != MessageApi.READ) {
                count++;
            }
        }
        return count;
    }

    // ---- helpers ----------------------------------------------------------------------------

    public static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
