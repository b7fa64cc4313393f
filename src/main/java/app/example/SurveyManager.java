/*
 * Turns a server configuration into a survey panel shown over an Android activity. handleResponse
 * starts the request chain: outside standalone mode it loads cached config, resends or wipes the
 * request queue, and sends register requests. serverListener sorts replies by URL, and only a 200
 * register reply is parsed into an AdItem. That AdItem reaches scheduleSurvey through
 * loadListener, and layoutSurvey then sizes the panel and places the indicator button on the UI
 * thread. cacheListener counts pending asset downloads under a static lock and releases the cache
 * map only once it is ready and loaded; the activity sits in a static weak reference that every
 * instance shares.
 */
package app.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class SurveyManager {

    private SurveyResetListener surveyResetListener;
    /**
     * Counts 50 ms poll ticks while no survey is available; timeout() puts it back to zero.
     */
    private int retryCount;
    /**
     * The constructor never assigns this, so the caller must set it before handleResponse,
     * onQueueUpdated or createSurveyView can do useful work.
     */
    public SurveyParams surveyConfig;
    public SurveyView surveyView;
    public ViewGroup container;
    /**
     * Set twice: once when a register reply is parsed, and again on the UI thread when
     * layoutSurvey runs.
     */
    AdItem currentSurvey;
    public String apiKey;
    public boolean testMode;
    public int deviceType;
    public boolean enabled;
    /**
     * Set to true by cacheListener.onClose or by standalone handleResponse; getParams returns null
     * until both this and loaded are true.
     */
    private boolean ready;
    private SurveyReceivedListener surveyReceivedListener;
    private SurveyNotAvailableListener surveyNotAvailableListener;
    private SurveyCompletedListener surveyCompletedListener;
    private PanelOpenedListener panelOpenedListener;
    private PanelClosedListener panelClosedListener;
    /**
     * Receives the built view in createSurveyView, so it must be non-null whenever a view can be
     * built.
     */
    private Callbacks.ErrorListener readyCallback;
    private boolean loaded;
    public boolean standalone;
    /**
     * Keys are "." followed by a cache path and values are URLs; reads and writes go through the
     * static lock.
     */
    private HashMap cache;
    private Timer pollTimer;
    public IndicatorPosition position;
    /**
     * Number of outstanding cache operations. onProgress sets it outright, onResize adds to it,
     * and onOpen lowers it but never below zero.
     */
    private int pendingRequests = 0;
    /**
     * Static, so each new SurveyManager replaces the activity that every instance sees through
     * getActivity().
     */
    protected static WeakReference activityRef;
    /**
     * Static monitor, so the cache counters of all instances are serialized on the same object.
     */
    private static String lock = "";
    private String baseUrl;
    private int sessionId;
    private int segment;
    private String deviceId;
    public static boolean debugMode;
    /**
     * When true, each 200 register reply is also shown in an alert dialog with its status and
     * body.
     */
    private boolean showAlerts;
    /**
     * Sent only with register requests; info requests pass null in this slot.
     */
    private ParamMap storage;
    /**
     * Entry point for configuration results. A null config is dropped here, and handleResponse
     * drops one whose value is null.
     */
    public Callbacks.ResultListener resultListener = new Callbacks.ResultListener() {
        @Override
        public final void onResult(ConfigEntry config) {
            if (config != null) {
                handleResponse(config);
            }
        }
    };
    /**
     * Handed to DeviceUtil.parseSurvey. A null AdItem reaching scheduleSurvey starts polling
     * instead of layout.
     */
    private Callbacks.ConfigListener loadListener = new Callbacks.ConfigListener() {
        @Override
        public final void onConfig(AdItem newSurvey) {
            scheduleSurvey(newSurvey);
        }
    };
    /**
     * Fires after a queued file is removed and when standalone handleResponse runs. Outside
     * standalone it sends a fresh register request carrying the device parameters and storage, so
     * each consumed queue entry leads to a new register.
     */
    private Callbacks.CloseListener completeListener = new Callbacks.CloseListener() {
        @Override
        public final void onClosed() {
            if (!standalone) {
                new RegisterTask(surveyConfig, baseUrl + "/v2/device/register"
                        , sessionId, deviceId, DeviceUtil.buildDeviceParams(surveyConfig), serverListener, getActivity(), false,
                        null, null, null, null, segment, storage).executeTask();
            } else {
                // Carries the local clock in milliseconds as a decimal string for the synthetic
                // reply.
                long server_current_time = System.currentTimeMillis();
                String ts = "";
                try {
                    ts = String.valueOf(server_current_time);
                } catch (Exception e) {
                }
                // In standalone mode a canned survey response is delivered instead of contacting the server
                SurveyInfo reply = new SurveyInfo(HttpURLConnection.HTTP_OK,
                        "{\"response_type\":\"survey\",\"intrusion\":0,\"content\":\"<!DOCTYPE html>\\n<html><head><script>Native.webViewLoaded(); function clickHandler() { Native.setSurveyCompleted(); Native.close(); };</script></head> <body bgcolor=\\\"#FFFFFF\\\"><div onclick=\\\"clickHandler()\\\" style=\\\"color: #fff; background: #e44044; padding: 10px; width: 200px; margin: 100px auto; text-align: center; \\\">SET SURVEY COMPLETED</div></body></html>\",\"s_id\":14,\"custom_indicator\":false,\"indicator_image_left\":\"\",\"indicator_image_right\":\"\",\"indicatorRight\":\"\",\"width_percentage\":90,\"height_percentage\":100,\"background_color\":\"#55000000\",\"mobile_data\":\"{},\\\"hasIncentive\\\":true,\\\"response_type\\\":\\\"survey\\\",\\\"lang\\\":\\\"en\\\",\\\"incentive\\\":false,\\\"allow_recruitment\\\":true,\\\"allow_call_to_action\\\":true,\\\"sdk_version\\\":10,\\\"has_email\\\":false}\",\"assets\":[],\"has_accepted_terms\":true,\"short_survey\":false,\"survey_price\":30,\"has_email\":false}\n",
                        baseUrl + "/v2/device/register", false, ts, false, false, "0000", "0000000000", false);
                // The reply goes straight into serverListener on the calling thread and takes the
                // same path as a network reply.
                if (serverListener != null) {
                    serverListener.onReply(reply);
                }
            }
        }
    };
    /**
     * Responses are told apart by their url. If it equals the register URL (case-insensitively),
     * it is a register reply; anything else is treated as an info/queue reply. Failed
     * responses skip all of that.
     */
    private Callbacks.QueueListener serverListener = new Callbacks.QueueListener() {
        @Override
        public final void onReply(SurveyInfo info) {
            // A null info skips every branch, including the failure branch.
            if (info != null && !info.failed) {
                // Captured before branching because parseSurvey needs it to build the AdItem.
                boolean canClose = info.closable;
                int status = info.status;
                if (info.url.equalsIgnoreCase(baseUrl
                        + "/v2/device/register") && (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT)) {
                    // A follow-up info request goes out only for a closable 200 or 204 register
                    // reply that has a non-empty color or label.
                    if (info.closable && ((info.color != null && info.color.length() > 0) || (info.label != null && info.label.length() > 0))) {
                        String color = info.color;
                        String text = info.label;
                        // Values of length 0 or 1 are sent as null. For example "#" becomes null,
                        // while "#fff" is kept.
                        if (color != null && color.length() <= 1) {
                            color = null;
                        }
                        if (text != null && text.length() <= 1) {
                            text = null;
                        }
                        if (!standalone) {
                            new RegisterTask(surveyConfig, baseUrl
                                    + "/v2/device/info", sessionId, deviceId, null, serverListener, getActivity(),
                                    false, null, null, color, text, segment, null).executeTask();
                        }
                    }
                }
                // A 204 register reply never reaches the parser; only 200 produces a survey.
                if (status == HttpURLConnection.HTTP_OK && info.url.equalsIgnoreCase(baseUrl
                        + "/v2/device/register")) {
                    try {
                        // Any failure while building or showing the dialog is swallowed, so
                        // parsing still runs.
                        if (showAlerts && info != null && getActivity() != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setCancelable(true);
                            builder.setTitle("Server Response : " + info.status);
                            builder.setMessage(info.body);
                            builder.setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (Exception ignored) {
                    }
                    // Parsing sends the resulting AdItem to loadListener, which calls
                    // scheduleSurvey, and reports asset caching through cacheListener.
                    currentSurvey = DeviceUtil.parseSurvey(
                            info.body,
                            surveyConfig,
                            loadListener,
                            cacheListener,
                            getActivity(), canClose);
                    try {
                        if (getActivity() != null && getActivity() instanceof SurveyReceivedListener) {
                            getActivity();
                        }
                    } catch (Exception exception) {
                    }
                }
                if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NOT_ACCEPTABLE && info.url.equalsIgnoreCase(baseUrl
                        + "/v2/device/register")) {
                    try {
                        if (getActivity() != null && getActivity() instanceof SurveyNotAvailableListener) {
                            getActivity();
                        }
                    } catch (Exception exception) {
                    }
                }
                // A successful non-register reply that came from the queue removes the queued file.
                // completeListener then fires, which sends the next register request, so replies
                // chain into new registers.
                if (info.fromQueue && (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) && !info.url
                        .equalsIgnoreCase(baseUrl + "/v2/device/register")) {
                    // After the file is removed, completeListener runs and sends the next register
                    // request.
                    new QueueFileRemover(info.queueFileName, getActivity(), completeListener).executeTask();
                }
            } else if (info != null && info.failed) {
                try {
                    if (getActivity() != null && getActivity() instanceof SurveyNotAvailableListener) {
                        getActivity();
                    }
                } catch (Exception exception) {
                }
            }
        }

        @Override
        public final void onQueueUpdated(JSONArray arr) {
            // Reacts only while no cached surveys are stored. Once the array is set, later queue
            // updates are ignored.
            if (surveyConfig.getCachedSurveys() == null) {
                SurveyParams params = surveyConfig;
                // Written under the config's queueLock so readers of cachedSurveys see a complete
                // assignment.
                synchronized (params.queueLock) {
                    params.cachedSurveys = arr;
                }
                // Standalone mode never sends info requests, so the array is stored without any
                // network call.
                if (!standalone) {
                    new RegisterTask(surveyConfig, baseUrl + "/v2/device/info"
                            , sessionId, deviceId, null, serverListener, getActivity(),
                            false, null, null, null, "0000100000", segment, null).executeTask();
                }
            }
        }
    };

    /**
     * Tracks asset caching: a count of outstanding requests, a map of failed entries, and the
     * ready and loaded flags that gate getParams.
     */
    private Callbacks.WebViewListener cacheListener = new Callbacks.WebViewListener() {
        @Override
        public final void onOpen() {
            // Decrements without going below zero: 3 becomes 2, and 0 stays 0.
            synchronized (lock) {
                if (pendingRequests > 0) {
                    --pendingRequests;
                } else {
                    pendingRequests = 0;
                }
            }
        }

        @Override
        public final void onProgress(int progress) {
            // Sets the count outright rather than adding to it, and marks the cache as loaded.
            synchronized (lock) {
                loaded = true;
                pendingRequests = progress;
            }
        }

        @Override
        public final void onFailure(CacheEntry entry) {
            // Records the entry under "." plus its cache path, then starts a new CacheTask for it
            // that reports back to this listener.
            synchronized (lock) {
                String key = "." + entry.cachePath;
                String encoded = entry.url;
                synchronized (lock) {
                    if (cache != null && key != null) {
                        cache.put(key, encoded);
                    }
                }
                new CacheTask(entry, getActivity(), this).executeTask();
            }
        }

        @Override
        public final void onMessage(String msg) {
            // Removes the key built the same way as in onFailure, so msg must be the cache path. A
            // null msg is ignored.
            synchronized (lock) {
                try {
                    if (cache != null && msg != null) {
                        cache.remove("." + msg);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public final HashMap getParams() {
            // Returns null while not ready or not loaded, or while downloads are pending. With
            // ready, loaded and pending 2 the result is null; with pending 0 and 3 entries it is
            // the map; with pending 0 and no entries it is an empty map.
            synchronized (lock) {
                if (!ready || !loaded) {
                    return null;
                }
                if (!(cache == null || (pendingRequests == 0 && cache.size() > 0))) {
                    if (pendingRequests > 0) {
                        return null;
                    }
                    cache.clear();
                }
                return cache;
            }
        }

        @Override
        public final void onResize(int pending) {
            // Adds to the running count, e.g. 2 plus 3 gives 5; a negative argument lowers it.
            synchronized (lock) {
                pendingRequests = pendingRequests + pending;
            }
        }

        @Override
        public final void onClose() {
            // Marks the cache as ready. getParams still waits for loaded as well.
            synchronized (lock) {
                ready = true;
            }
        }
    };

    /**
     * Returns null before any manager is built or after the activity has been garbage-collected.
     */
    public static Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * Stores the arguments only. It starts no requests and builds no view, and it replaces the
     * shared static activity reference.
     */
    public SurveyManager(Activity activity, String api, boolean test, IndicatorPosition indicatorPosition, int deviceType,
                         boolean enabled, Callbacks.ErrorListener callback, SurveyReceivedListener surveyReceivedListener,
                         SurveyNotAvailableListener surveyNotAvailableListener, SurveyCompletedListener surveyCompletedListener,
                         PanelOpenedListener panelOpenedListener, PanelClosedListener panelClosedListener,
                         SurveyResetListener surveyResetListener, String base_url, int sessionId,
                         ViewGroup view, String deviceId, int segment, boolean standalone, boolean showAlerts, ParamMap storage) {
        this.surveyReceivedListener = surveyReceivedListener;
        this.surveyNotAvailableListener = surveyNotAvailableListener;
        this.surveyCompletedListener = surveyCompletedListener;
        this.panelOpenedListener = panelOpenedListener;
        this.panelClosedListener = panelClosedListener;
        this.surveyResetListener = surveyResetListener;
        pendingRequests = 0;
        activityRef = new WeakReference<>(activity);
        apiKey = api;
        testMode = test;
        position = indicatorPosition;
        this.deviceType = deviceType;
        this.enabled = enabled;
        ready = false;
        loaded = false;
        readyCallback = callback;
        cache = new HashMap<>();
        baseUrl = base_url;
        this.sessionId = sessionId;
        this.segment = segment;
        this.deviceId = deviceId;
        this.standalone = standalone;
        this.showAlerts = showAlerts;
        container = view;
        this.storage = storage;
    }

    /**
     * Requires surveyConfig to be set, because a non-null config.value is written into it right
     * away.
     */
    public final void handleResponse(ConfigEntry config) {
        if (config != null && config.value != null) {
            surveyConfig.surveyService = config.value;
            surveyConfig.autoShow = config.enabled;
            if (!standalone) {
                new ConfigLoadTask(cacheListener, getActivity()).executeTask();
                // Below 10 the queue is resent. At 10 or more it is wiped, the counter is reset to
                // 0 and a plain register request is sent, so 9 resends and 10 wipes.
                if (DeviceUtil.getIntPreference(getActivity(), "pollfish_pref_queue") < 10) {
                    new QueueResendTask(surveyConfig, serverListener, completeListener,
                            getActivity()).executeTask();
                } else {
                    new QueueWipeTask(getActivity()).execute();
                    DeviceUtil.setIntPreference(getActivity(), "pollfish_pref_queue", 0);
                    new RegisterTask(surveyConfig, baseUrl + "/v2/device/register"
                            , sessionId, deviceId, DeviceUtil.buildDeviceParams(surveyConfig), serverListener,
                            getActivity(), false, null, null, null, null, segment,
                            storage).executeTask();
                }
            } else {
                // Standalone mode marks ready and loaded itself, since no cache events arrive, and
                // then injects the built-in reply through completeListener.
                ready = true;
                loaded = true;
                if (completeListener != null) {
                    completeListener.onClosed();
                }
            }
        }
    }

    /**
     * Builds the view only when both config and activity are available; otherwise surveyView
     * becomes null and layoutSurvey does nothing. Exceptions, including any thrown by
     * readyCallback, are swallowed.
     */
    public final void createSurveyView() {
        try {
            Activity activity = getActivity();
            SurveyParams config = surveyConfig;
            surveyView = config != null && activity != null ? new SurveyViewFactory(
                    activity,
                    config.position,
                    config.indicatorPadding,
                    config,
                    debugMode,
                    serverListener,
                    cacheListener,
                    surveyCompletedListener,
                    panelOpenedListener,
                    panelClosedListener,
                    surveyResetListener,
                    this.baseUrl,
                    this.sessionId,
                    this.deviceId,
                    this.container,
                    this.segment,
                    this.standalone,
                    this.showAlerts
            ).build() : null;
            if (surveyView != null) {
                readyCallback.onViewReady(surveyView);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-null survey is laid out at once, and a layout failure stops any polling. A null survey
     * starts the poll timer instead.
     */
    public void scheduleSurvey(final AdItem content) {
        if (content != null) {
            try {
                layoutSurvey(content);
            } catch (Exception ignored) {
                timeout();
            }
        } else {
            // Polls every 50 ms and gives up after about 100 ticks. An earlier poll is cancelled
            // first, so only one timer runs.
            timeout();
            pollTimer = new Timer();
            // content is null in this branch, so each tick only counts. retryCount climbs to 101,
            // and the next tick, about 5.1 s after the start, cancels the timer.
            pollTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    try {
                        if (content != null) {
                            layoutSurvey(content);
                        } else if (content == null && retryCount > 100) {
                            timeout();
                        } else {
                            retryCount = 1 + retryCount;
                        }
                    } catch (Exception exception1) {
                        timeout();
                    }
                }
            }, 0L, 50L);
        }
    }

    /**
     * Does nothing to the timer when none is running, but always zeroes the retry count.
     */
    private void timeout() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        retryCount = 0;
    }

    /**
     * The runnable is posted to the UI thread, and timeout() then cancels polling on the calling
     * thread, before the runnable itself runs.
     */
    private void layoutSurvey(final AdItem survey) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // Recorded even when no view exists yet, so the survey is kept for later use.
                currentSurvey = survey;
                if (surveyView != null) {
                    SurveyView view = surveyView;
                    if (view.getCurrentPollfishActivity() != null && view.surveyConfig != null && survey != null) {
                        view.panelObj = survey;
                        try {
                            int statusBarHeight = ScreenUtil.getStatusBarHeight(view.getCurrentPollfishActivity());
                            // Survey sizes are percentages of the screen. Width 90 on a 1080 px
                            // screen gives 972, and height 100 on a 1920 px screen with a 72 px
                            // status bar gives 1848.
                            view.panelWidth = survey.width * view.screenSize.x / 100;
                            view.panelHeight = (view.screenSize.y - statusBarHeight) * survey.height / 100;
                        } catch (Exception ignored) {
                        }
                        // The indicator button is created only once per view, and only when the
                        // config does not hide it.
                        if (!view.surveyConfig.hideIndicator && view.indicatorButton == null) {
                            view.indicatorButton = new Button(view.getCurrentPollfishActivity());
                            // generateViewId needs API 17. On older releases the button keeps no
                            // id.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                try {
                                    view.indicatorButton.setId(Button.generateViewId());
                                } catch (Exception | NoSuchMethodError ignored) {
                                }
                            } else {
                                view.indicatorButton.setId(View.NO_ID);
                            }
                            Drawable drawable = null;
                            RelativeLayout.LayoutParams params = null;
                            boolean placed = false;
                            try {
                                int statusBarHeight = ScreenUtil.getStatusBarHeight(view.getCurrentPollfishActivity());
                                // The status bar offset is dropped when the window is fullscreen
                                // or the view opts out of it.
                                if ((view.getCurrentPollfishActivity().getWindow().getAttributes().flags
                                        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 || !view.useStatusBarOffset) {
                                    statusBarHeight = 0;
                                }
                                // half of the indicator bitmap size: width, height
                                int[] halfSize = new int[2];
                                AdItem ad = view.panelObj;
                                Activity activity = view.getCurrentPollfishActivity();
                                IndicatorPosition indicatorPosition = view.surveyConfig.position;
                                boolean onLeft = indicatorPosition == IndicatorPosition.BOTTOM_LEFT
                                        || indicatorPosition == IndicatorPosition.TOP_LEFT
                                        || indicatorPosition == IndicatorPosition.MIDDLE_LEFT;
                                // Default images are loaded only when the ad has content;
                                // otherwise the bitmap stays null and both half sizes stay 0.
                                if (!ad.customIndicator) {
                                    Bitmap bitmap = null;
                                    if (ad.content != null) {
                                        bitmap = onLeft ? IndicatorImages.defaultLeftIndicator(activity)
                                                : IndicatorImages.defaultRightIndicator(activity);
                                    }
                                    if (bitmap != null) {
                                        halfSize[0] = bitmap.getWidth() / 2;
                                        halfSize[1] = bitmap.getHeight() / 2;
                                    }
                                    drawable = IndicatorImages.toDrawable(activity, bitmap);
                                } else {
                                    // A custom indicator uses leftImage on the left and image
                                    // otherwise. A null bitmap throws here, which leaves placed
                                    // false.
                                    Bitmap bitmap = onLeft ? ad.leftImage : ad.image;
                                    halfSize[0] = bitmap.getWidth() / 2;
                                    halfSize[1] = bitmap.getHeight() / 2;
                                    drawable = IndicatorImages.toDrawable(activity, bitmap);
                                }

                                Context context = view.getCurrentPollfishActivity().getApplicationContext();
                                // The button is half the bitmap's width and height, with those
                                // values treated as dp.
                                params = new RelativeLayout.LayoutParams(DeviceUtil.dpToPx(halfSize[0], context),
                                        DeviceUtil.dpToPx(halfSize[1], context));
                                int rightMargin = 0;
                                if (!onLeft) {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    // A right margin is added only for a full-width panel narrower
                                    // than the view, e.g. view 1080 and panel 1000 give 80.
                                    if (view.getWidth() - view.panelWidth > 0 && view.panelObj.width == 100) {
                                        rightMargin = view.getWidth() - view.panelWidth;
                                    }
                                } else {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                }
                                // indicatorPadding is a dp offset from the anchored
                                // edge. It is truncated to whole pixels.
                                int offset = (int) DeviceUtil.dpToPxFloat(view.surveyConfig.indicatorPadding, context);
                                if (indicatorPosition == IndicatorPosition.BOTTOM_LEFT
                                        || indicatorPosition == IndicatorPosition.BOTTOM_RIGHT) {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    int bottomMargin = 0;
                                    if (view.panelObj.height == 100) {
                                        // A full-height panel pushes the indicator above its
                                        // bottom edge, e.g. 1920 - 72 - 1800 = 48. A negative
                                        // result is clamped to 0.
                                        bottomMargin = view.getHeight() - statusBarHeight - view.panelHeight;
                                        if (bottomMargin < 0) {
                                            bottomMargin = 0;
                                        }
                                    }
                                    params.setMargins(0, statusBarHeight, rightMargin, bottomMargin + offset);
                                } else if (indicatorPosition == IndicatorPosition.TOP_LEFT
                                        || indicatorPosition == IndicatorPosition.TOP_RIGHT) {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    params.setMargins(0, statusBarHeight + offset, rightMargin, 0);
                                } else {
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    // Centers vertically below the status bar. For example 72 +
                                    // (1920 - 72) / 2 - 60 / 2 + 10 = 976.
                                    params.setMargins(0, statusBarHeight + (view.getHeight() - statusBarHeight) / 2
                                            - halfSize[1] / 2 + offset, rightMargin, 0);
                                }
                                placed = true;
                            } catch (Exception ignored) {
                            }
                            // A button whose layout failed is discarded, so it is never added
                            // without params.
                            if (!placed) {
                                view.indicatorButton = null;
                            }
                            // The button is attached only when a drawable exists, and it is added
                            // hidden.
                            if (drawable != null) {
                                if (view.indicatorButton != null) {
                                    try {
                                        // setBackground needs API 16; a NoSuchMethodError falls
                                        // back to the older setBackgroundDrawable.
                                        view.indicatorButton.setBackground(drawable);
                                    } catch (NoSuchMethodError e) {
                                        view.indicatorButton.setBackgroundDrawable(drawable);
                                    } catch (Exception ignored) {
                                    }
                                    view.indicatorButton.setVisibility(View.INVISIBLE);
                                }
                                if (view.indicatorButton != null && params != null) {
                                    // The parent check stops the button from being added twice
                                    // when layout runs again.
                                    if (view.indicatorButton.getParent() == null) {
                                        view.addView(view.indicatorButton, params);
                                    }
                                    view.indicatorButton.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        try {
                            // Sizes are recomputed here because the first computation may have
                            // thrown. This time the status bar is zeroed only for fullscreen
                            // windows.
                            int statusBarHeight = ScreenUtil.getStatusBarHeight(view.getCurrentPollfishActivity());
                            view.panelWidth = survey.width * view.screenSize.x / 100;
                            view.panelHeight = survey.height * (view.screenSize.y - statusBarHeight) / 100;
                            if (view.webView != null) {
                                if ((view.getCurrentPollfishActivity().getWindow().getAttributes().flags
                                        & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                                    statusBarHeight = 0;
                                }
                                RelativeLayout.LayoutParams panelParams =
                                        new RelativeLayout.LayoutParams(view.panelWidth, view.panelHeight);
                                // The panel goes to the left edge for every position except the
                                // three right-side ones.
                                if (view.surveyConfig.position != IndicatorPosition.TOP_RIGHT
                                        && view.surveyConfig.position != IndicatorPosition.BOTTOM_RIGHT
                                        && view.surveyConfig.position != IndicatorPosition.MIDDLE_RIGHT) {
                                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                } else {
                                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    // The right margin is set only when the panel is narrower than
                                    // the view, and it is nonzero only for width 100.
                                    if (view.getWidth() - view.panelWidth > 0) {
                                        if (survey.width == 100) {
                                            panelParams.rightMargin = view.getWidth() - view.panelWidth;
                                        } else {
                                            panelParams.rightMargin = 0;
                                        }
                                    }
                                }
                                // A panel that fits is centered below the status bar, e.g. 72 +
                                // 924 - 500 = 496 for a 1000 px panel, or placed directly under it
                                // at full height. A panel that does not fit is aligned to the
                                // bottom.
                                if (view.getHeight() - statusBarHeight - view.panelHeight > 0) {
                                    if (survey.height == 100) {
                                        panelParams.topMargin = statusBarHeight;
                                    } else {
                                        panelParams.topMargin = statusBarHeight
                                                + (view.getHeight() - statusBarHeight) / 2 - view.panelHeight / 2;
                                    }
                                } else {
                                    panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                }
                                // The layout is updated before the content loader is posted, so
                                // loading starts with the final panel size.
                                view.updateViewLayout(view.webView, panelParams);
                                view.post(new ContentLoader(view));
                                view.webView.setLoadingViewBackground(survey.backgroundColor);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        };
        // The runnable is posted with zero delay, so the following timeout() call does not wait
        // for it.
        DeviceUtil.runOnUiThread(getActivity(), runnable, 0);
        timeout();
    }
}
