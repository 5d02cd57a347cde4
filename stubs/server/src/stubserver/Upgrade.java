// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the app-upgrade notice get_upgrade.php serves (shown only when versi > the app's versionCode).
package stubserver;

public final class Upgrade {
    public int versi;
    public String keterangan;
    public String linkdownload;
}
