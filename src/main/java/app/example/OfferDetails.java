/*
 * Holds one offer-related submission: contact email, description, image file paths, offer and user
 * ids, and a security token.
 */
package app.example;

import java.util.ArrayList;

public final class OfferDetails {

    public long offerId;
    public String appId;
    private String pubId;
    public String email;
    public ArrayList<String> imagePaths;
    public String userId;
    public String description;
    public String secToken;

    /**
     * Sets every field except appId, which stays null until it is assigned directly.
     */
    public OfferDetails(String email, String description, String secToken, String pubId, long offerId, String userId, ArrayList<String> imagePaths) {
        this.email = email;
        this.description = description;
        this.secToken = secToken;
        this.pubId = pubId;
        this.offerId = offerId;
        this.userId = userId;
        this.imagePaths = imagePaths;
    }
}
