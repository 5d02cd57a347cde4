// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the order area's own data, the "orders" section of seed.json: the merchant's bank accounts
// the members pay their orders to (and which of them are switched off), the payment window, the
// voucher price, the stockists, and the deposit/voucher transfers between members.
// The orders themselves are Txn rows of the shared ledger (Store.transactions()).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class OrderData {
    /** The accounts orders are paid to, by the payment method name the app sends. */
    public List<Bank> banks = new ArrayList<>();
    /** Minutes a member has to pay an order after placing it. */
    public int paymentMinutes = 180;
    /** Price of one voucher. */
    public long voucherPrice = 100000;
    /** Uids of the members who sell vouchers (stockists). */
    public List<String> stokis = new ArrayList<>();
    public List<Transfer> transfers = new ArrayList<>();

    /** The bank whose name is the payment method, or null (also for "Wallet"). */
    public Bank bank(String method) {
        for (Bank bank : banks) {
            if (bank.nama.equalsIgnoreCase(method == null ? "" : method.trim())) {
                return bank;
            }
        }
        return null;
    }

    public static final class Bank {
        /** The payment method as the app names it, e.g. "Bank BCA", "ATM Bank Transfer". */
        public String nama;
        public String nomor_rekening;
        public String nama_rekening;
        /** false = switched off: orders paid through it are refused with "offbank". */
        public boolean aktif = true;
    }

    /** A transfer of deposit (saldo) or vouchers from one member to another. */
    public static final class Transfer {
        public int id;
        /** "deposit" or "voucher". */
        public String kind;
        public String from;
        public String to;
        public long jumlah;
        /** "yyyy-MM-dd HH:mm". */
        public String waktu;
    }
}
