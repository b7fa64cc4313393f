package app.example;

public final class OfferRequest {
    public long offerId;
    public String appId;
    public String userId;
    public String pubId;
    public String hash;

    /**
     * pubId is not a constructor argument and stays null until assigned.
     */
    public OfferRequest(long offerId, String appId, String userId, String hash) {
        this.offerId = offerId;
        this.appId = appId;
        this.userId = userId;
        this.hash = hash;
    }
}
