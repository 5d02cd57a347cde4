// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the account area: login, balance/session check, bank data, upgrade notice, registration,
// push registration and the merchant splash logo (ENDPOINTS.md §3.1-3.2, §3.11).
package stubserver;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

public final class AccountApi implements Area {
    static final int LOGIN_OK = 1;
    static final int LOGIN_WRONG = 2;
    static final int LOGIN_INACTIVE = 3;
    static final int LOGIN_DUPLICATE = 4;
    /** The member must confirm with the code sent by SMS (VerificationCode, LoginVerifyTask). */
    static final int LOGIN_OTP = 5;
    /** How long an issued sign-in code is valid. */
    static final long OTP_VALID_MS = 5 * 60 * 1000;
    private static final SecureRandom OTP_RANDOM = new SecureRandom();

    @Override
    public void register(Router router) {
        router.add("checklogin.php", this::checkLogin);
        router.add("cek_saldo.php", this::cekSaldo);
        router.add("update_data_bank.php", this::updateDataBank);
        router.add("get_upgrade.php", this::getUpgrade);
        router.add("daftar.php", this::daftar);
        router.add("reg_fcm.php", this::regFcm);
        router.prefix("logo/", this::logo);
    }

    // ---- checklogin.php: username (uid, phone or e-mail), password ------------------------------

    Reply checkLogin(Request request) {
        if (request.has("kodeotp_y")) {
            return otpLogin(request);
        }
        Store store = request.store();
        String username = request.param("username").trim();
        String password = request.param("password");
        List<Member> found = store.membersForLogin(username);
        if (found.isEmpty()) {
            return loginFailed(LOGIN_WRONG);
        }
        if (found.size() > 1) {
            return loginFailed(LOGIN_DUPLICATE);
        }
        Member member = found.get(0);
        // a phone/e-mail login sends the access token that the sign-in service (Account Kit stand-in) issued for it
        Account signedIn = AccountKit.accountForToken(password);
        boolean confirmedBySignIn = signedIn != null && !member.uid.equals(username)
                && (signedIn.getPhoneNumber() != null && username.equals(signedIn.getPhoneNumber().toString())
                || username.equals(signedIn.getEmail()));
        if (!confirmedBySignIn && (member.password == null || !member.password.equals(password))) {
            return loginFailed(LOGIN_WRONG);
        }
        if (!member.isActive()) {
            return loginFailed(LOGIN_INACTIVE);
        }
        if (member.otp) {
            return otpRequired(store, member);
        }
        store.openSession(member);
        return Reply.json(loginReply(request, member));
    }

    /**
     * The member's credentials are right but the sign-in must be confirmed: issues a six-digit code (the
     * console stands in for the SMS to the member's phone) and answers 5 with the uid and a token for
     * the OTP step, which LoginTask stores as the username and password LoginVerifyTask sends.
     */
    private static Reply otpRequired(Store store, Member member) {
        member.otpCode = String.format("%06d", OTP_RANDOM.nextInt(1000000));
        member.otpToken = Store.randomHex(16);
        member.otpIssued = System.currentTimeMillis();
        store.sms(member.phone + " (" + member.uid + ")", "kode OTP " + member.otpCode);
        return Reply.json(Reply.object("success", LOGIN_OTP, "uid", member.uid, "password", member.otpToken));
    }

    /**
     * The OTP step (LoginVerifyTask: kodeotp_y, username = uid and password = token of the answer 5):
     * 3 when the member was made inactive meanwhile, else signed in when the code is the one issued and
     * still valid, or 2. A code serves one attempt.
     */
    Reply otpLogin(Request request) {
        Member member = request.store().memberByUid(request.param("username"));
        if (member == null || member.otpToken == null || !member.otpToken.equals(request.param("password"))) {
            return loginFailed(LOGIN_WRONG);
        }
        if (!member.isActive()) {
            return loginFailed(LOGIN_INACTIVE);
        }
        String code = member.otpCode;
        boolean valid = System.currentTimeMillis() - member.otpIssued <= OTP_VALID_MS;
        member.otpCode = null;
        member.otpToken = null;
        if (!valid || !code.equals(request.param("kodeotp_y").trim())) {
            return loginFailed(LOGIN_WRONG);
        }
        request.store().openSession(member);
        return Reply.json(loginReply(request, member));
    }

