// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the PPOB area: the prepaid catalogue (product groups and prices), the postpaid bill products and
// the bill inquiry, paying a purchase or a bill from the wallet, the transaction's detail and its
// transfer instructions, the favourite numbers, and the operator logos and category icons
// (ENDPOINTS.md §3.4, §3.5, §3.11). Catalogue, bills and favourites are in PpobData ("ppob" section
// of seed.json); purchases go to the shared ledger (Store.transactions(), kind "ppob", type "pulsa"
// for prepaid products and "ppob" for bills).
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
    static final String CATEGORY_BILL = "3";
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
        router.add("ppob/produk_pascabayar.php", this::produkPascabayar);
        router.add("ppob/cek_tagihan.php", this::cekTagihan);
        router.add("ppob/payment.php", this::payment);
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
        if (CATEGORY_BILL.equals(request.param("idJenisProduk"))) {
            return payBill(request, member, data);
        }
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

    // ---- produk_pascabayar.php?get=produk: C4, nomorTujuan, idJenisProduk=3, katagoriProduk ---------

    Reply produkPascabayar(Request request) {
        if (request.member() == null) {
            return failed("Sesi login tidak berlaku, silahkan login ulang.");
        }
        List<Map<String, Object>> products = new ArrayList<>();
        for (PpobData.BillProduct product : data(request).billProducts) {
            if (product.category.equals(request.param("katagoriProduk"))) {
                products.add(Reply.object("id", product.id, "nama_produk", product.nama));
            }
        }
        if (products.isEmpty()) {
            // not an array: the form then says "Produk tidak di temukan."
            return failed("Produk tidak di temukan.");
        }
        return Reply.json(products);
    }

    // ---- cek_tagihan.php: C4, nomorIdPelanggan, idProduk, nomorHp, method=inq ----------------------

    /** Looks the customer id up in the open bills of the product; a found bill is kept as an inquiry. */
    Reply cekTagihan(Request request) {
        Member member = request.member();
        if (member == null) {
            return inquiryFailed("99", "Sesi login tidak berlaku, silahkan login ulang.");
        }
        PpobData data = data(request);
        PpobData.BillProduct product = data.billProduct(parseInt(request.param("idProduk")));
        if (product == null) {
            return inquiryFailed("30", "Produk tidak di temukan.");
        }
        String customer = request.param("nomorIdPelanggan").trim();
        PpobData.Bill bill = data.bill(product.id, customer);
        if (bill == null) {
            return inquiryFailed("14", "ID pelanggan " + customer + " tidak terdaftar pada produk " + product.nama + ".");
        }
        if (bill.paid) {
            return inquiryFailed("88", "Tagihan " + product.nama + " " + bill.customer + " periode " + bill.periode
                    + " sudah lunas.");
        }
        PpobData.Inquiry inquiry = new PpobData.Inquiry();
        inquiry.id = "INQ" + (100001 + data.inquiries.size());
        inquiry.uid = member.uid;
        inquiry.bill = bill;
        inquiry.admin = product.admin;
        data.inquiries.add(inquiry);
        return Reply.json(Reply.object(
                "nama", bill.nama,
                "keterangan", "Tagihan ditemukan.",
                "status", "00",
                "struk", billText(product, bill, inquiry.admin),
                "nominal", rupiah(bill.tagihan),
                "totalharga", rupiah(bill.tagihan + inquiry.admin),
                "idprice", String.valueOf(product.id),
                "adminbank", rupiah(inquiry.admin),
                "noIdInquery", inquiry.id));
    }

    /** Every key the app reads, so it gets to the status and shows the text in its WARNING dialog. */
    private static Reply inquiryFailed(String status, String keterangan) {
        return Reply.json(Reply.object("nama", "", "keterangan", keterangan, "status", status, "struk", "",
                "nominal", "0", "totalharga", "0", "idprice", "0", "adminbank", "0", "noIdInquery", ""));
    }

    static String billText(PpobData.BillProduct product, PpobData.Bill bill, long admin) {
        return "TAGIHAN " + product.nama.toUpperCase(Locale.ROOT) + "\n"
                + "ID PELANGGAN : " + bill.customer + "\n"
                + "NAMA         : " + bill.nama + "\n"
                + "PERIODE      : " + bill.periode + "\n"
                + "TAGIHAN      : " + rupiah(bill.tagihan) + "\n"
                + "ADMIN        : " + rupiah(admin) + "\n"
                + "TOTAL BAYAR  : " + rupiah(bill.tagihan + admin);
    }

    // ---- go_checkout.php for a bill (idJenisProduk 3): adminBank, noIdInquery, nominal ---------------

    /** Pays the bill the named inquiry found, for the customer id it was made for: the bill plus the admin fee. */
    Reply payBill(Request request, Member member, PpobData data) {
        Store store = request.store();
        PpobData.Inquiry inquiry = data.inquiry(request.param("noIdInquery"));
        String number = request.param("nomorTujuan").trim();
        if (inquiry == null || !inquiry.uid.equals(member.uid) || inquiry.bill != data.bill(inquiry.bill.product, number)) {
            return checkout("gagal", "Data tagihan tidak di temukan, silahkan cek tagihan ulang.", 0);
        }
        PpobData.Bill bill = inquiry.bill;
        PpobData.BillProduct product = data.billProduct(bill.product);
        if (bill.paid) {
            return checkout("gagal", "Tagihan " + product.nama + " " + bill.customer + " periode " + bill.periode
                    + " sudah lunas.", 0);
        }
        long total = bill.tagihan + inquiry.admin;
        if (member.saldo < total) {
            return checkout("saldotidakcukup", "Saldo Anda tidak cukup. Saldo " + rupiah(member.saldo)
                    + ", tagihan " + product.nama + " " + rupiah(total) + ".", 0);
        }
        member.saldo -= total;
        bill.paid = true;

        Txn txn = new Txn();
        txn.uid = member.uid;
        txn.kind = "ppob";
        txn.idJenisProduk = CATEGORY_BILL;
        txn.type = "ppob";
        txn.product = product.nama;
        txn.nominal = "Tagihan " + bill.periode;
        txn.price = bill.tagihan;
        txn.admin = inquiry.admin;
        txn.total = total;
        txn.status = "Completed";
        txn.paymentMethod = WALLET;
        txn.customerNumber = bill.customer;
        txn.customerPhone = request.param("nomorTujuanKirimToken").trim();
        txn.token = NO_TOKEN;
        txn.icon = iconUrl(request, data.category(CATEGORY_BILL));
        store.addTransaction(txn);
        txn.struk = "ID Order: " + txn.id + "\n"
                + "Tanggal: " + txn.date + " " + txn.time + "\n"
                + billText(product, bill, inquiry.admin) + "\n"
                + "Status: LUNAS";

        if ("ya".equals(request.param("simpanPaforite"))) {
            saveFavorite(data, member, bill.customer, request.param("namaPaforite").trim(), CATEGORY_BILL);
        }
        return Reply.json(Reply.object(
                "response", "sukses",
                "idorder", String.valueOf(txn.id),
                "keterangan", "Pembayaran " + product.nama + " " + bill.customer + " berhasil.",
                "status", txn.status));
    }

    // ---- checkout_detail.php: C4, idOrder, idJenisProduk -----------------------------------------
    // PPOB purchases and bills, and the deposit orders (code 4) the transaction lists show with them

    Reply checkoutDetail(Request request) {
        Member member = request.member();
        Txn txn = member == null ? null : request.store().transaction(member, request.param("idOrder"));
        boolean depositOrder = txn != null && isDepositOrder(txn);
        if (txn == null || !"ppob".equals(txn.kind) && !depositOrder) {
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
                "jumlah", money(txn, txn.price),
                "biaya_admin", money(txn, txn.admin),
                "fee", money(txn, 0),
                "kode_unik", String.valueOf(txn.kodeUnik),
                "total", money(txn, txn.total),
                // the app shows this one as plain text
                "keterangan", depositOrder ? OrderApi.note(request, txn).replaceAll("<[^>]+>", "")
                        : "Completed".equals(txn.status) ? "Transaksi berhasil." : "Transaksi " + txn.status + ".",
                "batas_waktu", depositOrder ? OrderApi.deadline(request, txn).format(OrderApi.MINUTES) : "-",
                "icon_produk", txn.icon == null ? "" : txn.icon));
    }

    /** A deposit order (order area): paid by bank transfer, so it waits for the transfer. */
    static boolean isDepositOrder(Txn txn) {
        return "order".equals(txn.kind) && "deposit".equals(txn.type);
    }

    /** An amount of the transaction, written as its area writes amounts (deposit orders as on their order screens). */
    static String money(Txn txn, long amount) {
        return isDepositOrder(txn) ? OrderApi.rupiah(amount) : rupiah(amount);
    }

    // ---- payment.php: C4, idOrder ------------------------------------------------------------------

    /**
     * The transfer instructions of a transaction awaiting payment: the deposit orders the PPOB detail
     * offers them for; the same reply as the order area's pembayaran.php.
     */
    Reply payment(Request request) {
        return new OrderApi().payment(request);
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
