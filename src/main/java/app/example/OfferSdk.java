/*
 * A process-wide entry point that starts each reward wall and routes its events to the registered
 * listener. initSdks checks four configurations in turn: offer wall, rewarded video, non-incent
 * wall and surveys. Each ready wall is started through WallLauncher; each wall that is not ready
 * raises its own INIT_FAIL event. The offer wall and surveys are also rescheduled in
 * WallStatusNotifier. Each wall's events pass through notify or on methods into one dispatch
 * method for that wall, which acts only when that wall's listener field is non-null.
 */
package app.example;

import android.app.Activity;

import com.offertoro.sdk.ui.activity.OfferToroWallActivity;

public final class OfferSdk {
    /**
     * Created lazily by getInstance and shared by every later caller.
     */
    private static OfferSdk instance = null;
    /**
     * Set to OFFER_WALL by openOfferWall; nothing in this class resets it.
     */
    public WallType currentWall;
    private SurveysListener surveysListener;

    private VideoRewardedListener videoRewardedListener;

    private NonIncentWallListener nonIncentListener;

    /**
     * This class has no setter for it, so callers assign it directly; it receives the offer wall's
     * INIT_FAIL message from initSdks.
     */
    public OfferWallListener offerWallListener;

    /**
     * Returns the shared instance, building it on the first call.
     */
    public static OfferSdk getInstance() {
        if (instance == null) {
            instance = new OfferSdk();
        }
        return instance;
    }

    /**
     * Static, so it goes through WallLauncher and never touches this instance or its
     * listeners.
     */
    public static void fetchSurveysCredits() {
        WallLauncher.getInstance().fetchUserTotals(WallType.SURVEYS);
    }

    public static void fetchOfferWallCredits() {
        WallLauncher.getInstance().fetchUserTotals(WallType.OFFER_WALL);
    }

    /**
     * UrlOpener.init runs before any wall starts. The offer wall counts as ready when
     * OfferWallConfig reports initialized; the other three need appId, secretKey and userId all
     * non-null. A failed check only raises that wall's event, and the next wall is still checked.
     */
    public final void initSdks(Activity activity) {
        UrlOpener.init(activity);
        if (OfferWallConfig.getInstance().isInitialized()) {
            WallLauncher.getInstance().initSdk(WallType.OFFER_WALL);
            WallStatusNotifier.getInstance().reschedule(WallType.OFFER_WALL);
        } else {
            notifyOfferWallEvent(OfferWallEvent.INIT_FAIL, "OfferWall SDK not initialized");
        }
        RewardedVideoConfig videoConfig = RewardedVideoConfig.getInstance();
        if (videoConfig.appId != null && videoConfig.secretKey != null && videoConfig.userId != null) {
            WallLauncher.getInstance().initSdk(WallType.REWARDED_VIDEO);
            // The rewarded-video path also fetches the offers count right after starting.
            WallLauncher.getInstance().fetchOffersCount();
        } else {
            notifyVideoEventWithMessage(VideoRewardedEvent.INIT_FAIL, "VideoRewarded SDK not initialized");
        }
        NonIncentWallConfig nonIncentConfig = NonIncentWallConfig.getInstance();
        if (nonIncentConfig.appId != null && nonIncentConfig.secretKey != null && nonIncentConfig.userId != null) {
            WallLauncher.getInstance().initSdk(WallType.NON_INCENT_WALL);
        } else {
            notifyNonIncentEvent(NonIncentEvent.INIT_FAIL, "NonIncent OfferWall SDK not initialized");
        }
        SurveysConfig surveysConfig = SurveysConfig.getInstance();
        if (surveysConfig.appId != null && surveysConfig.secretKey != null && surveysConfig.userId != null) {
            WallLauncher.getInstance().initSdk(WallType.SURVEYS);
            WallStatusNotifier.getInstance().reschedule(WallType.SURVEYS);
            // Returning here means the surveys INIT_FAIL below is reached only when a surveys
            // value is missing.
            return;
        }
        notifySurveyEvent(SurveyEvent.INIT_FAIL, "Surveys SDK not initialized");
    }

