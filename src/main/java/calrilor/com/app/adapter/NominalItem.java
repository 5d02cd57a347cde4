/*
 * Holds one nominal option as an int id and five strings, all set once by the constructor and read
 * through getters.
 */
package calrilor.com.app.adapter;

public class NominalItem {

    private int id;
    private String product;
    private String title;
    private String description;
    private String imageUrl;
    private String price;

    /**
     * Leaves id at 0 and every string null.
     */
    public NominalItem() {
    }

    /**
     * Parameter order differs from field order: title, description and price come before
     * productId, which is stored as product, and image, which is stored as imageUrl.
     */
    public NominalItem(int id, String title, String description, String price, String productId,
                     String image) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.product = productId;
        this.imageUrl = image;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
