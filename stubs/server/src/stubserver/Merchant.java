// Part of the stand-in for the app's backend (the original PHP server can't be had):
// a merchant (the seller brand members belong to) as seed.json describes it.
package stubserver;

public final class Merchant {
    /** Code, e.g. "acme"; names the splash logo logo/<merchant>_splash.png. */
    public String merchant;
    public String merchant_key;
    public String nama_merchant;
    public String alamat_merchant;
    public String phone_merchant;
    public String email_merchant;
    public String web_merchant;
    public long minimaldeposit;
    /** Colour of the generated logo, "#RRGGBB". */
    public String color;
}
