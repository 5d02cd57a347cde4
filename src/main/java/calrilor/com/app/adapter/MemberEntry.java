/*
 * Bare data holder of four public, mutable string fields and no methods.
 */
package calrilor.com.app.adapter;

public class MemberEntry {
    public String title;
    public String value;
    public String subtitle;
    public String note;
}
