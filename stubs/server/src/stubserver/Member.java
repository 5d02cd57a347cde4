// Part of the stand-in for the app's backend (the original PHP server can't be had):
// a member (user account) as seed.json describes it, plus the session the last login opened.
package stubserver;

public final class Member {
    public String uid;
    /** Plain text: the app sends the typed password in clear to checklogin.php. */
    public String password;
    public String nama;
    public String email;
    public String phone;
    public String idagen;
    /** Code of the member's merchant (Merchant.merchant). */
    public String merchant;
    public String paket;
    public long saldo;
    public long poin;
    public long cashback;
    /** "active" or "inactive". */
    public String status;
    /** Bank data; all null/empty when the member has none. */
    public String bank;
    public String norek;
    public String an;
    public String alamat;
    public String provinsi;
    /** Uid of the member who referred this one, or null. */
    public String upline;
    public String regId;
    public int jvoucher;
    /** Must confirm each sign-in with a code sent by SMS (checklogin.php answers success 5). */
    public boolean otp;

    /** Set by each login, so a later login takes over (invalidates) the earlier session. Not seed data. */
    public transient String sessionToken;
    public transient String sessionKey;
    /** The sign-in code last issued to the member, the token of that OTP step and when (ms); null when none is open. Not seed data. */
    public transient String otpCode;
    public transient String otpToken;
    public transient long otpIssued;

    public boolean isActive() {
        return "active".equals(status);
    }

    public boolean hasBankData() {
        return norek != null && !norek.isEmpty();
    }
}
