/*
 * Stores the signed-in user's session data, merchant details, counters and keys as strings in the
 * app's default SharedPreferences, so the values survive process restarts. Each static setter
 * loads those preferences from the given Context, writes one key through an editor and commits it.
 * Each getter loads them again and returns the stored string, or a default that differs per key.
 * resetSession writes placeholder values over most user and merchant keys in a single commit. The
 * static prefs field is overwritten by every accessor that takes a Context, and none of them reads
 * it without reloading it first.
 */
package calrilor.com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SessionPrefs {

    /**
     * Each constant names one entry in the default SharedPreferences. Its string value, not the
     * constant's name, is what lands on disk, so changing a value leaves data saved under the old
     * key unreachable.
     */
    public static final String FOTO = "foto";
    // the profile photo's URL; "foto" holds the photo file of the product last opened
    public static final String FOTOPROFILE = "fotoprofile";
    public static final String COUNTDOWNLINE = "countdownline";
    /**
     * Its stored key is "countpendingbelanjaproduk", which differs from
     * COUNTPENDINGBELANJAPRODUK's "countbelanjapendingproduk". The two constants therefore address
     * separate entries, and resetSession writes only this one.
     */
    public static final String COUNTPENDINGEXCECUTIVEPARTNER = "countpendingbelanjaproduk";
    public static final String NOMORHP = "nomorhp";
    public static final String SESSIONACTIVITY = "sessionActivity";
    public static final String COUNTCHAT = "countchat";
    public static final String COUNTCHAT1 = "countchat1";
    public static final String NAMAMERCHANT = "namamerchant";
    public static final String ALAMATMERCHANT = "alamatmerchant";
    public static final String WEBMERCHANT = "webmerchant";
    public static final String PHONEMERCHANT = "phonemerchant";
    public static final String EMAILMERCHANT = "emailmerchant";
    public static final String COUNTPENDINGBELANJAPRODUK = "countbelanjapendingproduk";
    public static final String COUNTPENDINGBELANJAPULSA = "countbelanjapendingpulsa";
    public static final String COUNTPENDINGBELANJAPPOB = "countbelanjapendingppob";
    public static final String COUNTVOUCHER = "countvoucher";
    /**
     * Balance and points are kept as strings. Their getters default to "0" and resetSession writes
     * "0", so parsing the result as a number yields zero both on a fresh install and after a
     * reset.
     */
    public static final String SALDO = "saldo";
    public static final String POIN = "poin";
    public static final String IDAGEN = "idagen";
    public static final String IDPRODUK = "idproduk";
    public static final String IDREWARD = "idreward";
    public static final String NAMAUSER = "namauser";
    public static final String PHONEUSER = "phoneuser";
    public static final String EMAILUSER = "emailuser";
    /**
     * resetSession writes the literal "logout" into both credentials rather than removing them.
     * After a reset, getLoginUsername therefore returns "logout", not its "0" default.
     */
    public static final String REDIENT_LOGIN_USERNAME = "login_username";
    public static final String REDIENT_LOGIN_PASSWORD = "login_password";
    /**
     * getSessionLogin returns "" when this key was never written, but "logout" after resetSession,
     * so a logged-out check has two possible values to compare against.
     */
    public static final String SESSIONLOGIN = "sessionlogin";
    public static final String PAKETUSER = "paketuser";
    public static final String MINIMALDEPOSIT = "minimaldeposit";
    public static final String VPNURL = "vpnurl";
    public static final String MERCHANT = "merchant";
    public static final String SESSIONKEY = "sessionKey";
    public static final String MERCHANTKEY = "merchantkey";
    public static final String LISENSIKEY = "lisensikey";
    public static final String REGISTRATION_ID = "registration_id";
    public static final String CASHBACK = "cashback";
    public static final String LINK = "link";
    /**
     * Lazily created by getInstance. No method in this class keeps data in the object, since every
     * accessor is static.
     */
    static SessionPrefs instance;
    /**
     * Reassigned from the Context at the start of each accessor, so it holds whichever
     * SharedPreferences the most recent call loaded.
     */
    static SharedPreferences prefs;

    /**
     * All writes go through one editor and one commit, so they land together. Keys this method
     * does not write keep their values across a reset: SESSIONKEY, MERCHANTKEY, LISENSIKEY,
     * VPNURL, REGISTRATION_ID, CASHBACK, LINK, PAKETUSER, MERCHANT and the three
     * COUNTPENDINGBELANJA keys.
     */
    public static void resetSession(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Writes a marker instead of removing the key, so getters return "logout" rather than
        // their defaults. For example, getIdAgen then returns "logout", not "0".
        editor.putString(REDIENT_LOGIN_PASSWORD, "logout");
        editor.putString(REDIENT_LOGIN_USERNAME, "logout");
        editor.putString(IDAGEN, "logout");
        editor.putString(SESSIONLOGIN, "logout");
        // "loginflag" and "wallet" are written here by raw key; no accessor in this class reads
        // them.
        editor.putBoolean("loginflag", false);
        editor.putString("wallet", "0");
        // Balance, points and counters go back to "0", matching the defaults of their getters.
        editor.putString(SALDO, "0");
        editor.putString(POIN, "0");
        editor.putString(COUNTVOUCHER, "0");
        editor.putString(COUNTDOWNLINE, "0");
        // Merchant and profile fields are reset to the empty string. Because the keys now exist,
        // getters whose default is "0", such as getNamaMerchant, return "" after a reset instead
        // of "0".
        editor.putString(NAMAMERCHANT, "");
        editor.putString(ALAMATMERCHANT, "");
        editor.putString(PHONEMERCHANT, "");
        editor.putString(EMAILMERCHANT, "");
        editor.putString(WEBMERCHANT, "");
        editor.putString(IDREWARD, "");
        // Reset to "", unlike the other counters here, which get "0".
        editor.putString(COUNTPENDINGEXCECUTIVEPARTNER, "");
        editor.putString(IDPRODUK, "");
        editor.putString(NOMORHP, "");
        editor.putString(SESSIONACTIVITY, "");
        editor.putString(FOTO, "");
        editor.putString(FOTOPROFILE, "");
        editor.putString(COUNTCHAT, "0");
        editor.putString(NAMAUSER, "");
        editor.putString(COUNTCHAT1, "0");
        editor.putString(PHONEUSER, "");
        editor.putString(EMAILUSER, "");
        editor.putString(MINIMALDEPOSIT, "");
        // commit writes synchronously on the calling thread before returning, as in every setter
        // of this class, so a read made right after a setter sees the new value.
        editor.commit();

    }

    /**
     * getRegistrationId returns "0" until this has run.
     */
    public static void setRegistrationId(Context context, String id) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGISTRATION_ID, id);
        editor.commit();
    }

    /**
     * The balance is stored exactly as passed, with no numeric check, so getSaldo returns whatever
     * format the caller supplied.
     */
    public static void setSaldo(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SALDO, value);
        editor.commit();
    }

    public static void setSessionActivity(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SESSIONACTIVITY, value);
        editor.commit();
    }

    /**
     * This is the only writer of SESSIONKEY, and resetSession leaves that key alone, so the value
     * outlives a logout until this is called again.
     */
    public static void setSessionKey(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SESSIONKEY, value);
        editor.commit();
    }

    public static void setSessionLogin(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SESSIONLOGIN, value);
        editor.commit();
    }

    /**
     * Writes the same key that resetSession sets to "logout".
     */
    public static void setLoginUsername(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REDIENT_LOGIN_USERNAME, value);
        editor.commit();
    }

    /**
     * getVpnUrl returns "0" rather than "" when this was never called.
     */
    public static void setVpnUrl(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(VPNURL, value);
        editor.commit();
    }

    public static void setWebMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(WEBMERCHANT, value);
        editor.commit();
    }

    /**
     * Returns "0" when no cashback was ever stored; resetSession does not touch this key.
     */
    public static String getCashback(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(CASHBACK, "0");
    }

    /**
     * Builds the object on the first call and returns the same one afterwards. The object carries
     * no preference state, so the static accessors work without it.
     */
    public static SessionPrefs getInstance() {
        if (instance == null) {
            instance = new SessionPrefs();
        }
        return instance;
    }

    public static void setAlamatMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ALAMATMERCHANT, value);
        editor.commit();
    }

    /**
     * Reads "countbelanjapendingproduk", which resetSession does not write. After a logout it
     * still returns the last count stored.
     */
    public static String getCountBelanjaPendingProduk(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(COUNTPENDINGBELANJAPRODUK, "0");
    }

    public static void setCashback(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CASHBACK, value);
        editor.commit();
    }

    /**
     * Returns "0" both on a fresh install and after resetSession, which writes "0".
     */
    public static String getCountChat(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(COUNTCHAT, "0");
    }

    public static void setCountBelanjaPendingPpob(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTPENDINGBELANJAPPOB, value);
        editor.commit();
    }

    /**
     * Defaults to "", and resetSession also writes "", so both cases read the same.
     */
    public static String getFoto(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FOTO, "");
    }

    public static void setCountBelanjaPendingProduk(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTPENDINGBELANJAPRODUK, value);
        editor.commit();
    }

    /**
     * Returns "0" if never set, "logout" after resetSession, or the id stored by setIdAgen.
     */
    public static String getIdAgen(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(IDAGEN, "0");
    }

    public static void setCountBelanjaPendingPulsa(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTPENDINGBELANJAPULSA, value);
        editor.commit();
    }

    /**
     * Returns "0" when never set but "" after resetSession, so an unset product id has two forms.
     */
    public static String getIdProduk(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(IDPRODUK, "0");
    }

    public static void setCountDownline(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTDOWNLINE, value);
        editor.commit();
    }

    /**
     * Same two unset forms as getIdProduk: "0" on a fresh install, "" after a reset.
     */
    public static String getIdReward(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(IDREWARD, "0");
    }

    public static void setCountChat(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTCHAT, value);
        editor.commit();
    }

    /**
     * Defaults to "" and survives resetSession.
     */
    public static String getLink(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(LINK, "");
    }

    public static void setCountVoucher(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COUNTVOUCHER, value);
        editor.commit();
    }

    /**
     * Defaults to "0" and is not cleared by resetSession.
     */
    public static String getLisensiKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(LISENSIKEY, "0");
    }

    public static void setEmailMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAILMERCHANT, value);
        editor.commit();
    }

    /**
     * Defaults to "0"; resetSession leaves it unchanged.
     */
    public static String getMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(MERCHANT, "0");
    }

    public static void setEmailUser(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(EMAILUSER, value);
        editor.commit();
    }

    /**
     * Defaults to "0"; resetSession leaves it unchanged.
     */
    public static String getMerchantKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(MERCHANTKEY, "0");
    }

    public static void setFoto(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FOTO, value);
        editor.commit();
    }

    /**
     * Defaults to "", which is also what resetSession writes.
     */
    public static String getFotoProfile(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FOTOPROFILE, "");
    }

    public static void setFotoProfile(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FOTOPROFILE, value);
        editor.commit();
    }

    /**
     * Example: "0" on a fresh install, "" after resetSession, otherwise the stored name.
     */
    public static String getNamaMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(NAMAMERCHANT, "0");
    }

    public static void setIdAgen(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IDAGEN, value);
        editor.commit();
    }

    /**
     * "0" before any setNamaUser, "" after resetSession.
     */
    public static String getNamaUser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(NAMAUSER, "0");
    }

    public static void setIdProduk(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IDPRODUK, value);
        editor.commit();
    }

    /**
     * Defaults to "" and survives resetSession.
     */
    public static String getPaketUser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PAKETUSER, "");
    }

    public static void setIdReward(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IDREWARD, value);
        editor.commit();
    }

    /**
     * Returns "0" before any login is stored and "logout" after resetSession.
     */
    public static String getLoginPassword(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(REDIENT_LOGIN_PASSWORD, "0");
    }

    public static void setLink(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LINK, value);
        editor.commit();
    }

    public static String getPhoneMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PHONEMERCHANT, "0");
    }

    /**
     * Stores its argument under LISENSIKEY; nothing else in this class writes that key.
     */
    public static void setLisensiKey(Context context, String mobile) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LISENSIKEY, mobile);
        editor.commit();
    }

    /**
     * "0" when never set, "" after resetSession.
     */
    public static String getPhoneUser(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PHONEUSER, "0");
    }

    public static void setMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MERCHANT, value);
        editor.commit();
    }

    /**
     * Returns "0" both when unset and after resetSession.
     */
    public static String getPoin(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(POIN, "0");
    }

    public static void setMerchantKey(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MERCHANTKEY, value);
        editor.commit();
    }

    /**
     * Survives resetSession, so it keeps returning the last id stored.
     */
    public static String getRegistrationId(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(REGISTRATION_ID, "0");
    }

    public static void setMinimalDeposit(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MINIMALDEPOSIT, value);
        editor.commit();
    }

    /**
     * Returns "0" both when unset and after resetSession.
     */
    public static String getSaldo(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SALDO, "0");
    }

    public static void setNamaMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NAMAMERCHANT, value);
        editor.commit();
    }

    /**
     * Defaults to "", which is also what resetSession writes.
     */
    public static String getSessionActivity(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SESSIONACTIVITY, "");
    }

    public static void setNamaUser(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(NAMAUSER, value);
        editor.commit();
    }

    /**
     * Defaults to "" and is left unchanged by resetSession.
     */
    public static String getSessionKey(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SESSIONKEY, "");
    }

    public static void setPaketUser(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PAKETUSER, value);
        editor.commit();
    }

    /**
     * "" when never written, "logout" after resetSession.
     */
    public static String getSessionLogin(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(SESSIONLOGIN, "");
    }

    public static void setLoginPassword(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REDIENT_LOGIN_PASSWORD, value);
        editor.commit();
    }

    /**
     * "0" when never written, "logout" after resetSession.
     */
    public static String getLoginUsername(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(REDIENT_LOGIN_USERNAME, "0");
    }

    public static void setPhoneMerchant(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PHONEMERCHANT, value);
        editor.commit();
    }

    /**
     * Defaults to "0"; the stored URL survives resetSession.
     */
    public static String getVpnUrl(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(VPNURL, "0");
    }

    public static void setPhoneUser(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PHONEUSER, value);
        editor.commit();
    }

    /**
     * "0" when never written, "" after resetSession.
     */
    public static String getWebMerchant(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(WEBMERCHANT, "0");
    }

    /**
     * Points are stored as a string with no numeric check.
     */
    public static void setPoin(Context context, String value) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(POIN, value);
        editor.commit();
    }


}
