// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the member area's own data, the "member" section of seed.json: the reward catalogue, the shop's
// products, the promotion banners, and (not seed data) the profile photos members upload.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MemberData {
    public List<Reward> rewards = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    /** Uploaded profile photos (JPEG bytes) by file name "<idagen>_<merchant>.jpg". */
    public transient Map<String, byte[]> photos = new HashMap<>();

    /** A reward members claim with their points (produk_reward.php). */
    public static final class Reward {
        public int id;
        public String judul;
        /** HTML. */
        public String keterangan;
        /** Points a claim takes from the member. */
        public long poin;
        /** Rewards left; a claim takes one. */
        public int jumlah;
        /** Image file name under img_produk/. */
        public String foto;
    }

    /** A product of the shop (data_produk.php, go_order_produk.php). */
    public static final class Product {
        public int id;
        public String judul;
        /** HTML. */
        public String keterangan;
        /** Price of one piece in rupiah. */
        public long harga;
        /** Pieces in stock. */
        public int jumlah;
        /** Image file name under img_produk/. */
        public String foto;
    }

    /** A promotion banner (member/banner/banner_promosi); its image is member/banner/<foto>. */
    public static final class Banner {
        public int id;
        public String foto;
        /** Colour of the generated image, "#RRGGBB". */
        public String color;
    }

    public Reward reward(String id) {
        for (Reward reward : rewards) {
            if (String.valueOf(reward.id).equals(id)) {
                return reward;
            }
        }
        return null;
    }

    public Product product(String id) {
        for (Product product : products) {
            if (String.valueOf(product.id).equals(id)) {
                return product;
            }
        }
        return null;
    }
}
