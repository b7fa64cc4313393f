package app.example;

import java.io.Serializable;
import java.util.List;

public final class SurveyList implements Serializable {
    public List<OfferRecord> offers;
    public String currency;
    /**
     * Private with no getter; nothing in this class reads defaultIcon.
     */
    private String defaultIcon;

    public SurveyList(List<OfferRecord> offers, String currency, String defaultIcon) {
        this.offers = offers;
        this.currency = currency;
        this.defaultIcon = defaultIcon;
    }
}
