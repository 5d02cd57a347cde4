// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the PPOB catalogue and favourite numbers, read from the "ppob" section of seed.json
// (Store.section("ppob", PpobData.class)). Purchases themselves go to the shared ledger (Txn).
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
}
