// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the member and shop area: profile and profile photo, the network tree and member web pages,
// rewards, the shop's products and their orders, promotion banners, product images and the
// withdrawal of deposit (ENDPOINTS.md §3.2, §3.6, §3.7, §3.8-3.11). Its data is MemberData, the
// "member" section of seed.json; orders and withdrawals go to the shared ledger (Store.transactions).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class MemberApi implements Area {
    /** The salt of the web pages' token, as the app computes it (NetworkTree, mlm.WebView). */
    static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
    /** idJenisProduk of product orders (CheckoutProduk). */
    static final String KODE_PRODUK = "6";
    /** idJenisProduk the withdraw form sets (FormTarikDepositPpob). */
    static final String KODE_TARIK = "101";
    /** The member page mlm.WebView opens from the home screen (web/<linky>). */
    static final String MEMBER_PAGE = "profil.php";

    @Override
    public void register(Router router) {
        router.add("data_profile.php", this::dataProfile);
        router.add("upload_user_pic.php", this::uploadUserPic);
        router.prefix("img_profile/", this::profilePhoto);
        router.add("web/tree.php", this::treePage);
        router.add("web/" + MEMBER_PAGE, this::memberPage);
        router.add("produk_reward.php", this::produkReward);
        router.add("data_produk.php", this::dataProduk);
        router.prefix("img_produk/", this::productImage);
        router.add("go_order_produk.php", this::goOrderProduk);
        router.add("history_data_order_produk.php", this::historyOrderProduk);
        router.add("member/banner/banner_promosi", this::bannerPromosi);
        router.prefix("member/banner/", this::bannerImage);
        router.add("act_tarik_deposit.php", this::tarikDeposit);
    }

    private static MemberData data(Request request) {
        return request.store().section("member", MemberData.class);
    }

    // ---- data_profile.php: C4, act=get | act=post with nama, phone, email, alamat ----------------

    Reply dataProfile(Request request) {
        Member member = request.member();
        if (member == null) {
            return notSignedIn();
        }
        if (request.param("act").equals("post")) {
            member.nama = request.param("nama").trim();
            member.phone = request.param("phone").trim();
            member.email = request.param("email").trim();
            member.alamat = request.param("alamat").trim();
        }
        return Reply.json(Reply.object(
                "nama", text(member.nama),
                "phone", text(member.phone),
                "email", text(member.email),
                "alamat", text(member.alamat),
                "bank", text(member.bank),
                "norek", text(member.norek),
                "an", text(member.an)));
    }

    // ---- upload_user_pic.php: C4, updatepic (Base64 JPEG, with line breaks) ------------------------

    Reply uploadUserPic(Request request) {
        Member member = request.member();
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(request.param("updatepic"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (member == null || jpeg.length == 0) {
            return Reply.json(Reply.object("url", "", "message", "0"));
        }
        String file = photoFile(request.store(), member);
        data(request).photos.put(file, jpeg);
        return Reply.json(Reply.object("url", request.baseUrl() + "img_profile/" + file, "message", "1"));
    }

    /** The file name the app builds: img_profile/<idagen>_<merchant>.jpg. */
    static String photoFile(Store store, Member member) {
        return member.idagen + "_" + store.merchantOf(member).merchant + ".jpg";
    }

    Reply profilePhoto(Request request) {
        byte[] jpeg = data(request).photos.get(request.path().substring("img_profile/".length()));
        return jpeg == null ? Reply.notFound() : Reply.bytes("image/jpeg", jpeg);
    }

    // ---- web/tree.php and web/profil.php: uid, pass (session), idagen, token=md5(merchant+idagen+salt) --

    Reply treePage(Request request) {
        Member member = webMember(request);
        if (member == null) {
            return page("Network Tree", "<p>Sesi tidak berlaku, silahkan login ulang.</p>");
        }
        StringBuilder body = new StringBuilder();
        body.append("<h3>Jaringan ").append(html(member.uid)).append(" (").append(html(member.nama)).append(")</h3>\n");
        int count = downline(request.store(), member, body, 0);
        if (count == 0) {
            body.append("<p>Belum ada downline.</p>\n");
        }
        body.append("<p>Jumlah downline: ").append(count).append("</p>\n");
        return page("Network Tree", body.toString());
    }

    /** Appends the member's downline as nested lists; returns how many members it holds. */
    private static int downline(Store store, Member upline, StringBuilder out, int depth) {
        List<Member> children = new ArrayList<>();
        for (Member other : store.members()) {
            if (upline.uid.equals(other.upline)) {
                children.add(other);
            }
        }
        if (children.isEmpty() || depth > 20) {
            return 0;
        }
        int count = 0;
        out.append("<ul>\n");
        for (Member child : children) {
            out.append("<li>").append(html(child.uid)).append(" - ").append(html(child.nama))
                    .append(" (").append(html(child.paket)).append(", ").append(child.isActive() ? "aktif" : "nonaktif")
                    .append(", level ").append(depth + 1).append(") <a href=\"tel:").append(html(child.phone)).append("\">").append(html(child.phone)).append("</a>\n");
            count += 1 + downline(store, child, out, depth + 1);
            out.append("</li>\n");
        }
        out.append("</ul>\n");
        return count;
    }

    Reply memberPage(Request request) {
        Member member = webMember(request);
        if (member == null) {
            return page("Profil Member", "<p>Sesi tidak berlaku, silahkan login ulang.</p>");
        }
        Store store = request.store();
        Member upline = member.upline == null ? null : store.memberByUid(member.upline);
        String body = "<h3>Profil Member</h3>\n<table>\n"
                + row("Username", member.uid)
                + row("Nama", member.nama)
                + row("Paket", member.paket)
                + row("Status", member.isActive() ? "aktif" : "nonaktif")
                + row("Sponsor", upline == null ? "-" : upline.uid + " - " + upline.nama)
                + row("Downline langsung", String.valueOf(store.countDownline(member)))
                + row("Saldo", rupiah(member.saldo))
                + row("Poin", String.valueOf(member.poin))
                + row("Cashback", rupiah(member.cashback))
                + "</table>\n";
        return page("Profil Member", body);
    }

    /** The member the page's parameters name, when the session and the token are right; else null. */
    private static Member webMember(Request request) {
        Member member = request.store().memberByUid(request.param("uid"));
        if (member == null || member.sessionToken == null || !member.sessionToken.equals(request.param("pass"))
                || !text(member.idagen).equals(request.param("idagen"))) {
            return null;
        }
        String token = md5(request.store().merchantOf(member).merchant + member.idagen + TOKEN_SALT);
        return token.equals(request.param("token")) ? member : null;
    }

    private static String row(String label, String value) {
        return "<tr><td>" + html(label) + "</td><td>" + html(value) + "</td></tr>\n";
    }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- produk_reward.php: C4, act=list | act=detail, idreward | act=klaim, idreward --------------

    Reply produkReward(Request request) {
        Member member = request.member();
        MemberData data = data(request);
        String act = request.param("act");
        if (act.equals("list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (member != null) {
                for (MemberData.Reward reward : data.rewards) {
                    list.add(Reply.object("id", String.valueOf(reward.id), "judul", reward.judul,
                            "keterangan", "Tukar " + reward.poin + " poin", "foto", reward.foto));
                }
            }
            return Reply.json(list);
        }
        MemberData.Reward reward = data.reward(request.param("idreward"));
        if (act.equals("detail")) {
            if (reward == null) {
                return Reply.json(Reply.object("judul", "Reward tidak ditemukan", "keterangan", "", "poin", "",
                        "jumlah", "0", "foto", ""));
            }
            return Reply.json(Reply.object("judul", reward.judul, "keterangan", reward.keterangan,
                    "poin", reward.poin + " poin", "jumlah", String.valueOf(reward.jumlah), "foto", reward.foto));
        }
        if (!act.equals("klaim")) {
            return Reply.notFound();
        }
        if (member == null) {
            return klaim("gagal", "Klaim gagal", "Sesi login tidak berlaku, silahkan login ulang.");
        }
        if (reward == null) {
            return klaim("gagal", "Klaim gagal", "Reward tidak ditemukan.");
        }
        if (reward.jumlah <= 0) {
            return klaim("gagal", "Stok habis", "Reward " + reward.judul + " sudah habis.");
        }
        if (member.poin < reward.poin) {
            return klaim("gagal", "Poin tidak cukup", "Poin Anda " + member.poin + ", reward " + reward.judul
                    + " membutuhkan " + reward.poin + " poin.");
        }
        member.poin -= reward.poin;
        reward.jumlah--;
        return klaim("sukses", "Klaim berhasil", "Reward " + reward.judul + " berhasil diklaim. Sisa poin Anda "
                + member.poin + ".");
    }

    private static Reply klaim(String response, String judul, String keterangan) {
        return Reply.json(Reply.object("response", response, "judul", judul, "keterangan", keterangan));
    }

    // ---- data_produk.php: C4, act=list | act=detail, idreward (the product id) ------------------------

    Reply dataProduk(Request request) {
        MemberData data = data(request);
        if (request.param("act").equals("list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            if (request.member() != null) {
                for (MemberData.Product product : data.products) {
                    list.add(Reply.object("id", String.valueOf(product.id), "judul", product.judul,
                            "poin", rupiah(product.harga), "foto", product.foto));
                }
            }
            return Reply.json(list);
        }
        MemberData.Product product = data.product(request.param("idreward"));
        if (product == null) {
            return Reply.json(Reply.object("judul", "Produk tidak ditemukan", "keterangan", "", "poin", "",
                    "jumlah", "0", "foto", ""));
        }
        return Reply.json(Reply.object("judul", product.judul, "keterangan", product.keterangan,
                "poin", rupiah(product.harga), "jumlah", String.valueOf(product.jumlah), "foto", product.foto));
    }

    Reply productImage(Request request) {
        String file = request.path().substring("img_produk/".length());
        return file.isEmpty() ? Reply.notFound() : Reply.png(Images.png(240, 240, file, Images.Shape.ROUNDED_RECTANGLE));
    }

    // ---- go_order_produk.php: C4, jumlah, idProduk, jenisPembayaran, stokis ---------------------------

    Reply goOrderProduk(Request request) {
        Store store = request.store();
        Member member = request.member();
        if (member == null) {
            return order("gagal", "0", "Sesi login tidak berlaku, silahkan login ulang.", "");
        }
        MemberData.Product product = data(request).product(request.param("idProduk"));
        if (product == null) {
            return order("gagal", "0", "Produk tidak ditemukan.", "");
        }
        String stokis = request.param("stokis").trim();
        if (stokis.isEmpty()) {
            return order("gagal", "0", "Pilih stokis terlebih dahulu.", product.judul);
        }
        if (store.memberByUid(stokis) == null) {
            return order("gagal", "0", "Stokis " + stokis + " tidak ditemukan.", product.judul);
        }
        int qty = Math.max(1, digits(request.param("jumlah"), 1));
        if (product.jumlah < qty) {
            return order("gagal", "0", "Stok " + product.judul + " habis.", product.judul);
        }
        String payment = request.param("jenisPembayaran").trim();
        boolean wallet = payment.equals(PpobApi.WALLET);
        Reply refused = wallet ? null : OrderApi.refusedBank(store.section("orders", OrderData.class).bank(payment));
        if (refused != null) {
            return refused;
        }
        if (wallet && member.saldo < product.harga * qty) {
            return order("saldotidakcukup", "0", "Saldo Anda tidak cukup. Saldo " + rupiah(member.saldo)
                    + ", harga " + product.judul + " " + rupiah(product.harga * qty) + ".", product.judul);
        }
        Txn txn = new Txn();
        txn.uid = member.uid;
        txn.kind = "order";
        txn.type = "produk";
        txn.idJenisProduk = KODE_PRODUK;
        txn.product = product.judul;
        txn.nominal = qty + " pcs";
        txn.price = product.harga * qty;
        txn.admin = 0;
        txn.kodeUnik = wallet ? 0 : ThreadLocalRandom.current().nextInt(100, 1000);
        txn.total = txn.price + txn.kodeUnik;
        txn.status = "Pending";
        txn.paymentMethod = payment;
        txn.customerNumber = stokis;
        txn.icon = product.foto;
        store.addTransaction(txn);
        member.saldo -= wallet ? txn.price : 0;
        product.jumlah -= qty;
        txn.struk = "Order produk #" + txn.id + "\n" + qty + " x " + product.judul + " @ " + rupiah(product.harga)
                + "\nStokis: " + stokis + "\nPembayaran: " + payment + "\nTotal: " + rupiah(txn.total);
        return order("sukses", String.valueOf(txn.id), "Order " + product.judul + " berhasil, silahkan lakukan pembayaran.",
                product.judul);
    }

    private static Reply order(String response, String idorder, String keterangan, String namaProduk) {
        return Reply.json(Reply.object("response", response, "idorder", idorder, "keterangan", keterangan,
                "nama_produk", namaProduk));
    }

    // ---- history_data_order_produk.php: C4, nomorTujuan, dariTanggal, sampaiTanggal, type, status ------

    Reply historyOrderProduk(Request request) {
        Member member = request.member();
        List<Map<String, Object>> rows = new ArrayList<>();
        if (member == null) {
            return Reply.json(rows);
        }
        String tab = request.param("status");
        String from = request.param("dariTanggal");
        String to = request.param("sampaiTanggal");
        String search = request.param("nomorTujuan").trim().toLowerCase(Locale.ROOT);
        List<Txn> all = request.store().transactions();
        for (int i = all.size() - 1; i >= 0; i--) {
            Txn txn = all.get(i);
            if (!member.uid.equals(txn.uid) || !"produk".equals(txn.type) || !tab.equals(tabOf(txn.status))) {
                continue;
            }
            if (!from.isEmpty() && txn.date.compareTo(from) < 0 || !to.isEmpty() && txn.date.compareTo(to) > 0) {
                continue;
            }
            if (!search.isEmpty() && !String.valueOf(txn.id).contains(search)
                    && !text(txn.product).toLowerCase(Locale.ROOT).contains(search)
                    && !text(txn.customerNumber).toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            rows.add(Reply.object(
                    "txt_no_order", String.valueOf(txn.id),
                    "id_jenis_produk", text(txn.idJenisProduk),
                    "txt_date", text(txn.date),
                    "txt_time", text(txn.time),
                    "txt_product", text(txn.product),
                    "txt_pembayaran", text(txn.paymentMethod),
                    "txt_no_pelanggan", text(txn.customerNumber),
                    "txt_price", rupiah(txn.total),
                    "txt_status", "<b>" + html(txn.status) + "</b>",
                    "txt_struk", text(txn.struk)));
        }
        return Reply.json(rows);
    }

    /** The status tab (TabsOrderProduk) a product order shows in, or "" for none (cancelled, failed). */
    static String tabOf(String status) {
        if (status == null) {
            return "";
        }
        switch (status) {
            case "Pending":
                return "pending";
            case "Confirmed":
            case "On processing":
                return "proses";
            case "Dikemas":
                return "kemas";
            case "Dikirim":
                return "kirim";
            case "Completed":
                return "terima";
            default:
                return "";
        }
    }

    // ---- member/banner/banner_promosi (Retrofit GET) and member/banner/<foto> ------------------------

    Reply bannerPromosi(Request request) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (MemberData.Banner banner : data(request).banners) {
            list.add(Reply.object("id", banner.id, "foto", request.baseUrl() + "member/banner/" + banner.foto));
        }
        return Reply.json(Reply.object("data", list));
    }

    Reply bannerImage(Request request) {
        String file = request.path().substring("member/banner/".length());
        for (MemberData.Banner banner : data(request).banners) {
            if (file.equals(banner.foto)) {
                return Reply.png(Images.png(640, 240, Images.parse(banner.color, file), Images.Shape.RECTANGLE));
            }
        }
        return Reply.notFound();
    }

    // ---- act_tarik_deposit.php: C4, jumlah, act=post ------------------------------------------------

    Reply tarikDeposit(Request request) {
        Store store = request.store();
        Member member = request.member();
        if (member == null) {
            return tarik("gagal", "Sesi login tidak berlaku, silahkan login ulang.", 0);
        }
        long amount = digits(request.param("jumlah"), 0);
        if (amount <= 0) {
            return tarik("gagal", "Jumlah tarik deposit tidak valid.", 0);
        }
        if (!member.hasBankData()) {
            return tarik("gagal", "Data rekening bank Anda belum diisi.", 0);
        }
        if (amount > member.saldo) {
            return tarik("gagal", "Saldo Anda tidak mencukupi. Saldo Anda " + rupiah(member.saldo) + ".", 0);
        }
        member.saldo -= amount;
        Txn txn = new Txn();
        txn.uid = member.uid;
        txn.kind = "withdraw";
        txn.type = "withdraw";
        txn.idJenisProduk = KODE_TARIK;
        txn.product = "Tarik Deposit";
        txn.nominal = String.valueOf(amount);
        txn.price = amount;
        txn.total = amount;
        txn.status = "On processing";
        txn.paymentMethod = member.bank;
        txn.customerNumber = member.norek;
        store.addTransaction(txn);
        String keterangan = "Tarik deposit " + rupiah(amount) + " ke rekening " + member.bank + " " + member.norek
                + " a.n. " + text(member.an) + " sedang diproses. Sisa saldo " + rupiah(member.saldo) + ".";
        txn.struk = keterangan;
        store.addMessage(member.uid, "Tarik Deposit", keterangan);
        return tarik("sukses", keterangan, amount);
    }

    private static Reply tarik(String status, String keterangan, long amount) {
        return Reply.json(Reply.object("status", status, "keterangan", keterangan, "jumlah_transfer", String.valueOf(amount)));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static Reply notSignedIn() {
        return AccountApi.status("gagal", "Sesi login tidak berlaku, silahkan login ulang.");
    }

    /** The digits of the text as a number ("50.000" is 50000), or the fallback when there are none. */
    static int digits(String text, int fallback) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 9) {
            return digits.isEmpty() ? fallback : Integer.MAX_VALUE;
        }
        return Integer.parseInt(digits);
    }

    /** "Rp 150.000". */
    static String rupiah(long value) {
        return "Rp " + String.format(Locale.ROOT, "%,d", value).replace(',', '.');
    }

    /** Lower-case hex MD5, left-padded to 32 digits, as NetworkTree.md5 computes it. */
    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String text) {
        return text(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
