/*
 * Pairs an int id with a name, both fixed by the constructor. The empty constructor leaves them 0
 * and null.
 */
package calrilor.com.app.adapter;

public class IdNameItem {

    private String name;
    private int id;

    public IdNameItem() {
    }

    public IdNameItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
