/*
 * Builds and starts the backend requests for SDK init, user credit totals, survey answer
 * submission, error logging and rewarded-video offer counts. It turns their callbacks into
 * OfferSdk events or new survey screens. Each request picks credentials from the config singleton
 * for its wall type, checks them with SdkConfig.validateConfig, builds an https URL with
 * Uri.Builder and runs the holder's inner async task with a listener. Credit and count replies
 * feed WallStatusNotifier, whose shared handlers and delays make credit fetches and offer-count
 * polls repeat on timers. A config failure from validateConfig is caught inside each method and
 * never thrown to the caller.
 */
package app.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.app.money.bhai.earn.cash.R;
import com.offertoro.sdk.ui.activity.surveys.NotificationActivity;
import com.offertoro.sdk.ui.activity.surveys.QuestionsActivity;
import com.offertoro.sdk.ui.activity.surveys.SurveyWallActivity;

import java.util.List;

/**
 * Process-wide launcher that builds the backend requests for each offer type and turns their
 * results into OfferSdk events. Each request-task holder is created on first use and then reused
 * by later calls.
 */
public final class WallLauncher {

    /**
     * One instance serves the whole process, and the task holders below live as long as it does.
     * That is why each holder is created once and reused.
     */
    private static WallLauncher instance = null;
    private StatusFetcher initTask;
    private CreditsReport userTotalsTask;
    public SurveyFetcher surveyTask;
    /**
     * Holds the dialog of the latest sendAnswers call made with showProgress. The answer listener
     * reads this field when the reply arrives rather than keeping its own copy.
     */
    private ProgressDialog progressDialog;
    private SurveyAnswerReport answerReport;
    private ErrorLogReport errorLogReport;
    private OfferCountReport offersCountTask;

    public static WallLauncher getInstance() {
        if (instance == null) instance = new WallLauncher();
        return instance;
    }

