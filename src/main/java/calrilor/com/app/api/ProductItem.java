/*
 * Holds one product's id, title, description and photo, readable through getters only.
 */
package calrilor.com.app.api;

public class ProductItem {

    private int productId;
    private String title;
    private String description;
    private String photo;

    /**
     * Leaves productId at 0 and all three strings null, and since there are no setters they stay
     * that way.
     */
    public ProductItem() {
    }

    public ProductItem(int productId, String title, String description, String photo) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public int getProductId() {
        return productId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

}
