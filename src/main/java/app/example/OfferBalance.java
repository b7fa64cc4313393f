package app.example;

import java.io.Serializable;
import java.util.List;

public final class OfferBalance implements Serializable {
    public List<OfferRecord> offers;
    public String currency;
    /**
     * Private with no getter; nothing in this class reads accountId.
     */
    private String accountId;

    public OfferBalance(List<OfferRecord> offers, String currency, String accountId) {
        this.offers = offers;
        this.currency = currency;
        this.accountId = accountId;
    }
}
