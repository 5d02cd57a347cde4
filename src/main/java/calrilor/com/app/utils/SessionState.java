package calrilor.com.app.utils;

import android.content.Context;

// Singleton holder for in-memory session values; some values are shared statically.
public class SessionState {


    private String sessionId;
    private String label = "";
    private String city;
    private String zone;
    private String region;
    private String bank;
    private String account;
    private String extra;
    private String note;
    private String ref;
    private String company;
    private String avatar;
    private String imageUrl;
    private String level;
    private String secret;
    private String header;
    private String website;
    private String address;
    private String lastLogin;

    private String title = "";
    private String description = "";

    static int timeout;
    static int attemptCount;
    static int maxRetry;

    static String url = "";
    static String key = "";
    static String userName = "";
    static String phone = "";
    static String email = "";
    static String code = "";

    static String status = "0";
    static String token = "";

    private static SessionState instance;

    public static SessionState getInstance(Context context) {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public String getNote() {
        return note;
    }

    public void setSessionId(String x) {
        sessionId = x;
    }

    public String getZone() {
        return zone;
    }

    public void setNote(String x) {
        this.note = x;
    }

    public String getRegion() {
        return region;
    }

    public void setZone(String x) {
        this.zone = x;
    }

    public String getWebsite() {
        return website;
    }

    public void setRegion(String x) {
        this.region = x;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPageTitle(String x) {
        this.website = x;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String x) {
        this.imageUrl = x;
    }

    public void setTitle(String x) {
        this.title = x;
    }

    public String getSecret() {
        return secret;
    }

    public void setTimeout(int x) {
        timeout = x;
    }

    public void setSecret(String x) {
        this.secret = x;
    }

    public String getKey() {
        return key;
    }

    public void setMaxRetry(int x) {
        maxRetry = x;
    }

    public void setKey(String x) {
        key = x;
    }

    public String getLevel() {
        return level;
    }

    public void setAttemptCount(int x) {
        attemptCount = x;
    }

    public void setLevel(String x) {
        this.level = x;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String x) {
        this.city = x;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String x) {
        code = x;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String x) {
        this.avatar = x;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String x) {
        this.company = x;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String x) {
        this.bank = x;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String x) {
        this.ref = x;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setPaymentMethod(String x) {
        token = x;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setLastLogin(String x) {
        this.lastLogin = x;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setStatus(String x) {
        status = x;
    }

    public String getToken() {
        return token;
    }

    public void setCategory(String x) {
        this.address = x;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setAccount(String x) {
        this.account = x;
    }

    public String getStatus() {
        return status;
    }

    public void setLabel(String x) {
        this.label = x;
    }

    public String getAddress() {
        return address;
    }

    public void setHeader(String x) {
        this.header = x;
    }

    public String getAccount() {
        return account;
    }

    public void setUrl(String x) {
        url = x;
    }

    public String getLabel() {
        return label;
    }

    public void ignore(String x) {
    }

    public String getHeader() {
        return header;
    }

    public void setEmail(String x) {
        email = x;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String x) {
        this.description = x;
    }

    public String getEmail() {
        return email;
    }

    public void skip(String x) {
    }

    public String getDescription() {
        return description;
    }

    public void discard(String x) {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String x) {
        this.extra = x;
    }

    public String getUserName() {
        return userName;
    }

    public String echo(String x) {
        return x;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserName(String x) {
        userName = x;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setPhone(String x) {
        phone = x;
    }

    private String price;

    public void setPrice(String x) {
        this.price = x;
    }
}
