package app.example;

import java.io.Serializable;

/**
 * payout and date are strings here, unlike the double payout and Date in Transaction.
 */
public class OfferRecord implements Serializable {
    public static final String TAG = OfferRecord.class.getSimpleName();

    public String transactionId;
    public String offerId;
    public String offerName;
    public String payout;
    public String date;

    public OfferRecord(String transactionId, String offerId, String offerName, String payout, String date) {
        this.transactionId = transactionId;
        this.offerId = offerId;
        this.offerName = offerName;
        this.payout = payout;
        this.date = date;
    }

}
