/*
 * Data for one row in NominalAdapter, which shows the title, the status and the subtitle as HTML.
 * Values are set only by the full constructor and read through getters. The no-argument
 * constructor leaves id at 0 and every string null.
 */
package calrilor.com.app.adapter2;

public class Payment {
    private int id;
    private String imageUrl, title, subtitle, status;

    public Payment(){

    }
    public Payment(int id, String title, String subtitle, String status, String imageUrl, String image) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.status = status;
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
