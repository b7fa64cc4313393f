package app.example;

/**
 * The app's ad listener. MainActivity implements it; HandlerAdListener and ProgressReporter pass
 * each call on to it on the main thread.
 */
public interface AdEventListener {

    /** Why an ad request or show failed. */
    enum ErrorCode {INTEGRATION, NETWORK, INTERNAL, NO_FILL}

    void onAdEvent(AdEvents.AdEvent event);

    void onAdError(ErrorCode errorCode, String message);

    void onLeftApplication();

    void onOpened();

    void onAdClosed();

    void onAdLoaded();

    void onAdClicked();

    void onAdShown();
}
