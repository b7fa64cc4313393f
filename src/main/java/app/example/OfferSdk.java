package app.example;

import android.app.Activity;

import com.offertoro.sdk.ui.activity.OfferToroWallActivity;

/**
 * Starts each wall whose config is present and routes wall events to the registered listeners.
 */
public final class OfferSdk {
    private static OfferSdk instance = null;
    public WallType currentWall;
    private SurveysListener surveysListener;

    private VideoRewardedListener videoRewardedListener;

    private NonIncentWallListener nonIncentListener;

    public OfferWallListener offerWallListener;

    /**
     * Lazily created with no locking, so first calls must come from one thread.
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
     * Each wall is checked on its own; one that fails reports INIT_FAIL and the rest still start.
     */
    public final void initSdks(Activity activity) {
        UrlOpener.init(activity);
        if (OfferWallConfig.getInstance().isInitialized()) {
            WallLauncher.getInstance().initSdk(WallType.OFFER_WALL);
            // Only the offer wall and surveys get a refresh rescheduled.
            WallStatusNotifier.getInstance().reschedule(WallType.OFFER_WALL);
        } else {
            notifyOfferWallEvent(OfferWallEvent.INIT_FAIL, "OfferWall SDK not initialized");
        }
        RewardedVideoConfig videoConfig = RewardedVideoConfig.getInstance();
        // appId, secretKey and userId must all be non-null for the video wall to start.
        if (videoConfig.appId != null && videoConfig.secretKey != null && videoConfig.userId != null) {
            WallLauncher.getInstance().initSdk(WallType.REWARDED_VIDEO);
            // Only the video wall fetches an offers count at init.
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
            // This early return skips the surveys INIT_FAIL below, so the surveys check must stay
            // last or walls after it would be skipped.
            return;
        }
        notifySurveyEvent(SurveyEvent.INIT_FAIL, "Surveys SDK not initialized");
    }

    /**
     * Does nothing, and reports no failure, when the offer wall config is not initialized.
     */
    public final void openOfferWall(Activity activity) {
        if (OfferWallConfig.getInstance().isInitialized()) {
            currentWall = WallType.OFFER_WALL;
            // OPENED reaches no callback, since dispatchOfferWallEvent only acts on INIT_FAIL.
            onOfferWallEvent(OfferWallEvent.OPENED);
            OfferToroWallActivity.start(activity, WallType.OFFER_WALL);
        }
    }

    /**
     * str, z and d are never read; only whether the listener is null is checked.
     */
    private void dispatchVideoEvent(VideoRewardedEvent event, String str, boolean z, double d) {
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

    public final void onOfferWallEvent(OfferWallEvent event) {
        dispatchOfferWallEvent(event, 0.0, 0.0, null);
    }

    /**
     * d and d2 are unused. Only INIT_FAIL reaches the listener, with str passed through as given.
     */
    void dispatchOfferWallEvent(OfferWallEvent event, double d, double d2, String str) {
        if (this.offerWallListener != null) {
            switch (event) {
                case INIT_FAIL:
                    this.offerWallListener.onInitFailed(str);
                    return;
                default:
                    return;
            }
        }
    }

    protected final void notifyOfferWallEvent(OfferWallEvent event, String str) {
        dispatchOfferWallEvent(event, 0.0d, 0.0d, str);
    }

    public final void onNonIncentEvent(NonIncentEvent nonIncentEvent) {
        notifyNonIncentEvent(nonIncentEvent, null);
    }

    protected final void notifyNonIncentEvent(NonIncentEvent nonIncentEvent, String str) {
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

    void dispatchSurveyEvent(SurveyEvent surveyEvent, double d, double d2, String str) {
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

    protected final void notifySurveyEvent(SurveyEvent surveyEvent, String str) {
        dispatchSurveyEvent(surveyEvent, 0.0, 0.0, str);
    }

    /**
     * These four overloads differ only in which argument they fill; all end in dispatchVideoEvent.
     */
    protected final void notifyVideoEvent(VideoRewardedEvent event) {
        dispatchVideoEvent(event, null, false, 0.0d);
    }

    public final void onVideoEvent(VideoRewardedEvent event, double d) {
        dispatchVideoEvent(event, null, false, d);
    }

    protected final void notifyVideoEventWithMessage(VideoRewardedEvent event, String str) {
        dispatchVideoEvent(event, str, false, 0.0d);
    }

    protected final void notifyVideoEventWithFlag(VideoRewardedEvent event, boolean z) {
        dispatchVideoEvent(event, null, z, 0.0d);
    }

    /**
     * OfferWallEvent and SurveyEvent hold the same constants but are distinct types and cannot be
     * swapped.
     */
    public enum OfferWallEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        AD_CREDITED,
        CLOSED
    }

    public enum SurveyEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        AD_CREDITED,
        CLOSED
    }
    public enum VideoRewardedEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        AVAILABILITY_CHANGED,
        VIDEO_STARTED,
        VIDEO_REWARDED
    }

    public enum NonIncentEvent {
        INIT_SUCCESS,
        INIT_FAIL,
        OPENED,
        CLOSED
    }

}