    /**
     * Takes appId and secretKey from the config singleton that matches type. For a type outside
     * these four cases, both stay null when they reach validateConfig. The result arrives later as
     * INIT_SUCCESS, or as INIT_FAIL with the exception message, on the OfferSdk channel for that
     * type.
     */
    protected final void initSdk(final WallType type) {
        String appId = null;
        String secretKey = null;

        // The StatusFetcher is kept across calls; each call builds a new StatusTask from it.
        if (initTask == null) initTask = new StatusFetcher();
        switch (type) {
            case OFFER_WALL:
                OfferWallConfig wallConfig = OfferWallConfig.getInstance();
                appId = wallConfig.appId;
                secretKey = wallConfig.secretKey;
                break;

            case NON_INCENT_WALL:
                NonIncentWallConfig nonIncentWallConfig = NonIncentWallConfig.getInstance();
                appId = nonIncentWallConfig.appId;
                secretKey = nonIncentWallConfig.secretKey;
                break;
            case REWARDED_VIDEO:
                RewardedVideoConfig rewardedConfig = RewardedVideoConfig.getInstance();
                appId = rewardedConfig.appId;
                secretKey = rewardedConfig.secretKey;
                break;
            case SURVEYS:
                SurveysConfig surveysConfig = SurveysConfig.getInstance();
                appId = surveysConfig.appId;
                secretKey = surveysConfig.secretKey;
                break;
        }
        // The callback is built before validation so that the catch block can report a config
        // failure through the same per-type INIT_FAIL events as a failed request.
        StatusFetcher.StatusCallback statusCallback = null;
        try {
            statusCallback = new StatusFetcher.StatusCallback() {
                @Override
                public void onSuccess() {
                    // type is captured as final, so each callback reports to the channel of the
                    // wall it was created for. The surveys success event carries 0.0 for both
                    // amounts and no extra data.
                    switch (type) {
                        case OFFER_WALL:
                            OfferSdk.getInstance().onOfferWallEvent(OfferSdk.OfferWallEvent.INIT_SUCCESS);
                            break;
                        case NON_INCENT_WALL:
                            OfferSdk.getInstance().onNonIncentEvent(OfferSdk.NonIncentEvent.INIT_SUCCESS);
                            break;
                        case SURVEYS:
                            OfferSdk.getInstance().dispatchSurveyEvent(OfferSdk.SurveyEvent.INIT_SUCCESS, 0.0, 0.0, null);
                            break;
                        case REWARDED_VIDEO:
                            OfferSdk.getInstance().notifyVideoEvent(OfferSdk.VideoRewardedEvent.INIT_SUCCESS);
                            break;
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    switch (type) {
                        case OFFER_WALL:
                            OfferSdk.getInstance().notifyOfferWallEvent(OfferSdk.OfferWallEvent.INIT_FAIL, exception.getMessage());
                            break;
                        case NON_INCENT_WALL:
                            OfferSdk.getInstance().notifyNonIncentEvent(OfferSdk.NonIncentEvent.INIT_FAIL, exception.getMessage());
                            break;
                        case SURVEYS:
                            OfferSdk.getInstance().notifySurveyEvent(OfferSdk.SurveyEvent.INIT_FAIL, exception.getMessage());
                            break;
                        case REWARDED_VIDEO:
                            OfferSdk.getInstance().notifyVideoEventWithMessage(OfferSdk.VideoRewardedEvent.INIT_FAIL, exception.getMessage());
                            break;
                    }
                }
            };
            // If this throws ApiException, no request goes out and the catch below reports it as
            // INIT_FAIL through statusCallback.
            SdkConfig.validateConfig(secretKey, appId, "test");
            Uri.Builder builder = new Uri.Builder();
            // Gives the api/app_init path with four query parameters: platform set to mobile,
            // secretkey, appid, and monetization_tool holding type.value as text. Uri.Builder
            // encodes each value.
            builder.scheme("https").authority("www.sdk-backend.example").appendPath("api").appendPath("app_init")
                    .appendQueryParameter("platform", "mobile").appendQueryParameter("secretkey", secretKey)
                    .appendQueryParameter("appid", appId)
                    .appendQueryParameter("monetization_tool", String.valueOf(type.value));
            // StatusTask is an inner class, so it is created through the shared initTask instance.
            // The finished URL is its only argument.
            initTask.new StatusTask(statusCallback).execute(builder.build().toString());
        } catch (ApiException exception) {
            exception.printStackTrace();
            statusCallback.onError(exception);
        }
    }

    /**
     * Same as the overload below, but passes an empty offer id.
     */
    public final void logError(final WallType type, final String requestUrl, final String response) {
        // Both overloads share one ErrorLogReport, created by whichever runs first.
        if (errorLogReport == null) errorLogReport = new ErrorLogReport();

        errorLogReport.logError(type, requestUrl, response, "", new ErrorLogReport.ErrorLogListener() {
            @Override
            public void onError(ApiException exception) {
                new StringBuilder("error: ").append(exception.getMessage());
            }
        });
    }

    public final void logError(final WallType type, final String requestUrl, final String response, final String offerId) {
        if (errorLogReport == null) errorLogReport = new ErrorLogReport();

        // This listener handles only the error path, so a successful report produces no callback
        // here.
        errorLogReport.logError(type, requestUrl, response, offerId, new ErrorLogReport.ErrorLogListener() {
            @Override
            public void onError(ApiException exception) {
                new StringBuilder("error: ").append(exception.getMessage());
            }
        });
    }

    /**
     * Sends the cached answers to set_answers and opens what the reply leads to.
     *
     * @param activity     - activity that starts the survey screens
     * @param showProgress - show progress or not
     * @param offerId      - offer id
     */
    public final void sendAnswers(final Activity activity, final boolean showProgress,
                                  final String offerId) {
        // The SurveyAnswerReport is kept across calls. Its offerId field is overwritten further
        // down on every call, before the task starts.
        if (answerReport == null) answerReport = new SurveyAnswerReport();

        // The dialog exists only when showProgress is set, and the reply routes to screens only in
        // that case too. A call without progress therefore just submits the answers or follows a
        // redirect.
        if (showProgress) {
            progressDialog = new ProgressDialog(activity, R.style.AppCompatAlertDialogStyle);
            progressDialog.setCancelable(true);
        /* show dialog */
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                if (progressDialog != null) progressDialog.dismiss();
                new StringBuilder("error: ").append(e.getMessage());
            }
        }

        // The answers are read from the shared AnswerCache at call time and passed to the task as
        // its argument.
        List<Question> answers = AnswerCache.getInstance().answers;

        SurveyAnswerReport.SurveyAnswerListener surveyAnswerListener = new SurveyAnswerReport.SurveyAnswerListener() {
            @Override
            public void onAnswers(SurveyData result) {
                // The dialog is dismissed before finish(), and no routing follows the redirect.
                if (result.redirectUrl != null && !result.redirectUrl.isEmpty()
                        && URLUtil.isValidUrl(result.redirectUrl)) {
                    if (SurveyWallActivity.current() != null) SurveyWallActivity.current().leftForBrowser = true;
                    ActivityUtils.openUrl(activity, Uri.parse(result.redirectUrl));
                    if (showProgress) progressDialog.dismiss();
                    activity.finish();
                    return;
                }
                // Screens are routed only when showProgress is set. Order of precedence:
                // intro, then non-empty questions, then surveys. When intro is null,
                // result.questions must be non-null or size() throws.
                if (showProgress) {
                    // dismiss is skipped while the activity is finishing, so it is never called on
                    // a dialog whose window is already being torn down.
                    if (!activity.isFinishing()) progressDialog.dismiss();
                    if (result.intro != null) {
                        NotificationActivity.start(activity, result.questions, result.intro);
                    } else if (result.questions.size() > 0) {
                        QuestionsActivity.start(activity, result.questions, offerId);
                    } else if (result.surveys != null) {
                        SurveyWallActivity.start(activity, result.surveys);
                        try {
                            OfferSdk.getInstance();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A caller that is itself one of the three survey screens is finished after
                    // routing, even when no branch started a new screen. Any other caller stays
                    // open.
                    if (activity instanceof QuestionsActivity
                            || activity instanceof SurveyWallActivity
                            || activity instanceof NotificationActivity)
                        activity.finish();
                }
            }

            @Override
            public void onError(ApiException exception) {
                // The null check is needed because the dialog is created only when showProgress is
                // set.
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                // An empty offerId leaves the activity open and shows no error. A non-empty one
                // closes the activity and reports the message on the survey wall, if one is
                // current.
                if (!offerId.isEmpty()) {
                    activity.finish();
                    if (SurveyWallActivity.current() != null)
                        SurveyWallActivity.current().showError(exception.getMessage());
                }
                new StringBuilder("error: ").append(exception.getMessage());
            }
        };

        // This is set just before execute so that the task sends this call's offer id; because the
        // field is shared, a later call replaces it.
        answerReport.offerId = offerId;
        answerReport.new SurveyAnswerTask(surveyAnswerListener).execute(answers);
    }

    /**
     * Asks the usertotals endpoint for the user's new and total credits. It turns the reply into
     * AD_CREDITED events for the offer wall or surveys and keeps the delayed credit fetch going.
     */
    protected final void fetchUserTotals(final WallType type) {
        CreditsReport.CreditsListener creditsListener = null;
        try {
            if (userTotalsTask == null) userTotalsTask = new CreditsReport();
            // creditsListener is assigned before validateConfig runs, so a config failure in the
            // catch below reaches its onError.
            creditsListener = new CreditsReport.CreditsListener() {

                @Override
                public void onCredits(double newAmount, double totalAmount) {
                    // Every credits result also queues WallStatusNotifier's delayed fetch for
                    // this type, 3 * 60 * 1000 = 180000 ms later.
                    if (type == WallType.OFFER_WALL) {
                        OfferSdk.getInstance().dispatchOfferWallEvent(OfferSdk.OfferWallEvent.AD_CREDITED, newAmount, totalAmount, null);
                        WallStatusNotifier.getInstance().reschedule(type);
                    }
                    if (type == WallType.SURVEYS) {
                        OfferSdk.getInstance().dispatchSurveyEvent(OfferSdk.SurveyEvent.AD_CREDITED, newAmount, totalAmount, null);
                        WallStatusNotifier.getInstance().reschedule(type);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    exception.printStackTrace();
                    if (type == WallType.OFFER_WALL) {
                        WallStatusNotifier.getInstance().reschedule(type);
                    }
                }
            };
            // placement lives on the shared CreditsReport, so it always holds the type of the
            // latest call.
            userTotalsTask.placement = type;
            OfferWallConfig wallConfig = OfferWallConfig.getInstance();
            SurveysConfig surveysConfig = SurveysConfig.getInstance();
            // The offer-wall credentials are the default, and only SURVEYS switches to the surveys
            // config. Any other type is therefore sent with offer-wall credentials, though its
            // onCredits emits no event.
            String secretKey = wallConfig.secretKey;
            String appId = wallConfig.appId;
            String userId = wallConfig.userId;
            if (type == WallType.OFFER_WALL) {
                secretKey = wallConfig.secretKey;
                appId = wallConfig.appId;
                userId = wallConfig.userId;
            } else if (type == WallType.SURVEYS) {
                secretKey = surveysConfig.secretKey;
                appId = surveysConfig.appId;
                userId = surveysConfig.userId;
            }
            SdkConfig.validateConfig(secretKey, appId, userId);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https").authority("www.sdk-backend.example").appendPath("api").appendPath("usertotals")
                    .appendQueryParameter("secretkey", secretKey).appendQueryParameter("USER_ID", userId)
                    .appendQueryParameter("appid", appId);
            userTotalsTask.new CreditsTask(creditsListener).execute(builder.build().toString());
        } catch (ApiException exception) {
            exception.printStackTrace();
            // A config failure is treated as a failed fetch. For the offer wall that still queues
            // the next delayed fetch through onError.
            creditsListener.onError(exception);
        }
    }

    /**
     * Polls the rewarded-video offers_count endpoint and reports whether videos are available.
     * Each successful reply schedules the next poll, so one call keeps polling going for as long
     * as replies succeed.
     */
    public final void fetchOffersCount() {
        try {
            if (offersCountTask == null) offersCountTask = new OfferCountReport();
            OfferCountReport.OfferCountListener countListener = new OfferCountReport.OfferCountListener() {
                @Override
                public void onCount(int count) {
                    // Lowers the availability flag and raises it again after videoDelay
                    final WallStatusNotifier videoNotifier = WallStatusNotifier.getInstance();
                    // This runs only while the flag is up. Replies that arrive within videoDelay
                    // (3000 ms) of the last handled one neither touch the flag nor restart its
                    // timer.
                    if (videoNotifier.videoAvailable) {
                        videoNotifier.videoAvailable = false;
                        if (videoNotifier.videoHandler == null) videoNotifier.videoHandler = new Handler();
                        // The runnable is created once and reused. When it already exists,
                        // removeCallbacks cancels any pending restore before the new one is
                        // posted.
                        if (videoNotifier.videoRunnable == null) {
                            videoNotifier.videoRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    videoNotifier.videoAvailable = true;
                                }
                            };
                        } else {
                            videoNotifier.videoHandler.removeCallbacks(videoNotifier.videoRunnable);
                        }
                        videoNotifier.videoHandler.postDelayed(videoNotifier.videoRunnable, videoNotifier.videoDelay);
                    }

                    // Polls the offers count again, less often when more offers are available
                    WallStatusNotifier countNotifier = WallStatusNotifier.getInstance();
                    // Example: a count of 25 sets 40 * 60 * 1000 = 2400000 ms. Counts below 5,
                    // including 0, leave availabilityDelay as it was: 180000 ms at first, or
                    // whatever an earlier reply set.
                    if (count >= 40) {
                        countNotifier.availabilityDelay = 60 * 60 * 1_000;
                    } else if (count >= 20 && count < 40) {
                        countNotifier.availabilityDelay = 40 * 60 * 1_000;
                    } else if (count >= 10 && count < 20) {
                        countNotifier.availabilityDelay = 20 * 60 * 1_000;
                    } else if (count >= 5 && count < 10) {
                        countNotifier.availabilityDelay = 10 * 60 * 1_000;
                    }
                    if (countNotifier.availabilityHandler == null) countNotifier.availabilityHandler = new Handler();
                    if (countNotifier.availabilityRunnable == null) {
                        countNotifier.availabilityRunnable = new Runnable() {
                            @Override
                            public void run() {
                                WallLauncher.getInstance().fetchOffersCount();
                            }
                        };
                    } else {
                        countNotifier.availabilityHandler.removeCallbacks(countNotifier.availabilityRunnable);
                    }
                    // This uses the same cancel-then-post pattern as the video timer, so at most
                    // one poll waits on this runnable at a time.
                    countNotifier.availabilityHandler.postDelayed(countNotifier.availabilityRunnable, countNotifier.availabilityDelay);

                    // Every successful reply emits AVAILABILITY_CHANGED, even when the value has
                    // not changed. It sends true for any positive count and false for 0 or a
                    // negative count.
                    if (count > 0) {
                        OfferSdk.getInstance().notifyVideoEventWithFlag(OfferSdk.VideoRewardedEvent.AVAILABILITY_CHANGED, true);
                    } else {
                        OfferSdk.getInstance().notifyVideoEventWithFlag(OfferSdk.VideoRewardedEvent.AVAILABILITY_CHANGED, false);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    // A failed count is only logged and posts no new poll.
                    exception.printStackTrace();
                }
            };
            RewardedVideoConfig rewardedConfig = RewardedVideoConfig.getInstance();
            String secretKey = rewardedConfig.secretKey;
            String appId = rewardedConfig.appId;
            String userId = rewardedConfig.userId;
            SdkConfig.validateConfig(secretKey, appId, userId);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("https").authority("www.sdk-backend.example").appendPath("api").appendPath("offers_count")
                    .appendQueryParameter("secretkey", secretKey).appendQueryParameter("USER_ID", userId)
                    .appendQueryParameter("appid", appId).appendQueryParameter("platform", "mobile")
                    .appendQueryParameter("show_html_tags", "1").appendQueryParameter("v", "3.1.0")
                    .appendQueryParameter("device", "android").appendQueryParameter("country", "unknown")
                    .appendQueryParameter("ShowRewardedVideoOnly", "1");
            if (SdkSettings.proxyStop) {
                builder.appendQueryParameter("proxystop", "0");
            }
            offersCountTask.new OfferCountTask(countListener).execute(builder.build().toString());
        } catch (ApiException exception) {
            // A config failure is only logged. Unlike initSdk it emits no event, and no poll is
            // scheduled.
            exception.printStackTrace();
        }
    }

}
