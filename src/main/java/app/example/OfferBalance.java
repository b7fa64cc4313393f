package app.example;

import java.io.Serializable;
import java.util.List;

public final class OfferBalance implements Serializable {
    public List<OfferRecord> offers;
    public String currency;
    /**
     * Private with no getter; nothing in this class reads defaultIcon.
     */
    private String defaultIcon;

    public OfferBalance(List<OfferRecord> offers, String currency, String defaultIcon) {
        this.offers = offers;
        this.currency = currency;
        this.defaultIcon = defaultIcon;
    }
}
