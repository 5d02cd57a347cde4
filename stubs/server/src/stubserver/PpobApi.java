// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the PPOB area: the prepaid catalogue (product groups and prices), paying a purchase from the
// wallet, the purchase's detail, the favourite numbers, and the operator logos and category icons
// (ENDPOINTS.md §3.4, §3.5, §3.11). Catalogue and favourites are in PpobData ("ppob" section of
// seed.json); purchases go to the shared ledger (Store.transactions(), kind "ppob").
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PpobApi implements Area {
    /** The price-row status text the app takes as buyable, exactly. */
    static final String NORMAL = "<font color=#009900>Produk normal</font>";
    static final String DISRUPTED = "<font color=#FF0000>Produk sedang gangguan</font>";
    /** The token text that makes the app hide the token row. */
    static final String NO_TOKEN = "xxxx-xxxx-xxxx-xxxx";
    static final String CATEGORY_PULSA = "1";
    static final String CATEGORY_PLN = "2";
    static final String CATEGORY_PAKET_DATA = "5";
    /** The only payment the server takes (Checkout's wallet radio). */
    static final String WALLET = "Wallet";
    /** A purchase of the same price for the same number within this time is a repeat. */
    static final long REPEAT_WINDOW_MILLIS = 24L * 60 * 60 * 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Router router) {
        router.add("ppob/produk_prabayar.php", this::produkPrabayar);
        router.add("ppob/go_checkout.php", this::goCheckout);
        router.add("ppob/checkout_detail.php", this::checkoutDetail);
        router.add("ppob/nomor_favorit.php", this::nomorFavorit);
        router.prefix("logooperator/", this::image);
        router.prefix("iconmenu/", this::image);
    }

    static PpobData data(Request request) {
        return request.store().section("ppob", PpobData.class);
    }

    // ---- produk_prabayar.php?get=produk: C4, nomorTujuan, idJenisProduk ------------------------
    // ---- produk_prabayar.php?get=price: C4, idProduk ----------------------------------------------

    Reply produkPrabayar(Request request) {
        if (request.member() == null) {
            return failed("Sesi login tidak berlaku, silahkan login ulang.");
        }
        PpobData data = data(request);
        if ("price".equals(request.param("get"))) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (PpobData.Price price : data.prices) {
                if (String.valueOf(price.group).equals(request.param("idProduk"))) {
                    rows.add(Reply.object(
                            "id", String.valueOf(price.id),
                            "nominal_produk", price.nominal,
                            "keterangan_produk", price.normal ? NORMAL : DISRUPTED,
                            "harga_produk", rupiah(price.harga),
                            "icon_produk", iconUrl(request, data.category(data.group(price.group).category))));
                }
            }
            return Reply.json(rows);
        }
        String category = request.param("idJenisProduk");
        boolean byOperator = CATEGORY_PULSA.equals(category) || CATEGORY_PAKET_DATA.equals(category);
        PpobData.Operator operator = byOperator ? data.operatorOf(request.param("nomorTujuan")) : null;
        List<Map<String, Object>> groups = new ArrayList<>();
        for (PpobData.Group group : data.groups) {
            if (group.category.equals(category) && (!byOperator || operator != null && operator.name.equals(group.operator))) {
                groups.add(Reply.object("id", group.id, "nama_produk", group.nama));
            }
        }
        if (groups.isEmpty()) {
            // not an array: the forms then say "Produk tidak di temukan."
            return failed("Produk tidak di temukan.");
        }
        return Reply.json(groups);
    }

    // ---- go_checkout.php: C4, nomorTujuan, nomorTujuanKirimToken, jenisPembayaran, idJenisProduk,
    //      simpanPaforite, namaPaforite, katagoriProduk, confirm, idPricePulsa ---------------------

    Reply goCheckout(Request request) {
        Store store = request.store();
        Member member = request.member();
        if (member == null) {
            return checkout("gagal", "Sesi login tidak berlaku, silahkan login ulang.", 0);
        }
        if (!WALLET.equals(request.param("jenisPembayaran"))) {
            return checkout("offbank", "Pembayaran " + request.param("jenisPembayaran")
                    + " belum tersedia, silahkan bayar dengan saldo Wallet.", 0);
        }
        PpobData data = data(request);
        String number = request.param("nomorTujuan").trim();
        PpobData.Price price = data.price(parseInt(request.param("idPricePulsa")));
        PpobData.Group group = price == null ? null : data.group(price.group);
        if (price == null || group == null || !group.category.equals(request.param("idJenisProduk"))) {
            return checkout("gagal", "Produk tidak di temukan.", 0);
        }
        if (number.isEmpty()) {
            return checkout("gagal", "Nomor tujuan belum diisi.", 0);
        }
        if (!price.normal) {
            return checkout("gagal", "Maaf produk ini sedang gangguan!", 0);
        }
        String product = group.nama.replace("-", " ") + " " + price.nominal;
        Txn earlier = recentPurchase(store, member, number, price.id);
        if (earlier != null && !"yes".equals(request.param("confirm"))) {
            return checkout("sudahpernahterjadi", "Transaksi " + product + " ke nomor " + number
                    + " sudah pernah terjadi pada " + earlier.date + " " + earlier.time
                    + ". Lanjutkan transaksi ini?", earlier.id);
        }
        if (member.saldo < price.harga) {
            return checkout("saldotidakcukup", "Saldo Anda tidak cukup. Saldo " + rupiah(member.saldo)
                    + ", harga " + product + " " + rupiah(price.harga) + ".", 0);
        }
        member.saldo -= price.harga;

        Txn txn = new Txn();
        txn.uid = member.uid;
        txn.kind = "ppob";
        txn.idJenisProduk = group.category;
        txn.type = "pulsa";
        txn.priceId = price.id;
        txn.product = group.nama.replace("-", " ");
        txn.nominal = price.nominal;
        txn.price = price.harga;
        txn.total = price.harga;
        txn.status = "Completed";
        txn.paymentMethod = WALLET;
        txn.customerNumber = number;
        txn.customerPhone = request.param("nomorTujuanKirimToken").trim();
        txn.token = CATEGORY_PLN.equals(group.category) ? plnToken() : NO_TOKEN;
        txn.icon = iconUrl(request, data.category(group.category));
        store.addTransaction(txn);
        txn.struk = struk(txn);

        if ("ya".equals(request.param("simpanPaforite"))) {
            saveFavorite(data, member, number, request.param("namaPaforite").trim(), group.category);
        }
        Map<String, Object> reply = Reply.object(
                "response", "sukses",
                "idorder", String.valueOf(txn.id),
                "keterangan", "Transaksi " + product + " ke nomor " + number + " berhasil.",
                "status", txn.status);
        return Reply.json(reply);
    }

    /** The member's latest purchase of this price for this number within the window, not cancelled or failed. */
    static Txn recentPurchase(Store store, Member member, String number, int priceId) {
        long since = System.currentTimeMillis() - REPEAT_WINDOW_MILLIS;
        Txn found = null;
        for (Txn txn : store.transactions()) {
            if ("ppob".equals(txn.kind) && member.uid.equals(txn.uid) && txn.priceId == priceId
                    && number.equals(txn.customerNumber) && txn.created >= since
                    && !"Cancelled".equals(txn.status) && !"Failed".equals(txn.status)) {
                found = txn;
            }
        }
        return found;
    }

    static void saveFavorite(PpobData data, Member member, String number, String name, String category) {
        for (PpobData.Favorite favorite : data.favorites) {
            if (favorite.uid.equals(member.uid) && favorite.nomor.equals(number) && favorite.category.equals(category)) {
                favorite.nama = name;
                return;
            }
        }
        int max = 0;
        for (PpobData.Favorite favorite : data.favorites) {
            max = Math.max(max, favorite.id);
        }
        PpobData.Favorite favorite = new PpobData.Favorite();
        favorite.id = max + 1;
        favorite.uid = member.uid;
        favorite.nomor = number;
        favorite.nama = name;
        favorite.category = category;
        data.favorites.add(favorite);
    }

    /** A 20-digit token in groups of four, as the app shows it. */
    static String plnToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i > 0 && i % 4 == 0) {
                token.append('-');
            }
            token.append(RANDOM.nextInt(10));
        }
        return token.toString();
    }

    static String struk(Txn txn) {
        String text = "ID Order: " + txn.id + "\n"
                + "Tanggal: " + txn.date + " " + txn.time + "\n"
                + "Produk: " + txn.product + " " + txn.nominal + "\n"
                + "Nomor: " + txn.customerNumber + "\n"
                + "Harga: " + rupiah(txn.total) + "\n"
                + "Status: " + txn.status;
        if (!NO_TOKEN.equals(txn.token)) {
            text += "\nToken: " + txn.token;
        }
        return text;
    }

    private static Reply checkout(String response, String keterangan, int idorder) {
        return Reply.json(Reply.object(
                "response", response,
                "idorder", String.valueOf(idorder),
                "keterangan", keterangan,
                "status", ""));
    }

    // ---- checkout_detail.php: C4, idOrder, idJenisProduk -----------------------------------------

    Reply checkoutDetail(Request request) {
        Member member = request.member();
        Txn txn = member == null ? null : request.store().transaction(member, request.param("idOrder"));
        if (txn == null || !"ppob".equals(txn.kind)) {
            return Reply.json(Reply.object("response", "gagal",
                    "keterangan", "Data order dengan id " + request.param("idOrder") + " tidak di temukan."));
        }
        return Reply.json(Reply.object(
                "response", "sukses",
                "status", txn.status,
                "statushtml", statusHtml(txn.status),
                "nama_produk", txn.product,
                "txt_struk", txn.struk == null ? "" : txn.struk,
                "txt_token", txn.token == null ? NO_TOKEN : txn.token,
                "nominal_produk", txn.nominal,
                "id_order", String.valueOf(txn.id),
                "tanggal_order", txn.date + " " + txn.time,
                "no_hp_tujuan", txn.customerNumber,
                "no_id_pelanggan", txn.customerNumber,
                "no_hp_pelanggan", txn.customerPhone == null ? "" : txn.customerPhone,
                "jenis_pembayaran", txn.paymentMethod,
                "jumlah", rupiah(txn.price),
                "biaya_admin", rupiah(txn.admin),
                "fee", rupiah(0),
                "kode_unik", String.valueOf(txn.kodeUnik),
                "total", rupiah(txn.total),
                "keterangan", "Completed".equals(txn.status) ? "Transaksi berhasil." : "Transaksi " + txn.status + ".",
                "batas_waktu", "-",
                "icon_produk", txn.icon == null ? "" : txn.icon));
    }

    static String statusHtml(String status) {
        String color = "Completed".equals(status) ? "#009900"
                : "Cancelled".equals(status) || "Failed".equals(status) ? "#FF0000" : "#FF8800";
        return "<font color=" + color + ">" + status + "</font>";
    }

    // ---- nomor_favorit.php: C4, keywoard; ?act=delete: C4, idFavorite ("[9, 5]") ------------------

    Reply nomorFavorit(Request request) {
        Member member = request.member();
        if (member == null) {
            return failed("Sesi login tidak berlaku, silahkan login ulang.");
        }
        PpobData data = data(request);
        if ("delete".equals(request.param("act"))) {
            List<String> ids = new ArrayList<>();
            Matcher matcher = Pattern.compile("\\d+").matcher(request.param("idFavorite"));
            while (matcher.find()) {
                ids.add(matcher.group());
            }
            int deleted = 0;
            for (Iterator<PpobData.Favorite> it = data.favorites.iterator(); it.hasNext(); ) {
                PpobData.Favorite favorite = it.next();
                if (favorite.uid.equals(member.uid) && ids.contains(String.valueOf(favorite.id))) {
                    it.remove();
                    deleted++;
                }
            }
            return Reply.json(Reply.object("response", "sukses", "keterangan", deleted + " nomor favorit dihapus."));
        }
        String keyword = request.param("keywoard").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (PpobData.Favorite favorite : data.favorites) {
            PpobData.Category category = data.category(favorite.category);
            String label = category == null ? "" : category.label;
            String text = (favorite.nomor + " " + favorite.nama + " " + label).toLowerCase(Locale.ROOT);
            if (favorite.uid.equals(member.uid) && (keyword.isEmpty() || text.contains(keyword))) {
                rows.add(Reply.object(
                        "id", String.valueOf(favorite.id),
                        // the app only looks it up in its people_images avatars (four: 0-3), and an
                        // index past them would stop the list loading, so higher codes are sent as 3
                        "id_jenis_produk", String.valueOf(Math.min(parseInt(favorite.category), 3)),
                        "nomor", favorite.nomor,
                        "kategori", label,
                        "kategori_produk", label,
                        "keterangan", (favorite.nama.isEmpty() ? "" : "<b>" + favorite.nama + "</b> ") + favorite.nomor));
            }
        }
        return Reply.json(rows);
    }

    // ---- logooperator/<label>.png, iconmenu/<name>.png ----------------------------------------------

    Reply image(Request request) {
        String path = request.path();
        if (!path.endsWith(".png")) {
            return Reply.notFound();
        }
        String name = path.substring(path.indexOf('/') + 1, path.length() - ".png".length());
        boolean icon = path.startsWith("iconmenu/");
        return Reply.png(Images.png(64, 64, name, icon ? Images.Shape.CIRCLE : Images.Shape.ROUNDED_RECTANGLE));
    }

    static String iconUrl(Request request, PpobData.Category category) {
        return category == null ? "" : request.baseUrl() + "iconmenu/" + category.label.toLowerCase(Locale.ROOT).replace(" ", "_") + ".png";
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** "Rp 10.500" */
    static String rupiah(long amount) {
        return "Rp " + String.format(Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Reply failed(String keterangan) {
        return Reply.json(Reply.object("response", "gagal", "keterangan", keterangan));
    }
}
