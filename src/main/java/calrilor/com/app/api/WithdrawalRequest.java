package calrilor.com.app.api;

public class WithdrawalRequest {
    public Integer withdrawAmount = null;
    public String bankName;
    public String accountName;
    public String accountNumber;
    public int selectedIndex = -1;
    public int type;
}
