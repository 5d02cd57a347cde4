// Part of the stand-in for the app's backend (the original PHP server can't be had):
// one recorded transaction or order of a member. PPOB purchases and bill payments (kind "ppob"),
// deposit, voucher and product orders (kind "order") share one id sequence, because the app
// cancels and confirms any of them by its id alone (batal_transaksi.php, confirm_transfer.php).
// Areas add the fields they need.
package stubserver;

public class Txn {
    public int id;
    public String uid;
    /** "ppob", "order" or "withdraw" (act_tarik_deposit.php). */
    public String kind;
    /** The app's product type code (idJenisProduk): 1 pulsa, 2 PLN token, 3 bill, 4 deposit, ... */
    public String idJenisProduk;
    /** pulsa / ppob / deposit / voucher / produk: the list it shows in. */
    public String type;
    public String product;
    public String nominal;
    public long price;
    public long admin;
    public long kodeUnik;
    public long total;
    /** Pending, On processing, Completed, Confirmed, Cancelled, Failed, ... */
    public String status;
    public String paymentMethod;
    public String customerNumber;
    public String customerPhone;
    public String token;
    public String struk;
    public String icon;
    /** PPOB purchases: the id of the price bought (a repeat is the same price for the same number). */
    public int priceId;
    public String date;
    public String time;
    /** Epoch millis when it was recorded. */
    public long created;
    /** Voucher orders: the stockist (uid) the vouchers are ordered from. */
    public String stokis;
    /** Voucher orders: how many vouchers. */
    public int quantity;
}
