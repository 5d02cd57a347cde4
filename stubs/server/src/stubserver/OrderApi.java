// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the order area (ENDPOINTS.md §3.4 order detail/payment/confirm/cancel, §3.6, §3.7):
// deposit and voucher orders, the detail and payment instructions of any order, confirming and
// cancelling any transaction of the member by id, deposit and voucher transfers between members,
// the lists and order histories of the deposit and voucher screens, the downline and stockist
// pickers, and the bank logos. Orders are Txn rows of the shared ledger; the merchant's bank
// accounts, stockists and transfers are the "orders" section of seed.json (OrderData).
//
// List replies are JSON arrays; when nothing matches, the reply is an object instead, which is
// what makes the app's lists show their empty view (they show it only when the array can't be read).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class OrderApi implements Area {
    static final String PENDING = "Pending";
    static final String CONFIRMED = "Confirmed";
    static final String CANCELLED = "Cancelled";
    static final String NO_TOKEN = "xxxx-xxxx-xxxx-xxxx";
    static final String SESSION_ENDED = "Sesi login tidak berlaku, silahkan login ulang.";
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Random RANDOM = new Random();

    @Override
    public void register(Router router) {
        router.add("go_order_deposit.php", this::orderDeposit);
        router.add("go_order_voucher.php", this::orderVoucher);
        router.add("checkout_detail_old.php", this::orderDetail);
        router.add("pembayaran.php", this::payment);
        router.add("confirm_transfer.php", this::confirm);
        router.add("batal_transaksi.php", this::cancel);
        router.add("cek_nama_pelanggan.php", this::lookup);
        router.add("act_transfer_deposit.php", request -> transfer(request, false));
        router.add("act_transfer_voucher.php", request -> transfer(request, true));
        router.add("data_list_deposit.php", this::depositList);
        router.add("data_list_voucher.php", request -> memberList(request, true));
        router.add("history_data_order_deposit.php", this::orderHistory);
        router.add("history_data_order_voucher.php", this::orderHistory);
        router.add("data_downline.php", this::picker);
        router.add("iconmenu/downline.png", request -> icon("downline"));
        router.add("iconmenu/stokis.png", request -> icon("stokis"));
        router.prefix("logobank/", this::bankLogo);
    }

    private static OrderData data(Request request) {
        return request.store().section("orders", OrderData.class);
    }

    // ---- go_order_deposit.php: C4, jumlah, jenisPembayaran -----------------------------------------

    Reply orderDeposit(Request request) {
        Store store = request.store();
        Member member = request.member();
        if (member == null) {
            return orderReply("gagal", 0, SESSION_ENDED, "");
        }
        long jumlah = amount(request.param("jumlah"));
        if (jumlah <= 0) {
            return orderReply("gagal", 0, "Tentukan jumlah deposit.", "");
        }
        long minimal = store.minimalDeposit(member);
        if (jumlah < minimal) {
            return orderReply("gagal", 0, "Minimal deposit " + rupiah(minimal) + ".", "");
        }
        OrderData.Bank bank = data(request).bank(request.param("jenisPembayaran"));
        Reply refused = refusedBank(bank);
        if (refused != null) {
            return refused;
        }
        Txn txn = newOrder(store, member, "deposit", "4", "Deposit", rupiah(jumlah), jumlah, bank);
        txn.customerNumber = member.uid;
        return placed(request, member, txn, bank, "Order deposit " + rupiah(jumlah));
    }

    // ---- go_order_voucher.php: C4, jumlah (vouchers), stokis (uid), jenisPembayaran -------------------

    Reply orderVoucher(Request request) {
        Store store = request.store();
        Member member = request.member();
        if (member == null) {
            return orderReply("gagal", 0, SESSION_ENDED, "");
        }
        long jumlah = amount(request.param("jumlah"));
        if (jumlah <= 0) {
            return orderReply("gagal", 0, "Tentukan jumlah voucher.", "");
        }
        String uid = request.param("stokis").trim();
        if (uid.isEmpty()) {
            return orderReply("gagal", 0, "Pilih stokis.", "");
        }
        OrderData data = data(request);
        Member stokis = data.stokis.contains(uid) ? store.memberByUid(uid) : null;
        if (stokis == null) {
            return orderReply("gagal", 0, "Stokis " + uid + " tidak ditemukan.", "");
        }
        OrderData.Bank bank = data.bank(request.param("jenisPembayaran"));
        Reply refused = refusedBank(bank);
        if (refused != null) {
            return refused;
        }
        Txn txn = newOrder(store, member, "voucher", "5", "Voucher", jumlah + " pcs",
                jumlah * data.voucherPrice, bank);
        txn.customerNumber = stokis.uid;
        txn.stokis = stokis.uid;
        txn.quantity = (int) jumlah;
        return placed(request, member, txn, bank, "Order " + jumlah + " voucher dari stokis " + stokis.nama);
    }

    /** A missing bank (no choice, or "Wallet") or one the merchant has switched off. */
    static Reply refusedBank(OrderData.Bank bank) {
        if (bank == null) {
            return orderReply("gagal", 0, "Pilih bank pembayaran.", "");
        }
        if (!bank.aktif) {
            return orderReply("offbank", 0, "Pembayaran melalui " + bank.nama
                    + " sedang tidak tersedia, silahkan pilih bank lain.", "");
        }
        return null;
    }

    private static Txn newOrder(Store store, Member member, String type, String idJenisProduk, String product,
                                String nominal, long price, OrderData.Bank bank) {
        Txn txn = new Txn();
        txn.uid = member.uid;
        txn.kind = "order";
        txn.type = type;
        txn.idJenisProduk = idJenisProduk;
        txn.product = product;
        txn.nominal = nominal;
        txn.price = price;
        txn.kodeUnik = uniqueCode(store);
        txn.total = price + txn.kodeUnik;
        txn.status = PENDING;
        txn.paymentMethod = bank.nama;
        txn.customerPhone = member.phone;
        return txn;
    }

    /** Records the order, leaves the member a message and gives the app the order's id. */
    private Reply placed(Request request, Member member, Txn txn, OrderData.Bank bank, String what) {
        Store store = request.store();
        store.addTransaction(txn);
        String pay = "transfer " + rupiah(txn.total) + " ke " + bank.nama + " " + bank.nomor_rekening
                + " a.n. " + bank.nama_rekening + " sebelum " + deadline(request, txn).format(MINUTES);
        txn.struk = what + "\nID Order: " + txn.id + "\nTotal: " + rupiah(txn.total) + "\nPembayaran: " + bank.nama;
        store.addMessage(member.uid, "Order #" + txn.id, what + " tercatat. Silahkan " + pay + ".");
        return orderReply("sukses", txn.id, what + " berhasil, silahkan " + pay + ".", txn.product);
    }

    /** A code 1..999 that no other pending order has, so the merchant can tell the transfers apart. */
    private static long uniqueCode(Store store) {
        Set<Long> used = new LinkedHashSet<>();
        for (Txn other : store.transactions()) {
            if (PENDING.equals(other.status)) {
                used.add(other.kodeUnik);
            }
        }
        long code;
        do {
            code = 1 + RANDOM.nextInt(999);
        } while (used.contains(code) && used.size() < 999);
        return code;
    }

    private static Reply orderReply(String response, int idorder, String keterangan, String namaProduk) {
        return Reply.json(Reply.object("response", response, "idorder", String.valueOf(idorder),
                "keterangan", keterangan, "nama_produk", namaProduk));
    }

    // ---- checkout_detail_old.php: C4, idOrder, idJenisProduk (any transaction of the member) ----------

    Reply orderDetail(Request request) {
        Txn txn = transaction(request);
        if (txn == null) {
            return result("gagal", "Data order tidak ditemukan.");
        }
        return Reply.json(Reply.object(
                "response", "sukses",
                "status", text(txn.status),
                "statushtml", statusHtml(txn.status),
                "nama_produk", text(txn.product),
                "txt_struk", text(txn.struk),
                "txt_token", txn.token == null || txn.token.isEmpty() ? NO_TOKEN : txn.token,
                "nominal_produk", text(txn.nominal),
                "id_order", String.valueOf(txn.id),
                "tanggal_order", text(txn.date) + " " + text(txn.time),
                "no_hp_tujuan", text(txn.customerNumber),
                "no_id_pelanggan", text(txn.customerNumber),
                "no_hp_pelanggan", text(txn.customerPhone),
                "jenis_pembayaran", text(txn.paymentMethod),
                "jumlah", rupiah(txn.price),
                "biaya_admin", rupiah(txn.admin),
                "fee", rupiah(0),
                "kode_unik", String.valueOf(txn.kodeUnik),
                "total", rupiah(total(txn)),
                "keterangan", note(request, txn),
                "batas_waktu", deadline(request, txn).format(MINUTES),
                "id_jenis_produk", text(txn.idJenisProduk)));
    }

    /** What the member has to do next, or what became of the order (HTML). */
    static String note(Request request, Txn txn) {
        String status = text(txn.status);
        OrderData.Bank bank = data(request).bank(txn.paymentMethod);
        if (status.equals(PENDING) && bank != null) {
            return "Silahkan transfer <b>" + rupiah(total(txn)) + "</b> ke <b>" + bank.nama + " "
                    + bank.nomor_rekening + "</b> a.n. " + bank.nama_rekening + " sebelum "
                    + deadline(request, txn).format(MINUTES) + ".";
        }
        switch (status) {
            case CONFIRMED:
                return "Konfirmasi transfer diterima, pembayaran sedang diperiksa.";
            case CANCELLED:
                return "Transaksi dibatalkan.";
            case "Completed":
                return "Transaksi selesai.";
            case "Failed":
                return "Transaksi gagal.";
            default:
                return "Transaksi sedang diproses.";
        }
    }

    // ---- pembayaran.php: C4, idOrder, idJenisProduk ------------------------------------------------

    Reply payment(Request request) {
        Txn txn = transaction(request);
        if (txn == null) {
            return result("gagal", "Data order tidak ditemukan.");
        }
        OrderData.Bank bank = data(request).bank(txn.paymentMethod);
        LocalDateTime deadline = deadline(request, txn);
        long minutes = Math.max(0, ChronoUnit.MINUTES.between(LocalDateTime.now(), deadline));
        return Reply.json(Reply.object(
                "response", "sukses",
                "id_order", String.valueOf(txn.id),
                "status", text(txn.status),
                // the copy button strips "," and "Rp " to leave the digits
                "total", String.format(Locale.US, "Rp %,d", total(txn)),
                "batas_waktu", deadline.format(MINUTES),
                "nomor_rekening", bank == null ? "-" : bank.nomor_rekening,
                "nama_rekening", bank == null ? "Dibayar dengan " + text(txn.paymentMethod) : bank.nama_rekening,
                "sisa_waktu", String.valueOf(minutes)));
    }

    // ---- confirm_transfer.php / batal_transaksi.php: C4, idOrder -------------------------------------

    Reply confirm(Request request) {
        Txn txn = transaction(request);
        if (txn == null) {
            return result("gagal", "Data transaksi tidak ditemukan.");
        }
        if (CONFIRMED.equals(txn.status)) {
            return result("gagal", "Transfer untuk transaksi #" + txn.id + " sudah dikonfirmasi.");
        }
        if (isFinal(txn.status)) {
            return result("gagal", "Transaksi #" + txn.id + " sudah " + txn.status + ".");
        }
        txn.status = CONFIRMED;
        return result("sukses", "Konfirmasi transfer transaksi #" + txn.id + " diterima, pembayaran segera diperiksa.");
    }

    Reply cancel(Request request) {
        Member member = request.member();
        Txn txn = transaction(request);
        if (txn == null) {
            return result("gagal", "Data transaksi tidak ditemukan.");
        }
        if (CONFIRMED.equals(txn.status) || isFinal(txn.status)) {
            return result("gagal", "Transaksi #" + txn.id + " tidak dapat dibatalkan, status " + txn.status + ".");
        }
        txn.status = CANCELLED;
        String keterangan = "Transaksi #" + txn.id + " dibatalkan.";
        if ("ppob".equals(txn.kind) && "Wallet".equalsIgnoreCase(text(txn.paymentMethod))) {
            member.saldo += txn.price;
            keterangan += " Saldo " + rupiah(txn.price) + " dikembalikan.";
            request.store().addMessage(member.uid, "Transaksi #" + txn.id + " dibatalkan", keterangan);
        }
        return result("sukses", keterangan);
    }

    private static boolean isFinal(String status) {
        return CANCELLED.equals(status) || "Completed".equals(status) || "Failed".equals(status);
    }

    /** The signed-in member's transaction named by idOrder, or null. */
    private static Txn transaction(Request request) {
        Member member = request.member();
        return member == null ? null : request.store().transaction(member, request.param("idOrder").trim());
    }

    private static Reply result(String response, String keterangan) {
        return Reply.json(Reply.object("response", response, "keterangan", keterangan));
    }

    // ---- cek_nama_pelanggan.php: C4, nomorIdPelanggan, act (deposit|voucher) --------------------------

    Reply lookup(Request request) {
        Member member = request.member();
        if (member == null) {
            return lookupReply("", "3", "0", SESSION_ENDED);
        }
        String saldo = "voucher".equals(request.param("act")) ? member.jvoucher + " voucher" : rupiah(member.saldo);
        String nomor = request.param("nomorIdPelanggan").trim();
        if (nomor.isEmpty()) {
            return lookupReply("", "1", saldo, "");
        }
        List<Member> found = recipients(request.store(), nomor);
        String problem = recipientProblem(member, nomor, found);
        if (problem != null) {
            return lookupReply("", "3", saldo, problem);
        }
        return lookupReply(found.get(0).nama, "2", saldo, "Member ditemukan.");
    }

    private static Reply lookupReply(String nama, String status, String saldo, String keterangan) {
        return Reply.json(Reply.object("nama", nama, "status", status, "saldo", saldo, "keterangan", keterangan));
    }

    /** The member with this uid, else the members with this phone number. */
    private static List<Member> recipients(Store store, String nomor) {
        List<Member> found = new ArrayList<>();
        Member byUid = store.memberByUid(nomor);
        if (byUid != null) {
            found.add(byUid);
            return found;
        }
        for (Member other : store.members()) {
            if (Store.samePhone(other.phone, nomor)) {
                found.add(other);
            }
        }
        return found;
    }

    private static String recipientProblem(Member member, String nomor, List<Member> found) {
        if (found.isEmpty()) {
            return "Member dengan nomor " + nomor + " tidak ditemukan.";
        }
        if (found.size() > 1) {
            return "Nomor " + nomor + " terdaftar untuk lebih dari satu member, gunakan username.";
        }
        if (found.get(0) == member) {
            return "Tidak dapat transfer ke akun sendiri.";
        }
        return null;
    }

    // ---- act_transfer_deposit.php / act_transfer_voucher.php: C4, tujuan, jumlah, act=post ----------

    Reply transfer(Request request, boolean voucher) {
        Store store = request.store();
        Member member = request.member();
        String tujuan = request.param("tujuan").trim();
        String jumlahText = request.param("jumlah").trim();
        if (member == null) {
            return transferReply("gagal", SESSION_ENDED, tujuan, jumlahText);
        }
        if (tujuan.isEmpty()) {
            return transferReply("gagal", "Isi nomor tujuan transfer.", tujuan, jumlahText);
        }
        List<Member> found = recipients(store, tujuan);
        String problem = recipientProblem(member, tujuan, found);
        if (problem != null) {
            return transferReply("gagal", problem, tujuan, jumlahText);
        }
        Member to = found.get(0);
        long jumlah = amount(jumlahText);
        if (jumlah <= 0) {
            return transferReply("gagal", "Tentukan jumlah transfer.", tujuan, jumlahText);
        }
        String what;
        if (voucher) {
            if (jumlah > member.jvoucher) {
                return transferReply("gagal", "Voucher Anda tidak mencukupi, sisa voucher Anda " + member.jvoucher + ".",
                        tujuan, jumlahText);
            }
            member.jvoucher -= (int) jumlah;
            to.jvoucher += (int) jumlah;
            what = jumlah + " voucher";
        } else {
            if (jumlah > member.saldo) {
                return transferReply("gagal", "Saldo Anda tidak mencukupi, saldo Anda " + rupiah(member.saldo) + ".",
                        tujuan, jumlahText);
            }
            member.saldo -= jumlah;
            to.saldo += jumlah;
            what = "deposit " + rupiah(jumlah);
        }
        OrderData data = data(request);
        OrderData.Transfer transfer = new OrderData.Transfer();
        for (OrderData.Transfer other : data.transfers) {
            transfer.id = Math.max(transfer.id, other.id);
        }
        transfer.id++;
        transfer.kind = voucher ? "voucher" : "deposit";
        transfer.from = member.uid;
        transfer.to = to.uid;
        transfer.jumlah = jumlah;
        transfer.waktu = LocalDateTime.now().format(MINUTES);
        data.transfers.add(transfer);
        String title = voucher ? "Transfer Voucher" : "Transfer Deposit";
        String sent = "Transfer " + what + " ke " + to.nama + " (" + to.uid + ") berhasil.";
        store.addMessage(member.uid, title, sent);
        store.addMessage(to.uid, title, "Anda menerima transfer " + what + " dari " + member.nama + " (" + member.uid + ").");
        return transferReply("sukses", sent, to.uid, String.valueOf(jumlah));
    }

    private static Reply transferReply(String status, String keterangan, String nomor, String jumlah) {
        return Reply.json(Reply.object("status", status, "keterangan", keterangan, "nomor", nomor,
                "jumlah_transfer", jumlah));
    }

    // ---- data_list_deposit.php: C4, nomorTujuan, act (deposit|transferdeposit|transfervoucher) -------

    Reply depositList(Request request) {
        switch (request.param("act")) {
            case "deposit":
                return memberList(request, false);
            case "transferdeposit":
                return transferList(request, "deposit");
            case "transfervoucher":
                return transferList(request, "voucher");
            default:
                return nothingFound();
        }
    }

    /**
     * The member's downline with their saldo (or vouchers), last deposit (voucher) activity and pending
     * orders; aktif/nonaktif count the whole downline. data_list_voucher.php and act=deposit.
     */
    Reply memberList(Request request, boolean voucher) {
        Member member = request.member();
        if (member == null) {
            return nothingFound();
        }
        Store store = request.store();
        List<Member> downline = downline(store, member);
        int aktif = 0;
        for (Member other : downline) {
            aktif += other.isActive() ? 1 : 0;
        }
        String merchant = store.merchantOf(member).nama_merchant;
        String filter = request.param("nomorTujuan").trim();
        String type = voucher ? "voucher" : "deposit";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member other : downline) {
            if (!matches(other, filter)) {
                continue;
            }
            int pending = 0;
            String last = "";
            for (Txn txn : store.transactions()) {
                if (txn.uid.equals(other.uid) && type.equals(txn.type)) {
                    pending += PENDING.equals(txn.status) ? 1 : 0;
                    last = later(last, text(txn.date) + " " + shortTime(txn.time));
                }
            }
            for (OrderData.Transfer transfer : data(request).transfers) {
                if (type.equals(transfer.kind) && (transfer.from.equals(other.uid) || transfer.to.equals(other.uid))) {
                    last = later(last, transfer.waktu);
                }
            }
            rows.add(listRow(other.nama, other.uid, merchant, text(other.status),
                    voucher ? "Voucher: " + other.jvoucher : "Saldo: " + rupiah(other.saldo),
                    last.isEmpty() ? "-" : last, pending, aktif, downline.size() - aktif));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    /** The member's transfers of this kind, newest first; aktif/nonaktif count the other members. */
    private Reply transferList(Request request, String kind) {
        Member member = request.member();
        if (member == null) {
            return nothingFound();
        }
        Store store = request.store();
        List<OrderData.Transfer> transfers = new ArrayList<>();
        Set<String> others = new LinkedHashSet<>();
        for (OrderData.Transfer transfer : data(request).transfers) {
            if (kind.equals(transfer.kind) && (transfer.from.equals(member.uid) || transfer.to.equals(member.uid))) {
                transfers.add(0, transfer);
                others.add(transfer.from.equals(member.uid) ? transfer.to : transfer.from);
            }
        }
        int aktif = 0;
        for (String uid : others) {
            Member other = store.memberByUid(uid);
            aktif += other != null && other.isActive() ? 1 : 0;
        }
        String merchant = store.merchantOf(member).nama_merchant;
        String filter = request.param("nomorTujuan").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (OrderData.Transfer transfer : transfers) {
            boolean out = transfer.from.equals(member.uid);
            Member other = store.memberByUid(out ? transfer.to : transfer.from);
            if (other == null || !matches(other, filter)) {
                continue;
            }
            String what = "voucher".equals(kind) ? transfer.jumlah + " voucher" : rupiah(transfer.jumlah);
            rows.add(listRow(other.nama, other.uid, merchant, out ? "keluar" : "masuk",
                    (out ? "Transfer keluar " : "Transfer masuk ") + what, transfer.waktu, 0,
                    aktif, others.size() - aktif));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    private static Map<String, Object> listRow(String nama, String username, String merchant, String session,
                                               String pesan, String waktu, int pending, int aktif, int nonaktif) {
        return Reply.object("nama", text(nama), "username", username, "merchant", text(merchant),
                "session", session, "pesanterakhir", pesan, "waktu", waktu,
                "jpesanpending", String.valueOf(pending), "aktif", String.valueOf(aktif),
                "nonaktif", String.valueOf(nonaktif));
    }

    // ---- history_data_order_deposit.php / history_data_order_voucher.php -----------------------------
    // C4, nomorTujuan (order number or customer), dariTanggal, sampaiTanggal (yyyy-MM-dd), type

    Reply orderHistory(Request request) {
        Member member = request.member();
        String type = request.param("type");
        String wanted = "orderdeposit".equals(type) ? "deposit" : "ordervoucher".equals(type) ? "voucher" : null;
        if (member == null || wanted == null) {
            return nothingFound();
        }
        String from = request.param("dariTanggal").trim();
        String to = request.param("sampaiTanggal").trim();
        String filter = request.param("nomorTujuan").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn txn : request.store().transactions()) {
            String date = text(txn.date);
            if (!txn.uid.equals(member.uid) || !wanted.equals(txn.type)
                    || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)
                    || !(String.valueOf(txn.id).contains(filter) || text(txn.customerNumber).contains(filter))) {
                continue;
            }
            rows.add(0, Reply.object(
                    "txt_no_order", String.valueOf(txn.id),
                    "id_jenis_produk", text(txn.idJenisProduk),
                    "txt_date", date,
                    "txt_time", shortTime(txn.time),
                    "txt_product", text(txn.product) + " " + text(txn.nominal),
                    "txt_pembayaran", text(txn.paymentMethod),
                    "txt_no_pelanggan", text(txn.customerNumber),
                    "txt_price", "<b>" + rupiah(total(txn)) + "</b>",
                    "txt_status", statusHtml(txn.status),
                    "txt_struk", text(txn.struk)));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    // ---- data_downline.php: C4, keywoard, act (downline|stokis) --------------------------------------

    Reply picker(Request request) {
        Member member = request.member();
        if (member == null) {
            return nothingFound();
        }
        Store store = request.store();
        boolean stokis = "stokis".equals(request.param("act"));
        List<Member> members = new ArrayList<>();
        if (stokis) {
            for (String uid : data(request).stokis) {
                Member other = store.memberByUid(uid);
                if (other != null) {
                    members.add(other);
                }
            }
        } else if ("downline".equals(request.param("act"))) {
            members = downline(store, member);
        }
        String keyword = request.param("keywoard").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member other : members) {
            if (!matches(other, keyword)) {
                continue;
            }
            rows.add(Reply.object(
                    "id", String.valueOf(rows.size() + 1),
                    "id_jenis_produk", stokis ? "2" : other.isActive() ? "1" : "0",
                    "nomor", other.uid,
                    "kategori", text(other.nama) + " (" + other.uid + ")",
                    "kategori_produk", stokis ? text(other.alamat) : "downline",
                    "keterangan", (stokis ? "Stokis" : other.isActive() ? "Aktif" : "Nonaktif") + " - " + text(other.phone)));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    // ---- images: logobank/<payment method, lower case, spaces as _>.png, iconmenu/downline|stokis.png -

    Reply bankLogo(Request request) {
        String file = request.path().substring("logobank/".length());
        if (!file.matches("[a-z0-9_]+\\.png")) {
            return Reply.notFound();
        }
        return Reply.png(Images.png(120, 48, file, Images.Shape.ROUNDED_RECTANGLE));
    }

    private static Reply icon(String name) {
        return Reply.png(Images.png(48, 48, name, Images.Shape.CIRCLE));
    }

    // ---- helpers --------------------------------------------------------------------------------------

    /** The list reply when nothing matches: not an array, so the app shows its empty view. */
    private static Reply nothingFound() {
        return Reply.json(Reply.object("response", "kosong", "keterangan", "Data tidak ditemukan."));
    }

    private static List<Member> downline(Store store, Member member) {
        List<Member> downline = new ArrayList<>();
        for (Member other : store.members()) {
            if (member.uid.equals(other.upline)) {
                downline.add(other);
            }
        }
        return downline;
    }

    /** An empty filter, or part of the member's uid, phone or name (any case). */
    private static boolean matches(Member member, String filter) {
        String f = filter.toLowerCase(Locale.ROOT);
        return f.isEmpty() || member.uid.toLowerCase(Locale.ROOT).contains(f) || text(member.phone).contains(f)
                || text(member.nama).toLowerCase(Locale.ROOT).contains(f);
    }

    /** The payment deadline: the time the transaction was recorded plus the payment window. */
    static LocalDateTime deadline(Request request, Txn txn) {
        LocalDateTime placed;
        try {
            placed = LocalDate.parse(text(txn.date)).atTime(LocalTime.parse(text(txn.time)));
        } catch (RuntimeException e) {
            placed = LocalDateTime.now();
        }
        return placed.plusMinutes(data(request).paymentMinutes);
    }

    private static long total(Txn txn) {
        return txn.total > 0 ? txn.total : txn.price + txn.admin + txn.kodeUnik;
    }

    private static String statusHtml(String status) {
        String colour;
        switch (text(status)) {
            case PENDING:
                colour = "#FF9800";
                break;
            case CONFIRMED:
            case "On processing":
                colour = "#1565C0";
                break;
            case "Completed":
                colour = "#009900";
                break;
            default:
                colour = "#D50000";
        }
        return "<font color=" + colour + ">" + text(status) + "</font>";
    }

    /** Digits only (the app's amount fields), else -1. */
    private static long amount(String text) {
        String value = text.trim();
        return value.matches("\\d{1,12}") ? Long.parseLong(value) : -1;
    }

    static String rupiah(long value) {
        return "Rp " + String.format(Locale.ROOT, "%,d", value).replace(',', '.');
    }

    private static String shortTime(String time) {
        String value = text(time);
        return value.length() > 5 ? value.substring(0, 5) : value;
    }

    private static String later(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
