/*
 * Hosts the survey panel: a full-size web view, a tinted full-size button behind it that closes
 * the panel when tapped, and an optional indicator button. pollfishViewStatus records which of
 * these is up (NOTHING_SHOWN, INDICATOR_SHOWN, PANEL_OPEN), and showPanel, hidePanel,
 * showIndicator and onIndicatorClicked move it between those states while animating views and
 * sending viewed and hidden reports through RegisterTask. The constructor stores settings and
 * posts the web view build to a later message, so webView stays null until that message runs.
 * loadContent feeds provider parameters and panelObj.content into the web view, and page hooks are
 * scheduled through DeviceUtil.runDelayed only while the weakly held activity is alive. serverUrl,
 * projectId, apiKey and shouldHide are static, so every instance and helper class shares the last
 * values set.
 */
package app.example;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("ViewConstructor")
public final class SurveyView extends RelativeLayout {
    /**
     * Indicates whether the webView is loaded
     */
    public boolean webViewLoaded = false;
    /**
     * WebView instance
     */
    public SurveyWebView webView;
    /**
     * Indicator button
     */
    public Button indicatorButton;
    /**
     * Data of the panel to be presented
     */
    public AdItem panelObj;
    public boolean debug;
    /**
     * Stays null unless a non-null surveyConfig is passed to the constructor, which then copies
     * its screenSize.
     */
    public Point screenSize = null;
    public int panelWidth = 1;
    public int panelHeight = 1;
    /**
     * Whether the indicator keeps clear of the status bar
     */
    public boolean useStatusBarOffset = true;
    /**
     * WebViewChromeClient instance
     */
    SurveyChromeClient chromeClient;
    /**
     * Registration interface
     */
    Callbacks.QueueListener surveyCallback;
    /**
     * Survey params data
     */
    public SurveyParams surveyConfig;
    /**
     * Number of retries to load content
     */
    int contentRetries = 0;
    /**
     * Current server url
     */
    static String serverUrl = null;
    /**
     * Pollfish provider panel data
     */
    private Callbacks.WebViewListener panelDataProvider;
    /**
     * API key
     */
    static String apiKey = null;
    /**
     * Indicates whether sandbox tag is present
     */
    boolean sandbox;
    /**
     * Indicates whether tracking is disabled
     */
    boolean trackingDisabled;
    /**
     * Current session id
     */
    int sessionId = -1;
    /**
     * Reference to the current activity
     */
    private WeakReference activityRef;
    /**
     * Button that is placed on the panel, so that if a user touch the panel, he will close it
     */
    Button panelButton;
    /**
     * Current pollfish project id
     */
    static int projectId = -1;
    /**
     * Custom listener for showing panel
     */
    private PanelOpenedListener showPanelListener;
    /**
     * Custom listener for a completed survey
     */
    private SurveyCompletedListener surveyCompletedListener;
    /**
     * Custom listener for closing panel
     */
    private PanelClosedListener closePanelListener;
    /**
     * Custom listener for a reset of the survey
     */
    private SurveyResetListener surveyResetListener;
    /**
     * Indicates whether the panel should stay hidden
     */
    static boolean shouldHide = false;
    /**
     * Current status of Pollfish panel
     */
    private PanelState pollfishViewStatus;

