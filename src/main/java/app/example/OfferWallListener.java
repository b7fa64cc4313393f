package app.example;

/**
 * Implemented by code that wants offer wall initialization failures.
 */
public interface OfferWallListener {

    /**
     * Called only for OfferWallEvent.INIT_FAIL; message may be null when raised through
     * onOfferWallEvent.
     */
    void onInitFailed(String message);
}
