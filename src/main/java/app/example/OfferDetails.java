package app.example;

import java.util.ArrayList;

public final class OfferDetails {

    public long offerId;
    public String appId;
    /**
     * Private with no getter, so only this class reads pubId.
     */
    private String pubId;
    public String email;
    public ArrayList<String> tags;
    public String imageUrl;
    public String description;
    public String title;

    /**
     * appId is never set here; offerId comes fifth, after pubId.
     */
    public OfferDetails(String email, String description, String title, String pubId, long offerId, String imageUrl, ArrayList<String> tags) {
        this.email = email;
        this.description = description;
        this.title = title;
        this.pubId = pubId;
        this.offerId = offerId;
        this.imageUrl = imageUrl;
        this.tags = tags;
    }
}
