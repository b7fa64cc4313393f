/*
 * A serializable summary of one offer as listed in OfferBalance.offers: name, id, description,
 * payout and icon URL, all kept as strings.
 */
package app.example;

import java.io.Serializable;

/**
 * payout is a string here, unlike the double payout in Transaction.
 */
public class OfferRecord implements Serializable {
    public static final String TAG = OfferRecord.class.getSimpleName();

    public String description;
    /**
     * A string here, while Offer and OfferRequest use a long id.
     */
    public String offerId;
    public String offerName;
    public String payout;
    public String iconUrl;

    public OfferRecord(String description, String offerId, String offerName, String payout, String iconUrl) {
        this.description = description;
        this.offerId = offerId;
        this.offerName = offerName;
        this.payout = payout;
        this.iconUrl = iconUrl;
    }

}
