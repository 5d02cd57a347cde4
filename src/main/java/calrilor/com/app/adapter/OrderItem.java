/*
 * Holds one order record as ten strings that the full constructor sets together and getters read
 * back, with no setters. A record made with the empty constructor keeps every field null. Its
 * fields and getters match DepositItem and RoItem, but the three types share no supertype here, so
 * one cannot stand in for another.
 */
package calrilor.com.app.adapter;

public class OrderItem {

    private String noOrder;
    private String ref;
    private String date;
    private String time;
    private String product;
    private String payment;
    private String customerNo;
    private String price;
    private String status;
    private String note;

    public OrderItem() {
    }

    public OrderItem(String noOrder, String ref, String date, String time,
                     String product, String payment, String customerNo,
                     String price, String status, String note) {
        this.noOrder = noOrder;
        this.ref = ref;
        this.date = date;
        this.time = time;
        this.product = product;
        this.payment = payment;
        this.customerNo = customerNo;
        this.price = price;
        this.status = status;
        this.note = note;
    }

    public String getRef() {
        return ref;
    }

    public String getNoOrder() {
        return noOrder;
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

    public String getNote() {
        return note;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
