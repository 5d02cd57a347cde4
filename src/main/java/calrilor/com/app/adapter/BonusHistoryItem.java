/*
 * Holds one bonus history row as eight private strings set by the constructor and read by
 * BonusHistoryAdapter through getters, with no setters.
 */
package calrilor.com.app.adapter;

public class BonusHistoryItem {

    private String orderNo;
    private String date;
    private String time;
    private String product;
    private String payment;
    private String customerNo;
    private String price;
    private String status;

    /**
     * Leaves every field null.
     */
    public BonusHistoryItem() {
    }

    /**
     * All arguments are positional strings, so their order matters. The values stored are orderNo,
     * date, time, product, payment, customerNo, price and status, each from the parameter of the
     * same name.
     */
    public BonusHistoryItem(String orderNo, String customer,String date,String time, String product, String payment, String customerNo, String price,
                     String status, String number) {
        this.orderNo = orderNo;
        this.date = date;
        this.time = time;
        this.product = product;
        this.payment = payment;
        this.customerNo = customerNo;
        this.price = price;
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public String getPayment() {
        return payment;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
