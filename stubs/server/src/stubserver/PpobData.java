// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the PPOB catalogue and favourite numbers, and the postpaid bill products with the open bills of
// their customers, read from the "ppob" section of seed.json (Store.section("ppob", PpobData.class)),
// plus the bill inquiries made since. Purchases themselves go to the shared ledger (Txn).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class PpobData {
    /** The product categories by the app's product type code (idJenisProduk). */
    public List<Category> categories = new ArrayList<>();
    /** Mobile operators and the number prefixes (first four digits) that tell them. */
    public List<Operator> operators = new ArrayList<>();
    /** Product groups: what the forms' spinner lists (an operator, a wallet, a game...). */
    public List<Group> groups = new ArrayList<>();
    /** Prices of the groups: what the forms' price list shows. */
    public List<Price> prices = new ArrayList<>();
    public List<Favorite> favorites = new ArrayList<>();
    /** Postpaid bill products: what the bill form's spinner lists for its category. */
    public List<BillProduct> billProducts = new ArrayList<>();
    /** The customers' open bills, by bill product and customer id (a paid one stays, marked paid). */
    public List<Bill> bills = new ArrayList<>();
    /** Bill inquiries made (cek_tagihan.php), which a bill payment names by its id; not seeded. */
    public List<Inquiry> inquiries = new ArrayList<>();

    public static final class Category {
        /** The app's idJenisProduk, e.g. "1" pulsa, "2" PLN token, "5" paket data. */
        public String code;
        /** Shown with favourite numbers; its lower-case form (spaces to "_") names the icon. */
        public String label;
    }

    public static final class Operator {
        public String name;
        public List<String> prefixes = new ArrayList<>();
    }

    public static final class Group {
        public int id;
        /** Category code. */
        public String category;
        /** For pulsa and paket data: the operator whose numbers it serves, else null. */
        public String operator;
        /** As the app shows it: upper-cased, "-" as space; lower-cased it names the operator logo. */
        public String nama;
    }

    public static final class Price {
        public int id;
        public int group;
        public String nominal;
        public long harga;
        /** False for a disrupted product, which can't be bought. */
        public boolean normal = true;
    }

    public static final class Favorite {
        public int id;
        public String uid;
        public String nomor;
        public String nama;
        /** Category code. */
        public String category;
    }

    public static final class BillProduct {
        public int id;
        /** The bill form's category: pln, telkom, pascabayar, finance, bpjs, tv or pdam. */
        public String category;
        public String nama;
        /** The admin fee added to every bill of this product. */
        public long admin;
    }

    public static final class Bill {
        /** BillProduct id. */
        public int product;
        /** Customer id / account number as the customer types it. */
        public String customer;
        public String nama;
        /** The period or instalment the bill is for, e.g. "NOV 2026", "ANGSURAN 7/24". */
        public String periode;
        public long tagihan;
        public boolean paid;
    }

    /** One cek_tagihan.php answer: the bill a member looked up, kept until it is paid. */
    public static final class Inquiry {
        public String id;
        public String uid;
        public Bill bill;
        public long admin;
    }

    public Category category(String code) {
        for (Category category : categories) {
            if (category.code.equals(code)) {
                return category;
            }
        }
        return null;
    }

    public Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    public Price price(int id) {
        for (Price price : prices) {
            if (price.id == id) {
                return price;
            }
        }
        return null;
    }

    /** The operator whose prefix the number starts with ("62..." read as "0..."), else null. */
    public Operator operatorOf(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        if (digits.startsWith("62")) {
            digits = "0" + digits.substring(2);
        }
        for (Operator operator : operators) {
            for (String prefix : operator.prefixes) {
                if (digits.startsWith(prefix)) {
                    return operator;
                }
            }
        }
        return null;
    }

    public BillProduct billProduct(int id) {
        for (BillProduct product : billProducts) {
            if (product.id == id) {
                return product;
            }
        }
        return null;
    }

    /** The bill of this product for this customer id (spaces and dashes ignored), else null. */
    public Bill bill(int product, String customer) {
        String wanted = customer == null ? "" : customer.replaceAll("[\\s-]", "");
        for (Bill bill : bills) {
            if (bill.product == product && bill.customer.equals(wanted)) {
                return bill;
            }
        }
        return null;
    }

    public Inquiry inquiry(String id) {
        for (Inquiry inquiry : inquiries) {
            if (inquiry.id.equals(id == null ? "" : id.trim())) {
                return inquiry;
            }
        }
        return null;
    }
}
