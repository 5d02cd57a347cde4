/*
 * Mutable inbox row whose iconResId starts null and avatarColor starts at -1.
 */
package calrilor.com.app.api;

public class InboxMessage {
    public Integer iconResId = null;
    public String date;
    public String title;
    public String message;
    public int avatarColor = -1;
    public int id;
}
