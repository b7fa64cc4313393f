/*
 * One transaction record for an offer: timestamp string and Date, offer name and id, status,
 * payout, amount and security token.
 */
package app.example;

import java.util.Date;

public class Transaction {
    public static final String TAG = Transaction.class.getSimpleName();

    private String timestamp;
    public Date date;
    private double payout;
    public String offerName;
    public String status;
    public long offerId;
    public String secToken;
    public double amount;

    /**
     * The argument order differs from field order: timestamp, offerName, payout, status, date,
     * offerId, secToken, amount.
     */
    public Transaction(String timestamp, String offerName, double payout, String status, Date date, long offerId, String secToken, double amount) {
        this.timestamp = timestamp;
        this.offerName = offerName;
        this.payout = payout;
        this.status = status;
        this.date = date;
        this.offerId = offerId;
        this.secToken = secToken;
        this.amount = amount;
    }
}