    private static Reply loginFailed(int success) {
        return Reply.json(Reply.object("success", success));
    }

    /** Every key LoginTask reads, plus vpnurl (the base of the PPOB paths). */
    static Map<String, Object> loginReply(Request request, Member member) {
        Merchant merchant = request.store().merchantOf(member);
        return Reply.object(
                "success", LOGIN_OK,
                "uid", member.uid,
                "nama", text(member.nama),
                "email", text(member.email),
                "saldo", String.valueOf(member.saldo),
                "phone", text(member.phone),
                "idagen", text(member.idagen),
                "password", member.sessionToken,
                "merchant", merchant.merchant,
                "merchant_key", text(merchant.merchant_key),
                "nama_merchant", text(merchant.nama_merchant),
                "alamat_merchant", text(merchant.alamat_merchant),
                "phone_merchant", text(merchant.phone_merchant),
                "email_merchant", text(merchant.email_merchant),
                "web_merchant", text(merchant.web_merchant),
                "session_key", member.sessionKey,
                "paket", text(member.paket),
                "cashback", String.valueOf(member.cashback),
                "poin", String.valueOf(member.poin),
                "vpnurl", request.baseUrl());
    }

    // ---- cek_saldo.php: C4, regId ------------------------------------------------------------

    Reply cekSaldo(Request request) {
        Store store = request.store();
        Member member = store.memberByUid(request.param("username"));
        if (member == null) {
            // unknown user: the app logs out on relogin "ok" / status not "active"
            return Reply.json(Reply.object(
                    "saldo", "0", "poin", "0", "cashback", "0", "nama", "", "email", "",
                    "relogin", "ok", "minimaldeposit", "0", "status", "inactive",
                    "nama_merchant", "", "alamat_merchant", "", "phone_merchant", "",
                    "email_merchant", "", "web_merchant", "", "jdownline", "0", "jvoucher", "0",
                    "databank", "ada", "countBelanjaPendingPulsa", "0", "countBelanjaPendingPpob", "0",
                    "countBelanjaPendingProduk", "0", "countMessage", "0"));
        }
        boolean signedIn = store.member(request.params()) == member;
        if (signedIn && request.has("regId")) {
            member.regId = request.param("regId");
        }
        Merchant merchant = store.merchantOf(member);
        return Reply.json(Reply.object(
                "saldo", String.valueOf(member.saldo),
                "poin", String.valueOf(member.poin),
                "cashback", String.valueOf(member.cashback),
                "nama", text(member.nama),
                "email", text(member.email),
                "relogin", signedIn ? "no" : "ok",
                "minimaldeposit", String.valueOf(store.minimalDeposit(member)),
                "status", member.isActive() ? "active" : "inactive",
                "nama_merchant", text(merchant.nama_merchant),
                "alamat_merchant", text(merchant.alamat_merchant),
                "phone_merchant", text(merchant.phone_merchant),
                "email_merchant", text(merchant.email_merchant),
                "web_merchant", text(merchant.web_merchant),
                "jdownline", String.valueOf(store.countDownline(member)),
                "jvoucher", String.valueOf(store.countVoucher(member)),
                "databank", member.hasBankData() ? "ada" : "kosong",
                "countBelanjaPendingPulsa", String.valueOf(store.countPendingPulsa(member)),
                "countBelanjaPendingPpob", String.valueOf(store.countPendingPpob(member)),
                "countBelanjaPendingProduk", String.valueOf(store.countPendingProduk(member)),
                "countMessage", String.valueOf(store.countMessage(member))));
    }

