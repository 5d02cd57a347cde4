/*
 * Holds one transaction's details as strings, including the order id and the price, with getters
 * and no setters. The eleven-argument constructor sets all the fields at once, and the no-argument
 * constructor leaves every field null. TransactionAdapter passes the price and status through
 * Html.fromHtml, so those two values may contain markup.
 */
package calrilor.com.app.adapter2;

public class TransactionItem {
    private String orderId, reference, date, time, product, payment, customerNumber, price, status, description, remark;

    public TransactionItem(){

    }
    /**
     * Arguments are assigned in the same order as the field declaration. Every parameter is a
     * String, so two swapped arguments still compile and only show up as wrong text on screen.
     */
    public TransactionItem(String orderId, String reference, String date, String time, String product, String payment, String customerNumber, String price, String status, String description, String remark) {
        this.orderId = orderId;
        this.reference = reference;
        this.date = date;
        this.time = time;
        this.product = product;
        this.payment = payment;
        this.customerNumber = customerNumber;
        this.price = price;
        this.status = status;
        this.description = description;
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public String getReference() {
        return reference;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustomerNumber() {
        return customerNumber;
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

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