    public final void openOfferWall(Activity activity) {
        // When the offer wall config is not initialized, nothing happens and no event is raised;
        // otherwise currentWall and OPENED are set before the wall activity starts.
        if (OfferWallConfig.getInstance().isInitialized()) {
            currentWall = WallType.OFFER_WALL;
            onOfferWallEvent(OfferWallEvent.OPENED);
            OfferToroWallActivity.start(activity, WallType.OFFER_WALL);
        }
    }

    /**
     * message, available and amount are never read; only whether the listener is null is checked.
     */
    private void dispatchVideoEvent(VideoRewardedEvent event, String message, boolean available, double amount) {
        if (this.videoRewardedListener != null) {
            // The listener exposes no callbacks for these events.
            switch (event) {
                case INIT_SUCCESS:
                case INIT_FAIL:
                case AVAILABILITY_CHANGED:
                case VIDEO_STARTED:
                case VIDEO_REWARDED:
                default:
            }
        }
    }

    /**
     * Passes zero amounts and no message.
     */
    public final void onOfferWallEvent(OfferWallEvent event) {
        dispatchOfferWallEvent(event, 0.0, 0.0, null);
    }

    /**
     * newAmount and totalAmount are unused. Only INIT_FAIL reaches the listener, with message
     * passed through as given.
     */
    void dispatchOfferWallEvent(OfferWallEvent event, double newAmount, double totalAmount, String message) {
        if (this.offerWallListener != null) {
            switch (event) {
                case INIT_FAIL:
                    this.offerWallListener.onInitFailed(message);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Used by initSdks to report a failed offer wall start together with its reason text.
     */
    protected final void notifyOfferWallEvent(OfferWallEvent event, String message) {
        dispatchOfferWallEvent(event, 0.0d, 0.0d, message);
    }

    public final void onNonIncentEvent(NonIncentEvent nonIncentEvent) {
        // Forwards with a null message.
        notifyNonIncentEvent(nonIncentEvent, null);
    }

    protected final void notifyNonIncentEvent(NonIncentEvent nonIncentEvent, String message) {
        if (this.nonIncentListener != null) {
            // The listener exposes no callbacks for these events.
            switch (nonIncentEvent) {
                case INIT_SUCCESS:
                case INIT_FAIL:
                case OPENED:
                case CLOSED:
                default:
            }
        }
    }

    void dispatchSurveyEvent(SurveyEvent surveyEvent, double newAmount, double totalAmount, String message) {
        if (this.surveysListener != null) {
            // The listener exposes no callbacks for these events.
            switch (surveyEvent) {
                case INIT_SUCCESS:
                case INIT_FAIL:
                case OPENED:
                case AD_CREDITED:
                case CLOSED:
                default:
            }
        }
    }

    protected final void notifySurveyEvent(SurveyEvent surveyEvent, String message) {
        dispatchSurveyEvent(surveyEvent, 0.0, 0.0, message);
    }

    /**
     * The four video entry points all funnel into dispatchVideoEvent; they differ only in which of
     * message, available and amount they fill.
     */
    protected final void notifyVideoEvent(VideoRewardedEvent event) {
        dispatchVideoEvent(event, null, false, 0.0d);
    }

    public final void onVideoEvent(VideoRewardedEvent event, double amount) {
        dispatchVideoEvent(event, null, false, amount);
    }

    protected final void notifyVideoEventWithMessage(VideoRewardedEvent event, String message) {
        dispatchVideoEvent(event, message, false, 0.0d);
    }

    protected final void notifyVideoEventWithFlag(VideoRewardedEvent event, boolean available) {
        dispatchVideoEvent(event, null, available, 0.0d);
    }

    /**
     * initSdks raises INIT_FAIL, and openOfferWall raises OPENED.
     */
    public enum OfferWallEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        AD_CREDITED,
        CLOSED
    }

    /**
     * initSdks raises INIT_FAIL through notifySurveyEvent.
     */
    public enum SurveyEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        AD_CREDITED,
        CLOSED
    }
    /**
     * initSdks raises INIT_FAIL; onVideoEvent can carry a reward amount.
     */
    public enum VideoRewardedEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        AVAILABILITY_CHANGED,
        VIDEO_STARTED,
        VIDEO_REWARDED
    }

    /**
     * initSdks raises INIT_FAIL through notifyNonIncentEvent.
     */
    public enum NonIncentEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        CLOSED
    }

}
