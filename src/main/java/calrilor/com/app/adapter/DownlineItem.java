package calrilor.com.app.adapter;

/**
 * One row of the downline/deposit lists (item_downline), built from the server's nama, username,
 * merchant, session, pesanterakhir, waktu and jpesanpending. Has only getters, so fields are fixed
 * at construction. A tapped row hands its selection key (the username) and selection value (the
 * session) to SessionState.
 */
public class DownlineItem {

    private String name;
    private String username;
    private String merchant;
    private String session;
    private String lastOrder;
    private String lastOrderTime;
    private String pendingCount;

    public DownlineItem(String nama, String username, String merchant, String session,
                        String pesanterakhir, String waktu, String jpesanpending) {
        this.name = nama;
        this.username = username;
        this.merchant = merchant;
        this.session = session;
        this.lastOrder = pesanterakhir;
        this.lastOrderTime = waktu;
        this.pendingCount = jpesanpending;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getSession() {
        return session;
    }

    public String getLastOrder() {
        return lastOrder;
    }

    public String getLastOrderTime() {
        return lastOrderTime;
    }

    public String getPendingCount() {
        return pendingCount;
    }

    /**
     * The username, which a tapped row passes to SessionState.skip.
     */
    public String getSelectionKey() {
        return username;
    }

    /**
     * The session, which a tapped row passes to SessionState.discard.
     */
    public String getSelectionValue() {
        return session;
    }
}
