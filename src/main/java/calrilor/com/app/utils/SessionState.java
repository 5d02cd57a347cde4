/*
 * Holds values passed between screens in memory only, so they are lost when the process ends.
 * getInstance returns one lazily built object. Product, favorite, inquiry, fee and login values
 * live on that object as instance fields. Order, product and price ids, destination number, key,
 * status, receipt text, email, code, transfer quantity and payment method are static fields shared
 * by the whole class. Setters store their argument as is, and getters return it without
 * validation.
 */
package calrilor.com.app.utils;

import android.content.Context;

// Singleton holder for in-memory session values; some values are shared statically.
public class SessionState {


    /**
     * Instance fields without an initializer start as null. Getters such as getZone or getAccount
     * therefore return null until their setter runs; only productName, loginUsername and
     * loginPassword start as "".
     */
    private String favoriteName;
    private String productName = "";
    private String productPrice;
    private String zone;
    private String region;
    private String productTypeId;
    private String account;
    private String extra;
    private String saveFavorite;
    private String favoriteIds;
    private String inquiryId;
    private String messageIds;
    private String stokisId;
    private String confirmFlag;
    private String adminFee;
    private String nominal;
    private String pageTitle;
    private String category;
    private String orderQuantity;

    /**
     * Kept in memory only; setting these does not change the login values held by SessionPrefs.
     */
    private String loginUsername = "";
    private String loginPassword = "";

    /**
     * Static ints default to 0. Although their setters and getters are instance methods, the
     * values are class-wide and would be shared by any SessionState object.
     */
    static int orderId;
    static int productId;
    static int priceId;

    /**
     * These static strings start as "", so their getters return "" rather than null until set.
     */
    static String destinationNumber = "";
    static String key = "";
    static String orderStatus = "";
    static String receiptText = "";
    static String email = "";
    static String code = "";

    /**
     * The only static string whose default is non-empty: "0".
     */
    static String transferQuantity = "0";
    static String paymentMethod = "";

    /**
     * Assigned on the first getInstance call and returned unchanged afterwards.
     */
    private static SessionState instance;

    /**
     * The Context is not used. The same object is returned whatever is passed, and it is built
     * only while instance is still null.
     */
    public static SessionState getInstance(Context context) {
        if (instance == null) {
            instance = new SessionState();
        }
        return instance;
    }

    public String getSaveFavorite() {
        return saveFavorite;
    }

    public void setFavoriteName(String x) {
        favoriteName = x;
    }

    public String getZone() {
        return zone;
    }

    public void setSaveFavorite(String x) {
        this.saveFavorite = x;
    }

    public String getRegion() {
        return region;
    }

    public void setZone(String x) {
        this.zone = x;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setRegion(String x) {
        this.region = x;
    }

    public String getStokisId() {
        return stokisId;
    }

    public void setPageTitle(String x) {
        this.pageTitle = x;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    public void setStokisId(String x) {
        this.stokisId = x;
    }

    public void setLoginUsername(String x) {
        this.loginUsername = x;
    }

    public String getAdminFee() {
        return adminFee;
    }

    /**
     * Writes the static orderId, so getOrderId on any reference returns the latest value set
     * through any other.
     */
    public void setOrderId(int x) {
        orderId = x;
    }

    public void setAdminFee(String x) {
        this.adminFee = x;
    }

    public String getKey() {
        return key;
    }

    public void setPriceId(int x) {
        priceId = x;
    }

    public void setKey(String x) {
        key = x;
    }

    public String getConfirmFlag() {
        return confirmFlag;
    }

    public void setProductId(int x) {
        productId = x;
    }

    public void setConfirmFlag(String x) {
        this.confirmFlag = x;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String x) {
        this.productPrice = x;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String x) {
        code = x;
    }

    public String getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(String x) {
        this.messageIds = x;
    }

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String x) {
        this.inquiryId = x;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(String x) {
        this.productTypeId = x;
    }

    public String getFavoriteIds() {
        return favoriteIds;
    }

    public void setFavoriteIds(String x) {
        this.favoriteIds = x;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setPaymentMethod(String x) {
        paymentMethod = x;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setOrderQuantity(String x) {
        this.orderQuantity = x;
    }

    public int getProductId() {
        return productId;
    }

    public void setTransferQuantity(String x) {
        transferQuantity = x;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setCategory(String x) {
        this.category = x;
    }

    public String getOrderQuantity() {
        return orderQuantity;
    }

    public void setAccount(String x) {
        this.account = x;
    }

    public String getTransferQuantity() {
        return transferQuantity;
    }

    public void setProductName(String x) {
        this.productName = x;
    }

    public String getCategory() {
        return category;
    }

    public void setNominal(String x) {
        this.nominal = x;
    }

    public String getAccount() {
        return account;
    }

    public void setDestinationNumber(String x) {
        destinationNumber = x;
    }

    public String getProductName() {
        return productName;
    }

    public void ignore(String x) {
    }

    public String getNominal() {
        return nominal;
    }

    public void setEmail(String x) {
        email = x;
    }

    public String getDestinationNumber() {
        return destinationNumber;
    }

    public void setLoginPassword(String x) {
        this.loginPassword = x;
    }

    public String getEmail() {
        return email;
    }

    public void skip(String x) {
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void discard(String x) {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String x) {
        this.extra = x;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String echo(String x) {
        return x;
    }

    public String getReceiptText() {
        return receiptText;
    }

    public void setOrderStatus(String x) {
        orderStatus = x;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setReceiptText(String x) {
        receiptText = x;
    }

    private String price;

    public void setPrice(String x) {
        this.price = x;
    }
}
