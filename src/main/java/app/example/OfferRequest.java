/*
 * Names an event for one offer by offer, app and user ids; the constructor leaves pubId null.
 */
package app.example;

public final class OfferRequest {
    public long offerId;
    public String appId;
    public String userId;
    public String pubId;
    public String eventName;

    public OfferRequest(long offerId, String appId, String userId, String eventName) {
        this.offerId = offerId;
        this.appId = appId;
        this.userId = userId;
        this.eventName = eventName;
    }
}
