/*
 * An id and name pair with no setters; the no-argument constructor leaves the id at 0 and the name
 * null.
 */
package calrilor.com.app.adapter2;

public class Nominal {
    private int id;
    private String name;

    public Nominal(){

    }

    public Nominal(int id, String name) {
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
