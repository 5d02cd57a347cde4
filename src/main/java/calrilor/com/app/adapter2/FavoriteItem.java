/*
 * Plain row data for FavoriteAdapter, which reads these public fields directly.
 */
package calrilor.com.app.adapter2;

public class FavoriteItem {
    public int id;
    public String title;
    public String description;
    public String category;
    public String imageName;
}
