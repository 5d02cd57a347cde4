/*
 * Immutable product whose id, title, price and photo are fixed at construction. HomeFragment fills
 * price from the server's poin field and reads getId when a row is tapped.
 */
package calrilor.com.app.api;

public class Product {

    private int id;
    private String title;
    private String price;
    private String photo;

    public Product(int id, String title, String price, String photo) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPhoto() {
        return photo;
    }

}