    /**
     * Constructor of SurveyView.
     */
    public SurveyView(final Context context, final Activity activity, final SurveyParams surveyConfig, final boolean shouldHide, final Callbacks.QueueListener callback, final Callbacks.WebViewListener contentProvider, final SurveyCompletedListener surveyCompletedListener, final PanelOpenedListener showListener, final PanelClosedListener closeListener, final SurveyResetListener surveyResetListener, final String host, final int projectId, final String key, final int session, final boolean debugMode, final boolean trackingDisabled, final boolean sandbox) {
        super(context);
        SurveyView.shouldHide = shouldHide;
        removeAllViews();
        // Runs before webView, panelObj and indicatorButton are assigned, so with all three still
        // null it only clears touch-mode focus and sets the state to NOTHING_SHOWN; no hidden
        // report is sent.
        resetView(false);
        // These three are static, so each new SurveyView overwrites the values that
        // AttributesSender, AttributesPostRunnable, SurveyViewListener and earlier instances read.
        SurveyView.serverUrl = host;
        SurveyView.projectId = projectId;
        SurveyView.apiKey = key;
        this.debug = debugMode;
        this.sessionId = session;
        this.trackingDisabled = trackingDisabled;
        this.sandbox = sandbox;
        // Held weakly so the view does not keep the activity alive; once the activity is
        // collected, getCurrentPollfishActivity returns null and the posted work below returns
        // early or skips its step.
        this.activityRef = new WeakReference<>(activity);
        this.surveyCompletedListener = surveyCompletedListener;
        this.showPanelListener = showListener;
        this.closePanelListener = closeListener;
        this.surveyResetListener = surveyResetListener;
        indicatorButton = null;
        panelButton = null;
        webViewLoaded = false;
        panelObj = null;
        surveyCallback = callback;
        panelDataProvider = contentProvider;
        this.surveyConfig = surveyConfig;
        if (this.surveyConfig != null) {
            screenSize = this.surveyConfig.screenSize;
        }
        // Set again after resetView so the state is NOTHING_SHOWN even if resetView threw.
        pollfishViewStatus = PanelState.NOTHING_SHOWN;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // Looper thread; the web view is built on a later message, after the constructor has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getCurrentPollfishActivity() == null) {
                    return;
                }
                try {
                    // Skipped when there is no config or a web view already exists, so the web
                    // view is built at most once per instance.
                    if (SurveyView.this.surveyConfig != null && webView == null) {
                        try {
                            // Creates the CookieSyncManager only on releases before Lollipop;
                            // errors are swallowed so the web view is still built.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                //noinspection deprecation
                                CookieSyncManager.createInstance(getCurrentPollfishActivity());
                            }
                        } catch (NoSuchMethodError ignored) {
                        } catch (Exception ignored) {
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                                // Accepts cookies in general and for the file scheme, which is the
                                // scheme of the base URL that loadContent uses.
                                CookieManager.setAcceptFileSchemeCookies(true);
                                CookieManager.getInstance().setAcceptCookie(true);
                            }
                        } catch (NoSuchMethodError ignored) {
                        } catch (Exception ignored) {
                        }
                        // SurveyViewListener receives this web view's controller calls (open,
                        // close, track and the like) and acts on this view.
                        webView = new SurveyWebView(getCurrentPollfishActivity(), new SurveyViewListener(SurveyView.this));
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        addView(webView, relativeLayoutParams);
                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // A plain white view handed to the chrome client together with the web
                        // view; LoadingListener then disables this layout and the panel button
                        // while a page loads.
                        View loadingView = new View(getCurrentPollfishActivity());
                        loadingView.setLayoutParams(linearLayoutParams);
                        loadingView.setBackgroundColor(Color.WHITE);
                        chromeClient = new SurveyChromeClient(getCurrentPollfishActivity(), SurveyView.this, loadingView, webView);
                        chromeClient.loadingCallback = new LoadingListener(SurveyView.this);
                        webView.setWebChromeClient(chromeClient);
                        webView.setup();
                        // View ids from generateViewId need API 17; older releases get NO_ID, and
                        // failures leave the id unset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                webView.setId(SurveyWebView.generateViewId());
                            } catch (Exception ignored) {
                            } catch (NoSuchMethodError ignored) {
                            }
                        } else {
                            webView.setId(View.NO_ID);
                        }
                        // Starts hidden; showPanel makes it visible by animation or, if the
                        // animation throws, directly.
                        webView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ignored) {
                    // Any failure leaves webView null, and the null checks elsewhere then skip web
                    // view work; this post is not repeated.
                    webView = null;
                }
            }
        });
    }

    /**
     * Show indicator button
     */
    private void showIndicator() {
        // Does nothing without a panel, or once panelObj.ready is set, which SurveyViewListener's
        // hide, reset and destroy do.
        if (panelObj != null && !panelObj.ready) {
            // With closeOnTouch the panel is opened right away, and the indicator steps below
            // still run after that.
            if (surveyConfig.closeOnTouch) {
                showPanel();
            }
            if (indicatorButton != null) {
                // Shows the indicator only when the panel is not open (or there is no web view)
                // and shouldHide is off.
                if ((webView == null || pollfishViewStatus != PanelState.PANEL_OPEN || pollfishViewStatus == PanelState.INDICATOR_SHOWN) && !shouldHide) {
                    try {
                        // CloseClickListener becomes the click handler, so a tap on the visible
                        // indicator opens the panel.
                        AnimationUtil.animate(indicatorButton, surveyConfig.position, true, 1000, new CloseClickListener(), 0);
                        pollfishViewStatus = PanelState.INDICATOR_SHOWN;
                        // Raised above the web view and panel button, and the parent is laid out
                        // and redrawn so the new order takes effect.
                        indicatorButton.bringToFront();
                        ((View) indicatorButton.getParent()).requestLayout();
                        ((View) indicatorButton.getParent()).invalidate();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * false detaches the click handler and hides the indicator at once. true passes a visible
     * indicator to AnimationUtil.animate with the show flag false, the same flag hidePanel uses
     * for the web view, and leaves an invisible indicator as it is.
     */
    private void updateIndicatorVisibility(boolean shouldShow) {
        if (indicatorButton != null) {
            if (!shouldShow) {
                indicatorButton.setOnClickListener(null);
                indicatorButton.setVisibility(View.INVISIBLE);
            } else {
                if (indicatorButton.getVisibility() == View.VISIBLE) {
                    AnimationUtil.animate(indicatorButton, surveyConfig.position, false, 1000, null, 0);
                }
            }
            requestLayout();
        }
    }

    /**
     * Return current server
     *
     * @return current server
     */
    public static String getServerToConnect() {
        return serverUrl;
    }

    /**
     * Set new server
     *
     * @param server new server
     */
    public static void setServerToConnect(String server) {
        // serverUrl is static, so this changes the base URL for every instance and helper until
        // the next constructor sets its host.
        serverUrl = server;
    }

    /**
     * Hide the panel and the indicator
     *
     */
    public final void resetView(boolean shouldSave) {
        try {
            // No animation; shouldSave decides whether a hidden report goes out, and an exception
            // here skips the indicator and state steps below.
            hidePanel(false, shouldSave);
            updateIndicatorVisibility(false);
            // Forced to NOTHING_SHOWN even when hidePanel changed nothing because the panel was
            // not open.
            pollfishViewStatus = PanelState.NOTHING_SHOWN;
        } catch (final Exception ignored) {
        }
    }

    /**
     * Close panel if open
     *
     * @return true if panel was open
     */
    public final boolean closePanelIfOpen(boolean shouldSave) {
        // Returns true whenever the state was PANEL_OPEN, even if hidePanel then threw.
        if (pollfishViewStatus == PanelState.PANEL_OPEN) {
            try {
                hidePanel(true, shouldSave);
            } catch (final Exception ignored) {
            }
            return true;
        }
        return false;
    }

    /**
     * Show panel
     */
    public final void showPanel() {
        // The viewed report goes out on every call that has a panel and a config with tracking on,
        // including calls made while the panel is already open.
        if (panelObj != null && !trackingDisabled && surveyConfig != null) {
            new RegisterTask(surveyConfig, serverUrl + "/v2/device/set/survey/viewed", projectId, apiKey, null, surveyCallback, getCurrentPollfishActivity(), false, null, panelObj, null, null, sessionId, null).executeTask();
        }
        // With closeOnTouch the indicator is hidden while the panel is up; otherwise a visible
        // indicator goes through updateIndicatorVisibility(true).
        if (!surveyConfig.closeOnTouch) {
            updateIndicatorVisibility(true);
        } else {
            updateIndicatorVisibility(false);
        }
        // Entered only when the panel is not already open, or when there is no web view; the state
        // becomes PANEL_OPEN before the panel checks below.
        if (webView == null || pollfishViewStatus != PanelState.PANEL_OPEN) {
            pollfishViewStatus = PanelState.PANEL_OPEN;
            // A null or ready panel gets no backdrop, focus or animation.
            if (panelObj != null && !panelObj.ready) {
                if (getCurrentPollfishActivity() != null && getCurrentPollfishActivity() instanceof PanelOpenedListener) {
                    getCurrentPollfishActivity();
                }
                // The tinted backdrop button is created once, fills the layout and is reused by
                // later calls.
                if (panelButton == null) {
                    RelativeLayout.LayoutParams panelButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    panelButton = new Button(getCurrentPollfishActivity());
                    // Same id rule as the web view: generated on API 17 and later, NO_ID before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        try {
                            panelButton.setId(Button.generateViewId());
                        } catch (Exception ignored) {
                        } catch (NoSuchMethodError ignored) {
                        }
                    } else {
                        panelButton.setId(View.NO_ID);
                    }
                    try {
                        // panelObj.backgroundColor is parsed as a colour. If that is rejected, the fallback
                        // #55000000 is black at alpha 0x55 (85/255, about one third opaque).
                        // prepareWindow shares this try, so an IllegalArgumentException from it
                        // also triggers the fallback.
                        DeviceUtil.prepareWindow(getCurrentPollfishActivity());
                        panelButton.setBackgroundColor(Color.parseColor(panelObj.backgroundColor));
                    } catch (IllegalArgumentException ignored) {
                        panelButton.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    // Added after the web view, so it starts above it until bringToFront below
                    // reorders them.
                    addView(panelButton, panelButtonLayoutParams);
                }
                // A tap on the backdrop closes the panel with animation and a hidden report;
                // hidePanel detaches this listener again.
                panelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            hidePanel(true, true);
                        } catch (final Exception ignored) {
                        }
                    }
                });
                // With shouldHide set, the state says PANEL_OPEN but nothing is animated or shown.
                if (!shouldHide) {
                    // Focus lets this view receive key events, so onKeyDown can close the panel on
                    // Back.
                    setFocusableInTouchMode(true);
                    requestFocus();
                    try {
                        // If the animation throws, both the web view and the backdrop are made
                        // visible directly instead.
                        AnimationUtil.animate(webView, surveyConfig.position, true, 1000, null, 0);
                    } catch (final Exception ignored) {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                        if (panelButton != null) {
                            panelButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Makes sure the backdrop shows even when the animation path left it
                    // invisible.
                    if (panelButton != null && panelButton.getVisibility() == View.INVISIBLE) {
                        panelButton.setVisibility(View.VISIBLE);
                    }
                    if (webView != null) {
                        // Puts the web view above the backdrop button that was added after it.
                        webView.bringToFront();
                    }
                    try {
                        // setTranslationZ exists from API 21; on older releases NoSuchMethodError
                        // is caught, and bringToFront above is the only ordering.
                        webView.setTranslationZ(30f);
                        panelButton.setTranslationZ(0f);
                    } catch (NoSuchMethodError ignored) {
                    } catch (Exception ignored) {
                    }
                    // Uses a hardware layer when panelObj.shortSurvey is true and a software layer
                    // otherwise, then tells the page the panel opened. This runs only while the
                    // activity is still alive.
                    Runnable r = new Runnable() {
                        @SuppressLint("ObsoleteSdkInt")
                        @SuppressWarnings("all")
                        public void run() {
                            try {
                                if (panelObj != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        if (panelObj.shortSurvey) {
                                            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                        } else {
                                            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                        }
                                    }
                                }
                            } catch (NoSuchMethodError ignored) {
                            } catch (Exception ignored) {
                            }
                            if (webView != null) {
                                webView.loadUrl("javascript:Pollfish.mobile.interface.panelOpened();");
                            }
                        }
                    };
                    if (getCurrentPollfishActivity() != null) {
                        // Scheduled with delay 0 through DeviceUtil.runDelayed using the
                        // application context; nothing is scheduled once the activity is gone.
                        DeviceUtil.runDelayed(getCurrentPollfishActivity().getApplicationContext(), r, 0);
                    }
                }
            }
        }
    }

    /**
     * Return data from server about the shown panel
     *
     * @return data from server about the shown panel
     */
    public final AdItem getPanelObj() {
        return this.panelObj;
    }

    /**
     * Return current status of Pollfish panel
     *
     * @return current status of Pollfish panel
     */
    public final PanelState getPollfishViewStatus() {
        return pollfishViewStatus;
    }

    /**
     * Hide panel
     *
     * @param animate Indicates whether to add animation to the transaction
     */
    public final void hidePanel(final boolean animate, final boolean shouldSave) {
        // The hidden report goes out on every call with shouldSave set, even when the panel is not
        // open.
        if (panelObj != null && !trackingDisabled && surveyConfig != null && shouldSave) {
            new RegisterTask(surveyConfig, serverUrl + "/v2/device/set/survey/hidden", projectId, apiKey, null, surveyCallback, getCurrentPollfishActivity(), false, null, panelObj, null, null, sessionId, null).executeTask();
        }
        // Cleared on every call; showPanel and onKeyDown turn it back on.
        setFocusableInTouchMode(false);
        // The rest runs only when the panel is open and a web view exists, so a call in another
        // state changes nothing but focus, apart from the report above.
        if (webView != null && pollfishViewStatus == PanelState.PANEL_OPEN) {
            if (panelButton != null) {
                // Detaches the backdrop listener so taps on the hidden backdrop do nothing.
                panelButton.setOnClickListener(null);
            }
            if (webView != null) {
                // Set before showIndicator, whose check needs a state other than PANEL_OPEN;
                // setting it later would keep the indicator from coming back.
                pollfishViewStatus = PanelState.NOTHING_SHOWN;
                // closeOnTouch hides the indicator. Otherwise an unfinished panel brings the
                // indicator back, and because closeOnTouch is false in that branch, showIndicator
                // does not reopen the panel.
                if (surveyConfig.closeOnTouch) {
                    updateIndicatorVisibility(false);
                } else {
                    if (panelObj != null && !panelObj.ready) {
                        showIndicator();
                    }
                }
                if (getCurrentPollfishActivity() != null && getCurrentPollfishActivity() instanceof PanelClosedListener) {
                    getCurrentPollfishActivity();
                }
                // Either way only a visible web view is touched; without animation it is just made
                // invisible.
                if (!animate) {
                    if (webView.getVisibility() == View.VISIBLE) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (webView.getVisibility() == View.VISIBLE) {
                        AnimationUtil.animate(webView, surveyConfig.position, false, 1000, null, 0);
                    }
                }
                if (panelButton != null && panelButton.getVisibility() == View.VISIBLE) {
                    // The backdrop is hidden at once, not animated.
                    panelButton.setVisibility(View.INVISIBLE);
                }
                // On API 19+ a short survey's web view goes back to a software layer, and the page
                // is told the panel closed.
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            if (panelObj != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    if (panelObj.shortSurvey) {
                                        //noinspection all
                                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                    }
                                }
                            }
                        } catch (NoSuchMethodError ignored) {
                        } catch (Exception ignored) {
                        }
                        webView.loadUrl("javascript:Pollfish.mobile.interface.panelClosed();");
                    }
                };
                if (getCurrentPollfishActivity() != null) {
                    // Same delay-0 scheduling as in showPanel, skipped once the activity is gone.
                    DeviceUtil.runDelayed(getCurrentPollfishActivity().getApplicationContext(), r, 0);
                }
            }
        }
    }

    /**
     * Return activity that is currently running the SDK
     *
     * @return current activity that is currently running the SDK (Activity)
     */
    public Activity getCurrentPollfishActivity() {
        // Null when no reference was stored or the activity has been collected.
        return activityRef != null ? (Activity) activityRef.get() : null;
    }

    /**
     * Call when indicator button gets clicked
     */
    public final void onIndicatorClicked() {
        // SurveyViewListener.open calls this once the page has loaded; nothing happens without a
        // panel.
        if (panelObj != null) {
            // closeOnTouch opens the panel straight from the nothing-shown state.
            if (surveyConfig.closeOnTouch) {
                try {
                    if (pollfishViewStatus != PanelState.PANEL_OPEN && pollfishViewStatus != PanelState.INDICATOR_SHOWN) {
                        showPanel();
                    }
                } catch (Exception ignored) {
                }
            } else {
                try {
                    // Without closeOnTouch, type 0 first shows the indicator and other types open
                    // the panel: type 0 in NOTHING_SHOWN calls showIndicator, and type 1 calls
                    // showPanel. In INDICATOR_SHOWN or PANEL_OPEN neither branch acts.
                    if (panelObj.type == 0 && pollfishViewStatus != PanelState.INDICATOR_SHOWN && pollfishViewStatus != PanelState.PANEL_OPEN) {
                        showIndicator();
                    } else {
                        if (pollfishViewStatus != PanelState.PANEL_OPEN && pollfishViewStatus != PanelState.INDICATOR_SHOWN) {
                            showPanel();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the panel is open with a web view; other keys and states
        // return false, so the event is not consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && pollfishViewStatus == PanelState.PANEL_OPEN) {
            try {
                // If any of these steps throws, the key falls through to the false return below
                // and is not consumed.
                setFocusableInTouchMode(true);
                requestFocus();
                hidePanel(true, true);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Load custom attributes on the panel
     *
     * @param map Custom attributes
     */
    public final void setAttributesMap(final Map map) {
        JSONObject object;
        Map<String, Object> m = new HashMap<>();
        try {
            // Wraps the map under one key, so {"age": 30} becomes {"attributes": {"age": 30}}.
            m.put("attributes", new JSONObject(map));
            object = new JSONObject(m);
            // Posted to the view's queue, so AttributesSender runs after this call returns; any
            // failure while building the JSON drops the attributes silently.
            post(new AttributesSender(this, object));
        } catch (Exception ignored) {
        }
    }

    /**
     * Set current pollfish view status
     *
     * @param status New status
     */
    public final void setPollfishViewStatus(PanelState status) {
        this.pollfishViewStatus = status;
    }

    /**
     * Set whether the panel should stay hidden
     *
     * @param val True if the panel should stay hidden
     */
    public final void setShouldHide(boolean val) {
        // shouldHide is static, so this affects every instance and SurveyViewListener.
        shouldHide = val;
    }

    /**
     * Set web view loaded
     *
     * @param val True if web view is loaded, false otherwise
     */
    public final void setWebViewLoaded(final boolean val) {
        this.webViewLoaded = val;
    }

    /**
     * Load the panel content given by the content provider
     */
    public final HashMap loadContent() {
        final HashMap panelContent;
        // A null map means the provider has no parameters yet and is returned as it is, so
        // ContentLoader keeps polling; a null panelDataProvider throws here and is left to the
        // caller.
        if ((panelContent = panelDataProvider.getParams()) != null) {
            // An empty map loads panelObj.content as it is, and a non-empty map goes through
            // ContentTemplateTask with that HTML. Either way the work is posted, so webView and
            // panelObj are checked again when it runs.
            if (panelContent.size() == 0) {
                try {
                    Runnable r = new Runnable() {
                        public void run() {
                            if (webView != null && panelObj != null) {
                                try {
                                    SurveyWebView surveyWebView = webView;
                                    surveyWebView.htmlContent = panelObj.content;
                                    surveyWebView.loadDataWithBaseURL("file:///" + surveyWebView.basePath, surveyWebView.htmlContent, "text/html", "utf-8", null);
                                    // Transparent so only the HTML's own drawing covers what is
                                    // behind the view.
                                    surveyWebView.setBackgroundColor(Color.TRANSPARENT);
                                } catch (final Exception ignored) {
                                }
                            }
                        }
                    };
                    if (getCurrentPollfishActivity() != null) {
                        DeviceUtil.runDelayed(getCurrentPollfishActivity().getApplicationContext(), r, 0);
                    }
                } catch (final Exception ignored) {
                }
            } else {
                // Only the non-empty case checks shouldHide; with it set, nothing is loaded and
                // the view is reset with a hidden report.
                if (!shouldHide) {
                    Runnable r = new Runnable() {
                        public void run() {
                            if (webView != null && panelObj != null) {
                                try {
                                    if (webView != null && panelObj != null) {
                                        SurveyWebView surveyWebView = webView;
                                        surveyWebView.htmlContent = panelObj.content;
                                        // ContentTemplateTask receives the HTML, the provider map,
                                        // the web view and basePath, and does the loading itself.
                                        new ContentTemplateTask(surveyWebView.htmlContent, panelContent, surveyWebView, surveyWebView.basePath).execute();
                                        surveyWebView.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                } catch (final Exception ignored) {
                                }
                            }
                        }
                    };
                    if (getCurrentPollfishActivity() != null) {
                        DeviceUtil.runDelayed(getCurrentPollfishActivity().getApplicationContext(), r, 0);
                    }
                } else {
                    resetView(true);
                }
            }
        }
        // Returned in every case so ContentLoader can tell null (retry) from a map (done).
        return panelContent;
    }

    /**
     * Opens the panel when the indicator is clicked
     *
     */
    final class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            try {
                // Only a visible indicator reacts, and a hidden one has no listener anyway after
                // updateIndicatorVisibility(false).
                if (indicatorButton.getVisibility() == View.VISIBLE) {
                    // Opens the panel unless there is no web view or shouldHide is set.
                    if (webView != null && !shouldHide) {
                        showPanel();
                    }
                    if (!surveyConfig.closeOnTouch) {
                        updateIndicatorVisibility(true);
                    } else {
                        updateIndicatorVisibility(false);
                    }
                }
            } catch (final Exception ignored) {
            }
        }
    }
}
