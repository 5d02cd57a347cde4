// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the history area (ENDPOINTS.md §3.7): the member's transaction lists of the PULSA and PPOB tabs
// (ppob/list_transaksi.php) and the withdrawals of the WITHDRAW tab (history_data_bonus.php), read
// from the shared ledger (Store.transactions()) and filtered by the number typed and the date range.
//
// List replies are JSON arrays; when nothing matches, the reply is an object instead, which is
// what makes the app's lists show their empty view (they show it only when the array can't be read).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HistoryApi implements Area {

    @Override
    public void register(Router router) {
        router.add("ppob/list_transaksi.php", this::listTransaksi);
        router.add("history_data_bonus.php", this::historyBonus);
    }

    // ---- ppob/list_transaksi.php: C4, nomorTujuan, dariTanggal, sampaiTanggal, session_key, type ------

    /**
     * type=ppob: the bills paid; type=pulsa: the other PPOB purchases and the deposit orders (code 4),
     * the transactions the PPOB detail offers cancelling and the transfer instructions for.
     */
    Reply listTransaksi(Request request) {
        Member member = request.member();
        String type = request.param("type");
        if (member == null || !"pulsa".equals(type) && !"ppob".equals(type)) {
            return nothingFound();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn txn : request.store().transactions()) {
            boolean listed = "ppob".equals(txn.kind) ? type.equals(txn.type)
                    : "pulsa".equals(type) && PpobApi.isDepositOrder(txn);
            if (!listed || !shown(request, member, txn)) {
                continue;
            }
            rows.add(0, Reply.object(
                    "txt_no_orders", String.valueOf(txn.id),
                    "id_jenis_product", text(txn.idJenisProduk),
                    "txt_dates", text(txn.date),
                    "txt_times", shortTime(txn.time),
                    "txt_product", (text(txn.product) + " " + text(txn.nominal)).trim(),
                    "txt_pembayaran", text(txn.paymentMethod),
                    "txt_no_pelanggan", text(txn.customerNumber),
                    "txt_price", "<b>" + PpobApi.money(txn, txn.total) + "</b>",
                    "txt_status", PpobApi.statusHtml(text(txn.status)),
                    "txt_struk", text(txn.struk),
                    "icon_produk", text(txn.icon)));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    // ---- history_data_bonus.php: C4, nomorTujuan, dariTanggal, sampaiTanggal, type=historywithdraw ----

    /** The member's withdrawals (act_tarik_deposit.php), newest first. */
    Reply historyBonus(Request request) {
        Member member = request.member();
        if (member == null || !"historywithdraw".equals(request.param("type"))) {
            return nothingFound();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Txn txn : request.store().transactions()) {
            if (!"withdraw".equals(txn.kind) || !shown(request, member, txn)) {
                continue;
            }
            rows.add(0, Reply.object(
                    "txt_no_order", String.valueOf(txn.id),
                    "id_jenis_produk", text(txn.idJenisProduk),
                    "txt_date", text(txn.date),
                    "txt_time", shortTime(txn.time),
                    "txt_product", text(txn.product),
                    "txt_pembayaran", text(txn.paymentMethod),
                    "txt_no_pelanggan", text(txn.customerNumber),
                    "txt_price", "<b>" + PpobApi.rupiah(txn.total) + "</b>",
                    "txt_status", PpobApi.statusHtml(text(txn.status)),
                    "txt_struk", text(txn.struk)));
        }
        return rows.isEmpty() ? nothingFound() : Reply.json(rows);
    }

    /**
     * The member's own transaction, recorded from dariTanggal to sampaiTanggal (yyyy-MM-dd, either may be
     * empty), whose id or customer number holds the number typed.
     */
    private static boolean shown(Request request, Member member, Txn txn) {
        String from = request.param("dariTanggal").trim();
        String to = request.param("sampaiTanggal").trim();
        String filter = request.param("nomorTujuan").trim();
        String date = text(txn.date);
        return member.uid.equals(txn.uid)
                && (from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)
                && (String.valueOf(txn.id).contains(filter) || text(txn.customerNumber).contains(filter));
    }

    /** The list reply when nothing matches: not an array, so the app shows its empty view. */
    private static Reply nothingFound() {
        return Reply.json(Reply.object("response", "kosong", "keterangan", "Data tidak ditemukan."));
    }

    private static String shortTime(String time) {
        String value = text(time);
        return value.length() > 5 ? value.substring(0, 5) : value;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