    // ---- update_data_bank.php: C4, bank, norek, anrek ------------------------------------------

    Reply updateDataBank(Request request) {
        Member member = request.member();
        if (member == null) {
            return status("gagal", "Sesi login tidak berlaku, silahkan login ulang.");
        }
        String norek = request.param("norek").trim();
        if (norek.isEmpty()) {
            return status("gagal", "Nomor rekening tidak boleh kosong.");
        }
        member.bank = request.param("bank").trim();
        member.norek = norek;
        member.an = request.param("anrek").trim();
        return status("ok", "Data bank berhasil disimpan");
    }

    // ---- get_upgrade.php: C4, merchant_key -----------------------------------------------------

    Reply getUpgrade(Request request) {
        Upgrade upgrade = request.store().upgrade();
        return Reply.json(Reply.object(
                "versi", String.valueOf(upgrade.versi),
                "keterangan", text(upgrade.keterangan),
                "linkdownload", text(upgrade.linkdownload)));
    }

    // ---- daftar.php: C4, paket, nama, phone, email, referral, uid, pass1, pass2, provinsi, act ----

    Reply daftar(Request request) {
        Store store = request.store();
        String uid = request.param("uid").trim();
        String pass1 = request.param("pass1");
        String referral = request.param("referral").trim();
        if (uid.isEmpty()) {
            return status("gagal", "Username tidak boleh kosong.");
        }
        if (store.memberByUid(uid) != null) {
            return status("gagal", "Username " + uid + " sudah digunakan, silahkan pilih username lain.");
        }
        if (pass1.isEmpty()) {
            return status("gagal", "Password tidak boleh kosong.");
        }
        if (!pass1.equals(request.param("pass2"))) {
            return status("gagal", "Password dan ulangi password tidak sama.");
        }
        Member upline = null;
        if (!referral.isEmpty()) {
            upline = store.memberByUid(referral);
            if (upline == null) {
                return status("gagal", "Referral " + referral + " tidak ditemukan.");
            }
        } else {
            upline = request.member();
        }
        Member member = new Member();
        member.uid = uid;
        member.password = pass1;
        member.nama = request.param("nama").trim();
        member.email = request.param("email").trim();
        member.phone = request.param("phone").trim();
        member.idagen = store.nextIdagen();
        member.merchant = upline != null ? store.merchantOf(upline).merchant : store.defaultMerchant().merchant;
        member.paket = request.param("paket").trim();
        member.status = "active";
        member.provinsi = request.param("provinsi").trim();
        member.upline = upline != null ? upline.uid : null;
        store.addMember(member);
        return status("sukses", "Pendaftaran berhasil, silahkan login.");
    }

    // ---- reg_fcm.php: C4, regId ------------------------------------------------------------------

    Reply regFcm(Request request) {
        Member member = request.member();
        if (member == null) {
            return Reply.json(Reply.object("status", "gagal"));
        }
        member.regId = request.param("regId");
        return Reply.json(Reply.object("status", "ok"));
    }

    // ---- logo/<merchant>_splash.png ----------------------------------------------------------------

    Reply logo(Request request) {
        String file = request.path().substring("logo/".length());
        String suffix = "_splash.png";
        if (!file.endsWith(suffix)) {
            return Reply.notFound();
        }
        Merchant merchant = request.store().merchant(file.substring(0, file.length() - suffix.length()));
        if (merchant == null) {
            return Reply.notFound();
        }
        return Reply.png(Images.png(200, 80, Images.parse(merchant.color, merchant.merchant),
                Images.Shape.ROUNDED_RECTANGLE));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The {status, keterangan} reply of update_data_bank.php and daftar.php. */
    static Reply status(String status, String keterangan) {
        return Reply.json(Reply.object("status", status, "keterangan", keterangan));
    }

    static String text(String value) {
        return value == null ? "" : value;
    }
}
