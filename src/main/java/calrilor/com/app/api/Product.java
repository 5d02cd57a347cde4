package calrilor.com.app.api;

public class Product {

    private String title;
    private String price;
    private String photo;

    public Product(String title, String price, String photo) {
        this.title = title;
        this.price = price;
        this.photo = photo;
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
