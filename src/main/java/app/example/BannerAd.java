/*
 * Runs a self-refreshing banner ad view. getAd checks its guards and sends a request on a loader
 * thread, and the callback routes the reply either to handleVast for video markup or to
 * loadFromJson for JSON ads; both size the view with updateSize and show an MRAID, rich-media or
 * video child. A Timer calls getAd every refreshIntervalSeconds, and lastLoadTime throttles calls
 * that come too early. The Handler field carries UI work back to its own thread through numbered
 * messages and posted tasks. The UI thread, the timer thread and the download threads all share
 * the flags canRefresh, isLoadingAd, isDetached and isVast. Attaching to the window registers the
 * video listener and starts the timer, and detaching stops it and tears down the child views.
 */
package app.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sdk.ads.AdActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerAd extends AdBannerView {
    /**
     * Static, so every instance shares it. The constructor and a non-inline attach set it, a
     * non-inline detach clears it, and isSharedFlagSet reports it.
     */
    private static boolean sharedFlag;
    private static AdEventListener adListener;
    static final byte[] decodeTable = {};
    private static int cacheSeed = 90;
    private static boolean loadPending = false;
    /**
     * Static list shared by every instance. Each view adds its videoListener when attached and
     * removes it when detached. getVideoAdListeners hands out this same list, not a copy.
     */
    private static ArrayList<VideoAdManager.VideoListener> videoAdListeners = new ArrayList<>();
    /**
     * Video location that showVideo holds back while another full-screen video or ad activity is
     * showing. The videoListener plays it on a later state request and then clears it through
     * clearPendingVideoUrl.
     */
    String pendingVideoUrl;
    private String placementType;
    private Thread loaderThread;
    /**
     * Parsed JSON ad, set by loadFromJson and null until then. Its adFormat decides how the view
     * is measured, how touches are filtered and whether the width is fitted to the screen.
     */
    private AdConfig adResponse;
    private MraidView mraidView;
    VideoView videoView;
    /**
     * Document parsed from VAST markup by handleVast. showVideo reads its size settings from it
     * and takes the no-ad path when it is null.
     */
    ConfigParser vastDocument;
    boolean isVast;
    private RichMediaView richMediaView;
    private InfoIconView infoIconView;
    private Timer timer;
    boolean adLoadBlocked = false;
    /**
     * While this is true, updateRefreshTimer does nothing at all. The field starts true and the
     * constructor clears it.
     */
    private boolean suspended = true;
    /**
     * Seconds between loads. It throttles getAd and sets the timer period. scheduleRefresh
     * replaces it only with positive values, while replaceAdView falls back to 45.
     */
    private int refreshIntervalSeconds = 45;
    /**
     * Set when a request starts. It is cleared in onResult's finally block, or when start fails,
     * so overlapping timer ticks do not start a second request.
     */
    private boolean isLoadingAd = false;
    /**
     * Wall-clock milliseconds of the last response or replaceAdView call. It starts at zero, so
     * the first getAd passes the throttle. updateRefreshTimer also uses it to shorten the first
     * tick.
     */
    long lastLoadTime = 0L;
    /**
     * Cleared while a VAST video is being fetched or shown, so timer ticks do not replace it. It
     * is set again when the download fails, the network is missing or showing fails.
     */
    boolean canRefresh = true;
    /**
     * width and height hold pixels, and requestedWidth and requestedHeight hold the matching
     * density-independent sizes. updateSize recomputes all four together.
     */
    private int width = 320;
    int height = 50;
    private int requestedWidth = 320;
    private int requestedHeight = 50;
    /**
     * Children that were on screen before a new ad was added. collectChildViews fills it, and
     * handler message 2 removes them and empties it.
     */
    private List<View> addedChildViews = new ArrayList<>();
    /**
     * Starts as the exact value that createAnimation compares against. So by default new ads fade
     * in and old children are collected for removal.
     */
    protected String animationType = decode(-BannerAd.decodeTable[36], 1094, BannerAd.decodeTable[454]);
    /**
     * Inline views start or stop the refresh timer on attach or focus change only once this is
     * true.
     */
    private boolean wasFocusRefreshed = false;
    /**
     * Set on detach and cleared on attach. showVideo, handleVast, getAd, scheduleRefresh and both
     * show methods check it, so work posted earlier does nothing on a detached view.
     */
    boolean isDetached = false;
    /**
     * infoIconLoading stops handler message 0 from adding a second icon while one is in place.
     * infoIconVisible mirrors the icon's visibility as its listener reports it.
     */
    private boolean infoIconLoading = false;
    private boolean infoIconVisible = false;
    /**
     * On completion it queues message 2, so the children collected before the new ad are removed
     * on the handler's thread rather than on the caller's.
     */
    AdBannerView.CompleteListener refreshListener = new AdBannerView.CompleteListener() {
        @Override
        public final void onComplete() {
            BannerAd.this.handler.sendEmptyMessage(2);
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view and runs messages and posted tasks there. Codes -4 and 8 hide the view
     * and 4 makes it invisible. Code 0 shows it and adds the info icon when the icon should be
     * visible and none is loading. Code 2 removes the children recorded by collectChildViews.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case -4:
                    BannerAd.this.setVisibility(View.GONE);
                    break;
                case 0:
                    BannerAd.this.setVisibility(View.VISIBLE);
                    if (!BannerAd.this.infoIconLoading && BannerAd.this.infoIconVisible) {
                        BannerAd.this.addInfoIcon();
                    }
                    break;
                case 2:
                    BannerAd.removeAddedChildViews(BannerAd.this);
                    break;
                case 4:
                    BannerAd.this.setVisibility(View.INVISIBLE);
                    break;
                case 8:
                    BannerAd.this.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reacts to video state changes across ads. States 1 and 3 pause this view's VAST video.
     * Requests 1 and 3 resume it or start a held-back video, and request 2 does the same for
     * non-inline views only.
     */
    private VideoAdManager.VideoListener videoListener = new VideoAdManager.VideoListener() {
        @Override
        final void onStateChanged(int state) {
            SilentLogger.init();
            switch (state) {
                case 1:
                    if (BannerAd.this.isVast && BannerAd.this.videoView != null) {
                        BannerAd.this.videoView.pause();
                    }
                    break;
                case 3:
                    if (BannerAd.this.isVast && BannerAd.this.videoView != null) {
                        BannerAd.this.videoView.pause();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        final void onStateRequested(int state) {
            SilentLogger.init();
            switch (state) {
                case 1:
                    if (BannerAd.this.isVast) {
                        if (BannerAd.this.videoView != null) {
                            // A video that has already finished is left alone, not restarted.
                            if (!BannerAd.this.videoView.isCompleted) {
                                BannerAd.this.videoView.resume();
                            }
                            break;
                        }
                        // No player exists yet, so the URL that showVideo held back is played and
                        // then cleared, which makes it play only once.
                        if (BannerAd.this.pendingVideoUrl != null && !BannerAd.this.pendingVideoUrl.isEmpty()) {
                            BannerAd.showVideo(BannerAd.this, BannerAd.this.pendingVideoUrl);
                            BannerAd.clearPendingVideoUrl(BannerAd.this, null);
                            break;
                        }
                        SilentLogger.init();
                    }
                    break;
                case 2:
                    // Inline views ignore request 2.
                    if (BannerAd.this.isVast && !BannerAd.this.isInline) {
                        if (BannerAd.this.videoView != null) {
                            if (!BannerAd.this.videoView.isCompleted) {
                                BannerAd.this.videoView.resume();
                            }
                            break;
                        }
                        if (BannerAd.this.pendingVideoUrl != null && !BannerAd.this.pendingVideoUrl.isEmpty()) {
                            SilentLogger.init();
                            BannerAd.showVideo(BannerAd.this, BannerAd.this.pendingVideoUrl);
                            BannerAd.clearPendingVideoUrl(BannerAd.this, null);
                            break;
                        }
                        SilentLogger.init();
                    }
                    break;
                case 3:
                    if (BannerAd.this.isVast) {
                        if (BannerAd.this.videoView != null) {
                            if (!BannerAd.this.videoView.isCompleted) {
                                BannerAd.this.videoView.resume();
                            }
                            break;
                        }
                        if (BannerAd.this.pendingVideoUrl != null && !BannerAd.this.pendingVideoUrl.isEmpty()) {
                            BannerAd.showVideo(BannerAd.this, BannerAd.this.pendingVideoUrl);
                            BannerAd.clearPendingVideoUrl(BannerAd.this, null);
                            break;
                        }
                        SilentLogger.init();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * shown starts at 0 and becomes 1 the first time the icon reports hidden. So the dialog opens
     * only on that first hide, and later hides only update infoIconVisible.
     */
    InfoIconView.Listener infoIconListener = new InfoIconView.Listener() {
        int shown = 0;

        @Override
        public final void onClick() {
            SilentLogger.logDebug("AdView info icon clicked");
        }

        @Override
        public final void onVisibilityChanged(boolean visible) {
            if (visible) {
                BannerAd.this.infoIconVisible = true;
            } else {
                BannerAd.this.infoIconVisible = false;
                if (this.shown <= 0) {
                    this.shown = 1;
                    // Reuses the dialog that the constructor made. A new one is created on the
                    // spot only when that field is null.
                    if (BannerAd.this.infoDialog != null) {
                        BannerAd.this.infoDialog.show();
                    } else {
                        InfoDialog.create(BannerAd.this.getContext(), this).show();
                    }
                }
            }
        }
    };
    private final Activity activity;
    private final String bannerType;
    final boolean isInline;
    final HandlerAdListener messageHandler;
    private Drawable originalBackground;
    private InfoDialog infoDialog;

    /**
     * The view starts GONE until handler message 0 shows it. The background is saved here so
     * restoreBackground can put it back before each new ad. enabled, taken from test mode, later
     * adds the sdk_test request parameter.
     */
    BannerAd(Activity activity, String bannerType, HandlerAdListener messageHandler) {
        super(activity);
        sharedFlag = true;
        this.activity = activity;
        this.enabled = AdEvents.isTestMode();
        this.bannerType = bannerType;
        this.isInline = false;
        this.suspended = false;
        this.messageHandler = messageHandler;
        this.refreshIntervalSeconds = 45;
        this.setVisibility(View.GONE);
        this.originalBackground = this.getBackground();
        this.setClickable(true);
        this.setFocusable(true);
        this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // The dialog is built up front so infoIconVisible starts from the icon state it reports.
        this.infoDialog = InfoDialog.create(activity, this.infoIconListener);
        this.infoIconVisible = this.infoDialog.isIconVisible;
    }

    /**
     * Handles a response that contains VAST markup. It parses the XML and reads one entry,
     * preferring its local item map (and marking the entry local) over the remote one. From that
     * map it takes a location s and a second value s2 that selects the path. When s2 matches, s
     * goes through VideoDownloader; any other non-empty location is posted to BannerLoadTask for
     * direct playback. An empty location is only logged.
     */
    static void handleVast(BannerAd bannerAd, String xml) {
        try {
            if (bannerAd.isDetached) {
                SilentLogger.logWarning(decode(decodeTable[1914], 1424, decodeTable[769]));
            } else {
                bannerAd.isVast = true;
                StringReader reader = new StringReader(xml);
                bannerAd.vastDocument = new ConfigParser(reader);
                ConfigParser.Entry entry = (ConfigParser.Entry) bannerAd.vastDocument.objects.get(decode(decodeTable[1037], 1009, -decodeTable[1256]));
                HashMap hashMap;
                if (entry.itemsByKey.containsKey(decode(decodeTable[687], 1154, decodeTable[168]))) {
                    hashMap = entry.itemsByKey.get(decode(decodeTable[687], 1154, decodeTable[168]));
                    SilentLogger.logDebug(decode(decodeTable[34], 527, decodeTable[298]));
                    entry.isLocal = true;
                } else {
                    hashMap = entry.itemsByKey.get(decode(decodeTable[608], 908, -decodeTable[1256]));
                    entry.isLocal = false;
                }
                // A missing entry, map or key makes these lookups throw, and the Exception handler
                // below reports that as INTERNAL.
                String s = hashMap.get(decode(decodeTable[608], 1338, decodeTable[1103])).toString();
                String s2 = hashMap.get(decode(decodeTable[1169], 1346, decodeTable[17])).toString();
                if (s != null && !s.equals("")) {
                    if (s2 != null && s2.equals(decode(decodeTable[920], 1895, decodeTable[1]))) {
                        // Blocks refresh while the video is fetched. The offline and exception
                        // branches below allow it again, and VideoDownloader.finish does the same
                        // on failure.
                        bannerAd.canRefresh = false;
                        boolean isLocal = entry.isLocal;
                        try {
                            ResultCallback videoDownloader = new VideoDownloader(bannerAd, s);
                            // A local item needs no download. The callback is told of success with
                            // s as the file path, which posts showVideo.
                            if (isLocal) {
                                videoDownloader.onResult(false, s);
                            } else if (AdNetworkChecker.isNetworkAvailable(bannerAd.getContext())) {
                                videoDownloader.start();
                            } else {
                                bannerAd.canRefresh = true;
                                // Offline: refresh is allowed again and a NETWORK error is
                                // reported, and no video is shown.
                                bannerAd.messageHandler.reportErrorCode(AdEventListener.ErrorCode.NETWORK, decode(decodeTable[1054], 265, decodeTable[1054]));
                            }
                        } catch (Exception ex) {
                            bannerAd.canRefresh = true;
                            SilentLogger.logWarningWithError(decode(decodeTable[263], 706, decodeTable[17]), ex);
                        }
                    } else {
                        new StringBuilder().append(decode(decodeTable[268], 329, -decodeTable[771])).append(s);
                        SilentLogger.init();
                        // Posted instead of called, so the view changes run on the handler's
                        // thread.
                        bannerAd.handler.post(new BannerLoadTask(bannerAd, s));
                    }
                } else {
                    byte seed = decodeTable[595];
                    SilentLogger.logVerbose(decode(seed, seed | 0x103, -decodeTable[233]) + s);
                }
            }
        } catch (ConfigParser.VastException ex) {
            // A VastException carries its own error code, while parse errors and anything else are
            // reported as INTERNAL. The last clause also catches Errors, which are not Exceptions.
            bannerAd.messageHandler.reportErrorCode(ex.errorCode, ex.getMessage());
            SilentLogger.logVerbose(ex.getMessage());
        } catch (ConfigParser.VastParseException ex) {
            bannerAd.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, ex.getMessage());
            SilentLogger.logDebugWithError(decode(decodeTable[920], 110, decodeTable[1]), ex);
        } catch (Exception ex) {
            bannerAd.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(decodeTable[123], 1056, decodeTable[1054]));
            SilentLogger.logDebugWithError(decode(decodeTable[920], 110, decodeTable[1]), ex);
        } catch (Throwable t) {
            bannerAd.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(decodeTable[123], 1056, decodeTable[1054]));
            decode(decodeTable[123], 374, decodeTable[1]);
            SilentLogger.ignore();
        }
    }

    /**
     * Returns whether the listener was in the static list, or false if removal throws.
     */
    private static boolean removeVideoListener(final VideoAdManager.VideoListener videoListener) {
        boolean remove;
        try {
            remove = BannerAd.videoAdListeners.remove(videoListener);
        } catch (Exception ex) {
            decode(-BannerAd.decodeTable[67], 464, -BannerAd.decodeTable[67]);
            SilentLogger.ignore();
            remove = false;
        }
        return remove;
    }

    /**
     * Starts the refresh timer when b is true and stops it when false, and does nothing while
     * suspended. Starting keeps any timer that already exists. Stopping cancels it, interrupts a
     * running loader thread and drops the drawing cache. It is synchronized so attach, detach and
     * focus changes cannot create two timers.
     */
    private void updateRefreshTimer(final boolean b) {
        synchronized (this) {
            try {
                if (!this.suspended) {
                    if (b) {
                        if (this.timer == null) {
                            this.timer = new Timer();
                            // A TimerTask runs on the Timer's own thread, not the UI thread, so
                            // getAd is reached from a background thread here.
                            final TimerTask timerTask = new TimerTask() {
                                @Override
                                public final void run() {
                                    SilentLogger.init();
                                    BannerAd.this.getAd();
                                }
                            };
                            // The first tick waits only for what is left of the current interval.
                            // With a 45 s interval and a load 10 s ago, the delay is 35 000 ms. A
                            // load more than 45 s ago gives a negative value, which is clamped to
                            // 0 so the tick fires at once.
                            long lastLoadTime = this.lastLoadTime + this.refreshIntervalSeconds * 1000L - System.currentTimeMillis();
                            if (lastLoadTime < 0L) {
                                lastLoadTime = 0L;
                            }
                            this.timer.scheduleAtFixedRate(timerTask, lastLoadTime, this.refreshIntervalSeconds * 1000L);
                        }
                    } else {
                        if (this.timer != null) {
                            this.timer.cancel();
                            this.timer = null;
                            SilentLogger.logDebug(decode(-BannerAd.decodeTable[506], 782, -BannerAd.decodeTable[233]));
                            if (this.loaderThread != null && this.loaderThread.isAlive()) {
                                this.loaderThread.interrupt();
                            }
                        }
                        this.destroyDrawingCache();
                    }
                }
            } catch (Exception ex) {
                SilentLogger.logWarningWithError(decode(BannerAd.decodeTable[687], 2007, -BannerAd.decodeTable[67]), ex);
            }
        }
    }

    /**
     * Shows a VAST video from videoUrl, or holds the URL in pendingVideoUrl for the videoListener.
     * Otherwise it sizes the view from the VAST settings, swaps the old children for a new
     * VideoView and starts it. That success path returns early. A missing document or any
     * exception ends in the getAd call at the bottom, so a fresh ad is requested.
     */
    static void showVideo(BannerAd bannerAd, String videoUrl) {
        try {
            if (bannerAd.isDetached) {
                SilentLogger.logWarning(decode(decodeTable[1914], 1424, decodeTable[769]));
                return;
            }
            // Playback waits while another full-screen ad is on screen.
            if (VideoView.isExpanded || AdActivity.isActive()) {
                bannerAd.pendingVideoUrl = videoUrl;
                byte seed = decodeTable[492];
                decode(seed, seed | 0x3d4, decodeTable[298]);
                SilentLogger.init();
                return;
            }
            bannerAd.restoreBackground();
            if (bannerAd.vastDocument != null) {
                bannerAd.canRefresh = false;
                int screenWidth = AdConfig.getScreenWidth(bannerAd.getContext());
                ConfigParser.Settings settings = ((ConfigParser.Entry) bannerAd.vastDocument.objects.get(decode(decodeTable[1037], 1009, -decodeTable[1256]))).settings;
                // Height is the base height plus the extra height when any extras exist, so base
                // 50 with one extra of 20 asks for 70. Width is the full screen width.
                int height = settings.baseHeight;
                if (settings.extraCount > 0) {
                    height += settings.extraHeight;
                }
                new StringBuilder().append(decode(decodeTable[298] - 1, 1596, decodeTable[8])).append(height);
                SilentLogger.init();
                // updateSize may shrink the height to fit the screen, so the layout below uses
                // this.height, not the local height.
                bannerAd.updateSize(screenWidth, height);
                bannerAd.detachChildViews();
                SilentLogger.logDebug(decode(decodeTable[545], 1139, decodeTable[769]));
                bannerAd.videoView = new VideoView((Activity) bannerAd.getContext(), bannerAd.vastDocument, bannerAd.handler, Uri.parse(videoUrl), bannerAd, null, bannerAd.messageHandler);
                // These messages are queued, not run here. When this runs on the handler's thread
                // they execute after the method returns. Message 0 then makes the view visible,
                // and message 2 removes only the children collected just below, not the new
                // VideoView.
                bannerAd.handler.sendEmptyMessage(0);
                bannerAd.handler.sendEmptyMessage(2);
                // The player spans the full width, is as tall as the pixel height from updateSize
                // and sits bottom-centre. This matches the bottom-strip test in
                // dispatchTouchEvent.
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerAd.height);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, 0, 0, 0);
                bannerAd.videoView.setPadding(0, 0, 0, 0);
                bannerAd.videoView.setLayoutParams(layoutParams);
                // Runs before addView, so the list holds the old children but not the new player.
                bannerAd.collectChildViews();
                bannerAd.addView(bannerAd.videoView);
                SilentLogger.logDebug(decode(decodeTable[76], 1660, -decodeTable[461]));
                // The listener hears of the load before playback starts.
                bannerAd.messageHandler.onAdLoaded();
                bannerAd.videoView.start();
                return;
            }
            // No VAST document: the view is cleared and hidden and refresh may resume. Control
            // then falls to the getAd call at the end.
            bannerAd.removeAllViews();
            SilentLogger.logDebug(decode(decodeTable[823], 572, -decodeTable[233]));
            bannerAd.setVisibility(View.GONE);
            bannerAd.canRefresh = true;
        } catch (Exception ex) {
            // On failure the view is no longer treated as VAST and refresh is allowed, so the
            // getAd below can request a new ad.
            bannerAd.isVast = false;
            decode(decodeTable[545], 120, decodeTable[321]);
            SilentLogger.ignore();
            bannerAd.canRefresh = true;
        }
        bannerAd.getAd();
    }

    /**
     * Clears the held-back URL. It ignores its second argument and always returns null.
     */
    static String clearPendingVideoUrl(BannerAd bannerAd, String unused) {
        bannerAd.pendingVideoUrl = null;
        return null;
    }

    /**
     * Removes each recorded child, then empties the list so a later message 2 does not remove them
     * again.
     */
    static void removeAddedChildViews(BannerAd bannerAd) {
        for (final View view : bannerAd.addedChildViews) {
            bannerAd.removeView(view);
        }
        bannerAd.addedChildViews.clear();
    }

    public static ArrayList<VideoAdManager.VideoListener> getVideoAdListeners() {
        return videoAdListeners;
    }

    /**
     * MraidFetcher fetches the MRAID script on its own thread and then shows the rich-media view
     * on the handler's thread.
     */
    static void loadMraid(BannerAd bannerAd) {
        new MraidFetcher(bannerAd).start();
    }

    // Rebuilds a string from the encoded lookup table.
    static String decode(int lengthSeed, int indexSeed, int valueSeed) {
        int value = valueSeed + 32;
        int index = indexSeed + 4;
        byte[] table = BannerAd.decodeTable;
        // The output is 71 minus lengthSeed bytes long, so lengthSeed 1 gives 70 bytes. The first
        // byte is valueSeed plus 32, and each later byte subtracts the next table entry, starting
        // at index indexSeed plus 5. The bytes become chars with a zero high byte, and the result
        // is interned.
        int length = 71 - lengthSeed;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = last + -value;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            index++;
            value += -table[index];
            pos = next;
        }
    }

    /**
     * Stores one listener in a static field shared by every instance, replacing any earlier one.
     */
    public static void setAdListener(final AdEventListener listener) {
        BannerAd.adListener = listener;
    }

    /**
     * Takes the current ad's child views out before a new one is added. The close button goes, and
     * infoIconLoading is reset so message 0 can add a fresh icon. The video view is only detached,
     * while MRAID and rich-media views are detached and destroyed, and only when loaded. The
     * fields keep their references. Any exception is swallowed, so a new ad can still be shown.
     */
    final void detachChildViews() {
        try {
            this.removeCloseButton();
            this.infoIconLoading = false;
            if (this.videoView != null) {
                // detachViewFromParent followed by removeDetachedView with false removes the child
                // without a disappearing animation.
                this.detachViewFromParent(this.videoView);
                this.removeDetachedView(this.videoView, false);
                decode(BannerAd.decodeTable[687], 972, BannerAd.decodeTable[268]);
                SilentLogger.init();
            }
            if (this.mraidView != null && this.mraidView.isLoaded()) {
                this.detachViewFromParent(this.mraidView);
                this.removeDetachedView(this.mraidView, false);
                this.mraidView.destroy();
                decode(BannerAd.decodeTable[298], 993, BannerAd.decodeTable[268]);
                SilentLogger.init();
            }
            if (this.richMediaView != null && this.richMediaView.isLoaded()) {
                this.detachViewFromParent(this.richMediaView);
                this.removeDetachedView(this.richMediaView, false);
                this.richMediaView.destroy();
                decode(BannerAd.decodeTable[268], 150, BannerAd.decodeTable[268]);
                SilentLogger.init();
            }
            if (this.infoIconView != null) {
                this.detachViewFromParent(this.infoIconView);
                this.removeDetachedView(this.infoIconView, false);
            }
        } catch (Exception ex) {
            decode(32, 1806, -BannerAd.decodeTable[67]);
            SilentLogger.ignore();
        }
    }

    /**
     * setBackground exists from API 16, and older versions use the deprecated
     * setBackgroundDrawable. Failures are ignored, which leaves the current background in place.
     */
    final void restoreBackground() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.setBackground(this.originalBackground);
            } else {
                this.setBackgroundDrawable(this.originalBackground);
            }
        } catch (Exception ex) {
        }
    }

    protected static boolean isSharedFlagSet() {
        return BannerAd.sharedFlag;
    }

    /**
     * Records the children present now so message 2 can remove them once the new ad is in place.
     * It does so only when createAnimation(true) returns an animation, which holds for the default
     * animationType; otherwise the list is left as it is. The fade-out is built only for this
     * check and is not started here.
     */
    final void collectChildViews() {
        final int childCount = this.getChildCount();
        if (childCount > 0) {
            final Animation createAnimation = this.createAnimation(true);
            for (int i = 0; i < childCount; ++i) {
                if (createAnimation != null && this.getChildAt(i) != null) {
                    this.addedChildViews.add(this.getChildAt(i));
                }
            }
        }
    }

    /**
     * Adds the info icon for non-VAST ads. infoIconLoading is set first so handler message 0 does
     * not add another, and it is reset if creation fails so a later message can try again.
     */
    private synchronized void addInfoIcon() {
        if (!this.isVast) {
            this.infoIconLoading = true;
            try {
                this.infoIconView = new InfoIconView(this.getContext(), this.infoIconListener);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (this.isVast) {
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                } else {
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                }
                this.infoIconView.setLayoutParams(layoutParams);
                this.addView(this.infoIconView);
                SilentLogger.logDebug(decode(BannerAd.decodeTable[34], 1265, BannerAd.decodeTable[1054]));
            } catch (Exception ex) {
                this.infoIconLoading = false;
                SilentLogger.logWarning(decode(-BannerAd.decodeTable[233], -BannerAd.decodeTable[105], -BannerAd.decodeTable[67]));
            }
        }
    }

    /**
     * Turns a requested density-independent size into a pixel width and height that fit the screen
     * while keeping the aspect ratio. The request is first capped by the container, then raised to
     * minimums: a width under 300 becomes 320 and a height under 50 becomes 50. It is then
     * converted to pixels with rounding and finally scaled down by the larger of the two overflow
     * ratios.
     */
    @Override
    protected final void updateSize(int requestedWidth, int requestedHeight) {
        final DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        final float density = displayMetrics.density;
        // The container caps apply only when its size is at least 300 by 50, on the same scale as
        // the requested size. Smaller or unset containers are ignored.
        if (this.containerWidth >= 300 && this.containerHeight >= 50) {
            decode(BannerAd.decodeTable[620], 419, BannerAd.decodeTable[492]);
            SilentLogger.init();
            if (requestedWidth > this.containerWidth) {
                requestedWidth = this.containerWidth;
            }
            if (requestedHeight > this.containerHeight) {
                requestedHeight = this.containerHeight;
            }
        }
        if (requestedWidth < 300) {
            requestedWidth = 320;
        }
        if (requestedHeight < 50) {
            requestedHeight = 50;
        }
        StringBuilder builder = new StringBuilder().append(decode(BannerAd.decodeTable[34], 1844, BannerAd.decodeTable[17])).append(displayMetrics.widthPixels);
        byte seed = BannerAd.decodeTable[34];
        builder.append(decode(seed, seed | 0x4c7, BannerAd.decodeTable[10])).append(requestedWidth);
        SilentLogger.init();
        new StringBuilder().append(decode(BannerAd.decodeTable[545], 245, BannerAd.decodeTable[17])).append(displayMetrics.heightPixels)
                .append(decode(BannerAd.decodeTable[545], 821, BannerAd.decodeTable[10])).append(requestedHeight);
        SilentLogger.init();
        // Rounds to the nearest pixel: 50 dp at density 2.625 is 131.25, plus 0.5 gives 131.75,
        // which truncates to 131.
        this.height = (int) (requestedHeight * density + 0.5f);
        this.requestedHeight = requestedHeight;
        this.width = (int) (requestedWidth * density + 0.5f);
        this.requestedWidth = requestedWidth;
        int height = this.height;
        int width = this.width;
        // The bounds start as the full pixel size and shrink to the screen. Width is capped when a
        // container is set, or for non-VAST ads whose format is not one of the two tested below.
        // VAST ads without a container and those two formats keep their full width. Height is
        // capped by the screen height in every case.
        fit: {
            if (this.containerWidth >= 300 && this.containerHeight >= 50) {
                if (displayMetrics.widthPixels < this.width) {
                    width = displayMetrics.widthPixels;
                }
            } else if (!this.isVast) {
                if (this.adResponse != null) {
                    String format = this.adResponse.adFormat;
                    byte formatSeed = BannerAd.decodeTable[17];
                    if (format.equals(decode(formatSeed, formatSeed | 0x3b1, -BannerAd.decodeTable[233]))) {
                        break fit;
                    }
                    String format2 = this.adResponse.adFormat;
                    byte formatSeed2 = BannerAd.decodeTable[17];
                    if (format2.equals(decode(formatSeed2, formatSeed2 | 0x400, -BannerAd.decodeTable[233]))) {
                        break fit;
                    }
                }
                if (displayMetrics.widthPixels < this.width) {
                    width = displayMetrics.widthPixels;
                }
            }
        }
        if (displayMetrics.heightPixels < this.height) {
            height = displayMetrics.heightPixels;
        }
        // Both ratios are 1 or more, and scaling by the larger keeps the aspect ratio. At density
        // 2 a 320x50 request is 640x100 px. With the width capped on a 600 px screen, widthRatio
        // is about 1.067 and heightRatio is 1, so the else branch gives 600x93 px and 300x46 dp.
        final float heightRatio = (float) this.height / height;
        final float widthRatio = (float) this.width / width;
        // Here height overflows more. A 640x1200 px ad on a 1000 px tall screen has heightRatio
        // 1.2, which gives 533x1000 px and 266x500 dp.
        if (heightRatio > widthRatio) {
            this.width = (int) (this.width / heightRatio);
            this.height = height;
            // The density-independent pair is truncated from the new pixel values, so it can be
            // one unit below the exact quotient.
            this.requestedWidth = (int) (this.width / density);
            this.requestedHeight = (int) (height / density);
            final StringBuilder sb = new StringBuilder();
            int ratioSeed = -BannerAd.decodeTable[36];
            sb.append(decode(ratioSeed, ratioSeed | 0x2b8, -BannerAd.decodeTable[105])).append(heightRatio).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(widthRatio)
                    .append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.width).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5]))
                    .append(this.height).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.requestedWidth)
                    .append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.requestedHeight);
            SilentLogger.init();
        } else {
            this.width = width;
            this.height = (int) (this.height / widthRatio);
            this.requestedWidth = (int) (width / density);
            this.requestedHeight = (int) (this.height / density);
            new StringBuilder().append(decode(BannerAd.decodeTable[168], 414, BannerAd.decodeTable[23])).append(heightRatio).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(widthRatio)
                    .append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.width).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5]))
                    .append(this.height).append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.requestedWidth)
                    .append(decode(BannerAd.decodeTable[454], 450, BannerAd.decodeTable[5])).append(this.requestedHeight);
            SilentLogger.init();
        }
    }

    /**
     * Returns a 700 ms fade-out when b is true and a 1200 ms fade-in when it is false. Both need
     * animationType to equal its default value; any other value, or null, returns null and gives
     * no animation.
     */
    @Override
    protected final Animation createAnimation(final boolean b) {
        Animation animation = null;
        if (b) {
            if (this.animationType != null && this.animationType.equals(decode(-BannerAd.decodeTable[36], 1094, BannerAd.decodeTable[454]))) {
                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(700L);
            }
        } else if (this.animationType != null && this.animationType.equals(decode(-BannerAd.decodeTable[36], 1094, BannerAd.decodeTable[454]))) {
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1200L);
        }
        return animation;
    }

    /**
     * Replaces any timer with a new one. The first getAd comes a full interval from now and then
     * repeats at that period, so passing 30 fires at 30 000 ms, 60 000 ms and so on. A positive
     * argument becomes the new interval, while zero or less keeps the old one. Unlike
     * updateRefreshTimer, it ignores suspended and does not count time already passed. It does
     * nothing on a detached view.
     */
    @Override
    protected final void scheduleRefresh(final int refreshIntervalSeconds) {
        if (this.isDetached) {
            decode(-BannerAd.decodeTable[233], 1858, BannerAd.decodeTable[545]);
            SilentLogger.init();
            return;
        }
        if (refreshIntervalSeconds > 0) {
            this.refreshIntervalSeconds = refreshIntervalSeconds;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public final void run() {
                SilentLogger.init();
                BannerAd.this.getAd();
            }
        };
        this.timer.scheduleAtFixedRate(timerTask, this.refreshIntervalSeconds * 1000L, this.refreshIntervalSeconds * 1000L);
        SilentLogger.logDebug(decode(BannerAd.decodeTable[692], 352, BannerAd.decodeTable[1545]) + this.refreshIntervalSeconds);
    }

    /**
     * Filters ACTION_DOWN only. Touches on VAST ads and on the two formats tested below are
     * accepted only inside a strip at the screen bottom as tall as the ad. On a 1920 px screen
     * with a 100 px ad, rawY 1850 leaves 70 px and is dispatched. rawY 1700 leaves 220 px and
     * returns false, so the touch is not consumed. Inline views, other formats, a null adResponse,
     * other actions and exceptions all get normal dispatch.
     */
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        touch: {
            try {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.isInline) {
                        return super.dispatchTouchEvent(motionEvent);
                    }
                    if (!this.isVast) {
                        if (this.adResponse == null) {
                            break touch;
                        }
                        String format = this.adResponse.adFormat;
                        byte seed = BannerAd.decodeTable[17];
                        if (!format.equals(decode(seed, seed | 0x3b1, -BannerAd.decodeTable[233]))) {
                            String format2 = this.adResponse.adFormat;
                            byte seed2 = BannerAd.decodeTable[17];
                            if (!format2.equals(decode(seed2, seed2 | 0x400, -BannerAd.decodeTable[233]))) {
                                break touch;
                            }
                        }
                    }
                    final int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
                    final int rawY = (int) motionEvent.getRawY();
                    final int height = this.height;
                    new StringBuilder().append(decode(BannerAd.decodeTable[34], 450, BannerAd.decodeTable[123])).append(heightPixels)
                            .append(decode(-BannerAd.decodeTable[1170], 1688, BannerAd.decodeTable[5])).append(rawY).append(decode(BannerAd.decodeTable[123], 1494, BannerAd.decodeTable[10]))
                            .append(height);
                    SilentLogger.init();
                    new StringBuilder().append(decode(BannerAd.decodeTable[263] - 1, 604, BannerAd.decodeTable[492])).append(heightPixels - rawY);
                    SilentLogger.init();
                    if (heightPixels - rawY <= height) {
                        StringBuilder builder = new StringBuilder();
                        byte seed3 = BannerAd.decodeTable[920];
                        builder.append(decode(seed3, seed3 | 0x581, BannerAd.decodeTable[492])).append(rawY).append(decode(BannerAd.decodeTable[168], 306, BannerAd.decodeTable[10]))
                                .append(height);
                        SilentLogger.init();
                        return super.dispatchTouchEvent(motionEvent);
                    }
                    return false;
                }
            } catch (Exception ex) {
                decode(BannerAd.decodeTable[298] - 1, 1075, BannerAd.decodeTable[17]);
                SilentLogger.ignore();
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Requests a new ad unless a guard refuses. In order, the guards are: refresh blocked; a
     * full-screen video or ad activity showing; the session flag missing, which is reported as
     * INTEGRATION; a request already running; the view detached; or less than one interval since
     * the last response. It is synchronized because the timer thread, download threads and UI
     * thread all call it.
     */
    @Override
    protected final void getAd() {
        synchronized (this) {
            if (!this.canRefresh || this.adLoadBlocked) {
                decode(BannerAd.decodeTable[692], 916, -BannerAd.decodeTable[233]);
                SilentLogger.init();
                return;
            }
            if (VideoView.isExpanded || AdActivity.isActive()) {
                decode(BannerAd.decodeTable[681], 1613, -BannerAd.decodeTable[233]);
                SilentLogger.init();
                return;
            }
            if (!SessionStore.isFlagStored(this.getContext())) {
                this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTEGRATION, decode(BannerAd.decodeTable[1914], 718, BannerAd.decodeTable[123]));
                return;
            }
            if (this.isLoadingAd) {
                decode(BannerAd.decodeTable[26], 1175, -BannerAd.decodeTable[233]);
                SilentLogger.init();
                return;
            }
            if (this.isDetached) {
                SilentLogger.logWarning(decode(-BannerAd.decodeTable[771], 1231, -BannerAd.decodeTable[233]));
                return;
            }
            // Counts whole seconds by integer division, so with a 45 s interval a response 44.9 s
            // ago gives 44 and is skipped. lastLoadTime starts at 0, so the first call passes this
            // check.
            final long elapsed = (System.currentTimeMillis() - this.lastLoadTime) / 1000L;
            if (elapsed < this.refreshIntervalSeconds) {
                StringBuilder builder = new StringBuilder();
                byte seed = BannerAd.decodeTable[194];
                builder.append(decode(seed, seed | 0x54a, -BannerAd.decodeTable[233])).append(elapsed);
                SilentLogger.init();
                return;
            }
            synchronized (this) {
                // Drives one request: start sends it on loaderThread and onResult routes the
                // reply. A fresh callback is created for each request.
                final ResultCallback<String> resultCallback = new ResultCallback() {
                    private static final byte[] table = {};
                    private static int seed = 165;

                    // The output is lengthSeed plus 2 bytes long. The first byte is 116 minus
                    // valueSeed, and each later byte adds 7 and subtracts the next entry of this
                    // class's own table, starting at index indexSeed plus 5.
                    private static String decode(int indexSeed, int valueSeed, int lengthSeed) {
                        byte[] keys = table;
                        int length = lengthSeed + 2;
                        int index = indexSeed + 4;
                        int value = 116 - valueSeed;
                        int pos = -1;
                        byte[] out = new byte[length];
                        int last = length - 1;
                        if (keys == null) {
                            value = -index + value + 7;
                        }
                        while (true) {
                            index++;
                            pos++;
                            out[pos] = (byte) value;
                            if (pos == last) {
                                return new String(out, 0).intern();
                            }
                            value = -keys[index] + value + 7;
                        }
                    }

                    @Override
                    public final void start() {
                        try {
                            // Marked before the request goes out so getAd rejects overlapping
                            // calls. onResult clears it in finally, and the catch below clears it
                            // if starting fails.
                            BannerAd.this.isLoadingAd = true;
                            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put(decode(table[49], table[32], table[12]), BannerAd.this.bannerType);
                            // One banner type sends the sub-type, or null when it equals the type,
                            // and also the container size when the container is at least 300 by
                            // 50. Any other type sends the placement id instead.
                            if (BannerAd.this.bannerType.equals(decode(86, table[21], table[110]))) {
                                if (!BannerAd.this.banner_type.equals(decode(86, table[21], table[110]))) {
                                    hashMap.put("sub_type", BannerAd.this.banner_type);
                                } else {
                                    hashMap.put("sub_type", null);
                                }
                                if (BannerAd.this.containerWidth > 299 && BannerAd.this.containerHeight > 49) {
                                    hashMap.put("cWidth", BannerAd.this.containerWidth);
                                    hashMap.put("cHeight", BannerAd.this.containerHeight);
                                }
                            } else {
                                hashMap.put("placement_id", AdEvents.getPlacementId());
                            }
                            hashMap.put("supports", AdScripts.getSupports(BannerAd.this.getContext()));
                            // enabled comes from test mode, set in the constructor.
                            if (BannerAd.this.enabled) {
                                hashMap.put("sdk_test", 1);
                            }
                            Prefs.init(BannerAd.this.getContext());
                            final String url = Prefs.getUrl(Prefs.Endpoint.abs, decode(table[19], table[102], -table[46]));
                            // The checker runs on loaderThread with this callback as its result
                            // handler. updateRefreshTimer(false) interrupts that thread when
                            // refresh stops.
                            final AdNetworkChecker adNetworkChecker = new AdNetworkChecker(BannerAd.this.getContext(), this, hashMap, url, true);
                            if (BannerAd.this.isInline) {
                                BannerAd.this.loaderThread = new Thread(adNetworkChecker, "banner360");
                            } else {
                                BannerAd.this.loaderThread = new Thread(adNetworkChecker, "inlineBanner360");
                            }
                            BannerAd.this.loaderThread.start();
                        } catch (Exception ex) {
                            BannerAd.this.isLoadingAd = false;
                            SilentLogger.logDebugWithError("Error in banner 360: ", ex);
                        }
                    }

                    // Handles the reply. lastLoadTime is stamped first, whatever the outcome, so
                    // the getAd throttle counts from this response. A failure, an unknown type, a
                    // reply with no type or a parse error reports an error and reschedules the
                    // timer. VAST markup goes to handleVast and a known type goes to loadFromJson.
                    // Both run while isLoadingAd is still true, since finally clears it only
                    // afterwards.
                    @Override
                    public final void onResult(final boolean failed, final Object result) {
                        final String json = (String) result;
                        try {
                            BannerAd.this.lastLoadTime = System.currentTimeMillis();
                            if (failed) {
                                BannerAd.this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.NETWORK, "Network issue occurred.");
                                BannerAd.this.scheduleRefresh(BannerAd.this.refreshIntervalSeconds);
                                return;
                            }
                            if (BannerAd.this.isInline) {
                                SilentLogger.logDebug("Inline 360 json: " + json);
                            } else {
                                SilentLogger.logDebug("360 json: " + json);
                            }
                            // Checked before JSON parsing because VAST replies are XML; any reply
                            // containing this marker is treated as VAST.
                            if (json.contains("<VAST")) {
                                BannerAd.handleVast(BannerAd.this, json);
                                return;
                            }
                            final JSONObject jsonObject = new JSONObject(json);
                            String type;
                            // A null or missing type becomes empty, which leads to the error
                            // branch below.
                            if (jsonObject.isNull(decode(table[49], table[32], table[12]))) {
                                type = "";
                            } else {
                                type = jsonObject.getString(decode(table[49], table[32], table[12]));
                            }
                            if (type != null && !type.equals("")) {
                                if (!type.equals(decode(84, -table[50], table[24]))
                                        && !type.equals(decode(111, -table[50], table[24]))
                                        && !type.equals(decode(table[9], -table[97], table[24] - 1))
                                        && !type.equals(decode(table[32] - 1, table[21], table[22]))
                                        && !type.equals(decode(table[9], -table[97], table[24] - 1))
                                        && !type.equals(decode(table[16], table[24] - 1, table[6]))
                                        && !type.equals(decode(119, table[6], table[5]))
                                        && !type.equals(decode(table[39], table[28], table[16]))) {
                                    SilentLogger.logDebug("Invalid banner type in 360 json: " + type);
                                    BannerAd.this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(92, -table[34], table[32]));
                                    BannerAd.this.scheduleRefresh(BannerAd.this.refreshIntervalSeconds);
                                    return;
                                }
                                BannerAd.this.loadFromJson(jsonObject);
                                return;
                            }
                            SilentLogger.logDebug("No banner type present in response.");
                            // With no type, the reply is read as an error. The code defaults to 0
                            // and the message to empty when they are absent.
                            final int code = jsonObject.isNull(decode(79, table[24], table[30])) ? 0
                                    : jsonObject.getInt(decode(79, table[24], table[30]));
                            final String message = jsonObject.isNull(decode(113, table[28], table[110])) ? ""
                                    : jsonObject.getString(decode(113, table[28], table[110]));
                            BannerAd.this.messageHandler.reportErrorCode(code, message);
                            BannerAd.this.scheduleRefresh(BannerAd.this.refreshIntervalSeconds);
                        } catch (Exception ex) {
                            SilentLogger.logDebugWithError("Error occurred while parsing banner", ex);
                            BannerAd.this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(92, -table[34], table[32]));
                            BannerAd.this.scheduleRefresh(BannerAd.this.refreshIntervalSeconds);
                            return;
                        } finally {
                            BannerAd.this.isLoadingAd = false;
                        }
                    }
                };
                // Offline: a NETWORK error is reported and no request is sent. Nothing is
                // rescheduled here, so any running timer simply tries again on its next tick.
                if (AdNetworkChecker.isNetworkAvailable(this.getContext())) {
                    resultCallback.start();
                } else {
                    this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.NETWORK, decode(BannerAd.decodeTable[1054], 265, BannerAd.decodeTable[1054]));
                }
            }
        }
    }

    @Override
    protected final int getAdHeight() {
        return this.height;
    }

    final int getAdRefreshTime() {
        return this.refreshIntervalSeconds;
    }

    @Override
    protected final int getAdWidth() {
        return this.width;
    }

    final String getBanner_type() {
        return this.bannerType;
    }

    /**
     * Inline and non-inline views use different fixed ids, so removeCloseButton looks for the
     * button that matches this view.
     */
    protected final Integer getCloseButtonId() {
        if (this.isInline) {
            return 4397597;
        }
        return 439759797;
    }

    public final HandlerAdListener getMessageHandler() {
        return this.messageHandler;
    }

    final String getPlacementType() {
        return this.placementType;
    }

    /**
     * Registers the video listener and clears isDetached. It then starts the refresh timer for
     * non-inline views, which also set sharedFlag, and for inline views only once
     * wasFocusRefreshed is true.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added inside this log expression, so the add must be kept even if the
        // message is dropped.
        new StringBuilder().append(decode(BannerAd.decodeTable[545], 135, BannerAd.decodeTable[769])).append(BannerAd.videoAdListeners.add(this.videoListener));
        SilentLogger.init();
        this.isDetached = false;
        new StringBuilder().append(decode(BannerAd.decodeTable[1054], 1097, BannerAd.decodeTable[109])).append(this.isInline);
        SilentLogger.init();
        if (this.isInline) {
            if (this.wasFocusRefreshed) {
                this.updateRefreshTimer(true);
            }
        } else {
            BannerAd.sharedFlag = true;
            this.updateRefreshTimer(true);
        }
    }

    /**
     * After a configuration change such as rotation, it re-fits a loaded MRAID or rich-media ad to
     * the new screen with updateSize and lays its view out again. For the two formats tested
     * below, the MRAID view fills this layout instead. VAST ads are left as they are, and errors
     * are only logged.
     */
    @Override
    protected final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            if (!this.isVast) {
                if (this.mraidView != null && this.mraidView.isLoaded() && this.adResponse != null) {
                    this.updateSize(this.adResponse.width, this.adResponse.height);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.width, this.height);
                    String format = this.adResponse.adFormat;
                    byte seed = BannerAd.decodeTable[17];
                    String format2 = this.adResponse.adFormat;
                    if (format.equals(decode(seed, seed | 0x3b1, -BannerAd.decodeTable[233])) || format2.equals(decode(BannerAd.decodeTable[17], BannerAd.decodeTable[17] | 0x400, -BannerAd.decodeTable[233]))) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    }
                    this.updateViewLayout(this.mraidView, layoutParams);
                } else if (this.richMediaView != null && this.richMediaView.isLoaded() && this.adResponse != null) {
                    this.updateSize(this.adResponse.width, this.adResponse.height);
                    final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(this.width, this.height);
                    this.updateViewLayout(this.richMediaView, layoutParams2);
                }
            }
        } catch (Exception ex) {
            SilentLogger.logDebugWithError(decode(-BannerAd.decodeTable[461], 645, -BannerAd.decodeTable[67]), ex);
        }
    }

    /**
     * Tears the view down on detach. isDetached is set first so tasks already posted to the
     * handler skip their work. Refresh is then blocked, the timer stopped, the loader thread
     * interrupted and the view hidden through message 8. Each ad view is removed, and MRAID and
     * rich-media views are destroyed. super runs outside the try, so it runs even if cleanup
     * throws.
     */
    @Override
    protected final void onDetachedFromWindow() {
        this.isDetached = true;
        // removeVideoListener is called inside this log expression, so the removal must be kept
        // even if the message is dropped.
        new StringBuilder().append(decode(BannerAd.decodeTable[298] - 1, 1923, BannerAd.decodeTable[769])).append(removeVideoListener(this.videoListener));
        SilentLogger.init();
        new StringBuilder().append(decode(BannerAd.decodeTable[620], 541, BannerAd.decodeTable[109])).append(this.isInline);
        SilentLogger.init();
        if (!this.isInline) {
            BannerAd.sharedFlag = false;
        }
        try {
            this.infoIconLoading = false;
            this.canRefresh = false;
            this.updateRefreshTimer(false);
            this.handler.sendEmptyMessage(8);
            if (this.mraidView != null) {
                this.removeView(this.mraidView);
                this.mraidView.removeAllViews();
                this.mraidView.destroy();
                SilentLogger.logDebug(decode(BannerAd.decodeTable[545], 1940, -BannerAd.decodeTable[233]));
            }
            if (this.richMediaView != null) {
                this.removeView(this.richMediaView);
                this.richMediaView.removeAllViews();
                this.richMediaView.destroy();
                SilentLogger.logDebug(decode(BannerAd.decodeTable[545], 1940, -BannerAd.decodeTable[233]));
            }
            if (this.videoView != null) {
                this.removeView(this.videoView);
                this.videoView.removeAllViews();
                SilentLogger.logDebug(decode(BannerAd.decodeTable[298] - 1, 1579, BannerAd.decodeTable[298]));
            }
            if (this.infoIconView != null) {
                this.removeView(this.infoIconView);
                this.infoIconView.removeAllViews();
            }
        } catch (Exception ex) {
            decode(BannerAd.decodeTable[769], BannerAd.cacheSeed | 0x81, -BannerAd.decodeTable[233]);
            SilentLogger.ignore();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Non-VAST ads are measured at exactly the pixel size from updateSize, unless they have one of
     * the two formats tested below. VAST ads and those formats follow the parent instead.
     * Non-inline views pass the parent's specs through unchanged, and inline views fit within
     * them.
     */
    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!this.isVast) {
            if (this.adResponse == null) {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.EXACTLY));
                this.setMeasuredDimension(this.width, this.height);
                return;
            }
            String format = this.adResponse.adFormat;
            byte seed = BannerAd.decodeTable[17];
            if (!format.equals(decode(seed, seed | 0x3b1, -BannerAd.decodeTable[233]))) {
                String format2 = this.adResponse.adFormat;
                byte seed2 = BannerAd.decodeTable[17];
                if (!format2.equals(decode(seed2, seed2 | 0x400, -BannerAd.decodeTable[233]))) {
                    super.onMeasure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(this.height, View.MeasureSpec.EXACTLY));
                    this.setMeasuredDimension(this.width, this.height);
                    return;
                }
            }
        }
        if (this.isInline) {
            final int width = this.width;
            final int height = this.height;
            final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            final int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
            int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
            // EXACTLY keeps the parent's size, AT_MOST takes the smaller of the parent's limit and
            // the ad's own size, and UNSPECIFIED uses the ad's size. For example, AT_MOST 500
            // against a 640 px ad gives 500.
            if (mode != View.MeasureSpec.EXACTLY) {
                if (mode == View.MeasureSpec.AT_MOST) {
                    size = Math.min(width, size);
                } else {
                    size = width;
                }
            }
            if (mode2 != View.MeasureSpec.EXACTLY) {
                if (mode2 == View.MeasureSpec.AT_MOST) {
                    size2 = Math.min(height, size2);
                } else {
                    size2 = height;
                }
            }
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size2, View.MeasureSpec.EXACTLY));
            this.setMeasuredDimension(size, size2);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Losing window focus stops the timer and interrupts a running load, and regaining it restarts
     * the timer with the remaining delay. Inline views do this only once wasFocusRefreshed is
     * true.
     */
    @Override
    public final void onWindowFocusChanged(final boolean b) {
        super.onWindowFocusChanged(b);
        if (!this.isInline || this.wasFocusRefreshed) {
            this.updateRefreshTimer(b);
        }
        new StringBuilder().append(decode(BannerAd.decodeTable[1545], 675, BannerAd.decodeTable[109])).append(b).append(decode(-BannerAd.decodeTable[1170], 695, BannerAd.decodeTable[10])).append(this.isInline);
        SilentLogger.init();
    }

    /**
     * Shows a JSON ad. It clears isVast, parses the ad, sizes the view and posts the choice of
     * child view to the handler. It then schedules refresh with the ad's own interval, and zero or
     * less keeps the current one. On any exception it reports an error and schedules refresh with
     * the current interval instead.
     */
    @Override
    protected final void loadFromJson(final JSONObject obj) {
        try {
            this.isVast = false;
            // Cleared before parsing, so a failed construction cannot leave the previous ad's data
            // in place.
            this.adResponse = null;
            this.adResponse = new AdConfig(this.getContext(), obj);
            this.adResponse.parse();
            this.updateSize(this.adResponse.width, this.adResponse.height);
            // Posted so that view creation runs on the handler's thread, after the sizing above.
            this.handler.post(new Runnable() {
                private static final byte[] table = {};
                private static int seed = 36;

                // The output is lengthSeed plus 3 bytes long. The first byte is valueSeed plus 73,
                // and each later byte adds 7 plus the next entry of this class's table, starting
                // at index indexSeed plus 4. Unlike the other decoders it does not intern; the
                // callers do.
                private static String decode(int lengthSeed, int valueSeed, int indexSeed) {
                    byte[] keys = table;
                    int length = lengthSeed + 3;
                    int value = valueSeed + 73;
                    int index = indexSeed + 4;
                    byte[] out = new byte[length];
                    int pos;
                    if (keys == null) {
                        value = value + index + 7;
                        index++;
                        pos = 0;
                    } else {
                        pos = 0;
                    }
                    while (true) {
                        int next = pos + 1;
                        out[pos] = (byte) value;
                        if (next == length) {
                            return new String(out, 0);
                        }
                        value = keys[index] + value + 7;
                        index++;
                        pos = next;
                    }
                }

                @Override
                public final void run() {
                    // One format takes the rich-media path, where the ad type must be one of two
                    // values or INTERNAL is reported. If that ad needs MRAID and no script is
                    // cached, loadMraid fetches the script and shows the rich-media view
                    // afterwards; otherwise the view is shown now. Every other format gets the
                    // MRAID view.
                    if (BannerAd.this.adResponse.adFormat.equals(decode(table[31], seed + 5, 23).intern())) {
                        String adType = BannerAd.this.adResponse.adType;
                        int lengthSeed = table[9] - 1;
                        byte valueSeed = table[3];
                        if (!adType.equals(decode(lengthSeed, valueSeed, valueSeed - 4).intern())
                                && !BannerAd.this.adResponse.adType.equals(decode(table[9] - 1, table[3], -table[5]).intern())) {
                            new StringBuilder("Invalid ad type for rich media: ").append(BannerAd.this.adResponse.adType);
                            SilentLogger.init();
                            BannerAd.this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(17, table[9] - 1, table[3]).intern());
                        } else if (BannerAd.this.adResponse.requiresMraid && (AdScripts.getMraidScript() == null || AdScripts.getMraidScript().isEmpty())) {
                            BannerAd.loadMraid(BannerAd.this);
                        } else {
                            BannerAd.this.showRichMediaView();
                        }
                    } else {
                        BannerAd.this.showMraidView();
                    }
                }
            });
            this.scheduleRefresh(this.adResponse.refreshInterval);
            return;
        } catch (IOException ex) {
            SilentLogger.logWarning(decode(-BannerAd.decodeTable[1170], BannerAd.decodeTable[608], BannerAd.decodeTable[1054]) + ex.getMessage());
            this.messageHandler.reportErrorCode(this.adResponse.errorCode, this.adResponse.errorMessage);
        } catch (JSONException ex2) {
            SilentLogger.logWarningWithError(decode(BannerAd.decodeTable[732], 1955, BannerAd.decodeTable[76]), ex2);
            this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(BannerAd.decodeTable[123], 1056, BannerAd.decodeTable[1054]));
        } catch (Exception ex3) {
            this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(BannerAd.decodeTable[123], 1056, BannerAd.decodeTable[1054]));
        }
        // Reached only after an exception, since the success path returns above.
        this.scheduleRefresh(this.refreshIntervalSeconds);
    }

    /**
     * Resets refresh and takes out view. The interval becomes n, or 45 when n is zero or less,
     * unlike scheduleRefresh, which keeps the old value. lastLoadTime is stamped so getAd waits a
     * full interval. Only a view that has a parent is removed; then the banner is hidden through
     * message 8 and the MRAID and rich-media views are cleared and destroyed. The timer itself is
     * not rescheduled.
     */
    protected final void replaceAdView(final View view, final int n) {
        try {
            new StringBuilder().append(decode(BannerAd.decodeTable[263], 294, BannerAd.decodeTable[123])).append(n);
            SilentLogger.init();
            if (n <= 0) {
                this.refreshIntervalSeconds = 45;
            } else {
                this.refreshIntervalSeconds = n;
            }
            this.lastLoadTime = System.currentTimeMillis();
            this.removeCloseButton();
            this.infoIconLoading = false;
            if (view != null) {
                final ViewGroup viewGroup = (ViewGroup) view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                    this.handler.sendEmptyMessage(8);
                    if (this.mraidView != null) {
                        this.mraidView.removeAllViews();
                        this.mraidView.destroy();
                        decode(BannerAd.decodeTable[545], 1479, -BannerAd.decodeTable[233]);
                        SilentLogger.init();
                    }
                    if (this.richMediaView != null) {
                        this.richMediaView.removeAllViews();
                        this.richMediaView.destroy();
                        decode(BannerAd.decodeTable[298] - 1, 1699, BannerAd.decodeTable[1103]);
                        SilentLogger.init();
                    }
                    if (this.videoView != null) {
                        this.videoView.removeAllViews();
                        decode(BannerAd.decodeTable[298] - 1, 1579, BannerAd.decodeTable[298]);
                        SilentLogger.init();
                    }
                    if (this.infoIconView != null) {
                        this.infoIconView.removeAllViews();
                        decode(BannerAd.decodeTable[595], 1353, -BannerAd.decodeTable[233]);
                        SilentLogger.init();
                    }
                }
            }
        } catch (Exception ex) {
            SilentLogger.logWarningWithError(decode(BannerAd.decodeTable[76], 617, -BannerAd.decodeTable[67]), ex);
        }
    }

    /**
     * Acts only on a real change. Each child gets the new visibility before the view itself, so
     * hiding the banner also hides its ad views, and a repeated call with the same value touches
     * nothing.
     */
    @Override
    public final void setVisibility(final int n) {
        if (super.getVisibility() != n) {
            synchronized (this) {
                for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
                    this.getChildAt(i).setVisibility(n);
                }
                super.setVisibility(n);
            }
        }
    }

    /**
     * Shows an MRAID ad and skips the work when detached. A null adResponse clears and hides the
     * view, and an ad with both contents empty reports INTERNAL. Otherwise the old children are
     * taken out and the MraidView is built from the density-independent size. The remaining
     * children are collected for removal before the view is added. It then fades in, and
     * onAdLoaded is reported just before addView.
     */
    @Override
    protected final void showMraidView() {
        try {
            if (this.isDetached) {
                SilentLogger.logWarning(decode(BannerAd.decodeTable[1914], 1424, BannerAd.decodeTable[769]));
            } else {
                this.restoreBackground();
                if (this.adResponse == null) {
                    this.removeAllViews();
                    SilentLogger.logDebug(decode(-BannerAd.decodeTable[771], 938, -BannerAd.decodeTable[233]));
                    this.setVisibility(View.GONE);
                } else if (this.adResponse.primaryContent.isEmpty() && this.adResponse.secondaryContent.isEmpty()) {
                    SilentLogger.logWarning(decode(BannerAd.decodeTable[545], 173, BannerAd.decodeTable[595]));
                    this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(BannerAd.decodeTable[123], 1056, BannerAd.decodeTable[1054]));
                } else {
                    this.detachChildViews();
                    this.mraidView = new MraidView((Activity) this.getContext(), this.requestedWidth, this.requestedHeight, this.handler, this.adResponse, this);
                    this.collectChildViews();
                    final Animation createAnimation = this.createAnimation(false);
                    if (createAnimation != null) {
                        this.mraidView.startAnimation(createAnimation);
                    }
                    SilentLogger.logDebug(decode(-BannerAd.decodeTable[461], 497, BannerAd.decodeTable[62]));
                    this.messageHandler.onAdLoaded();
                    this.addView(this.mraidView);
                }
            }
        } catch (Exception ex) {
            SilentLogger.logDebugWithError(decode(-BannerAd.decodeTable[233], 1542, -BannerAd.decodeTable[67]), ex);
        }
    }

    /**
     * Makes the same checks as showMraidView. But onAdLoaded is reported before the RichMediaView
     * is built, so a later failure in its constructor is only logged.
     */
    @Override
    protected final void showRichMediaView() {
        try {
            if (this.isDetached) {
                SilentLogger.logWarning(decode(BannerAd.decodeTable[1914], 1424, BannerAd.decodeTable[769]));
            } else {
                this.restoreBackground();
                if (this.adResponse == null) {
                    this.removeAllViews();
                    SilentLogger.logDebug(decode(-BannerAd.decodeTable[771], 938, -BannerAd.decodeTable[233]));
                    this.setVisibility(View.GONE);
                } else if (this.adResponse.primaryContent.isEmpty() && this.adResponse.secondaryContent.isEmpty()) {
                    SilentLogger.logWarning(decode(BannerAd.decodeTable[545], 173, BannerAd.decodeTable[595]));
                    this.messageHandler.reportErrorCode(AdEventListener.ErrorCode.INTERNAL, decode(BannerAd.decodeTable[123], 1056, BannerAd.decodeTable[1054]));
                } else {
                    this.detachChildViews();
                    SilentLogger.logDebug(decode(BannerAd.decodeTable[620], 188, BannerAd.decodeTable[1103]));
                    this.messageHandler.onAdLoaded();
                    this.richMediaView = new RichMediaView(this.getContext(), this, this.adResponse, this.messageHandler);
                    this.collectChildViews();
                    final Animation createAnimation = this.createAnimation(false);
                    if (createAnimation != null) {
                        this.richMediaView.startAnimation(createAnimation);
                    }
                    this.addView(this.richMediaView);
                }
            }
        } catch (Exception ex) {
            SilentLogger.logDebugWithError(decode(-BannerAd.decodeTable[233], 1542, -BannerAd.decodeTable[67]), ex);
        }
    }

    /**
     * Non-inline close buttons live in the activity's content root, and inline ones inside this
     * view. The id from getCloseButtonId finds the button, and a missing button or root is skipped
     * without error.
     */
    protected final void removeCloseButton() {
        try {
            FrameLayout frameLayout;
            if (this.isInline) {
                frameLayout = this;
            } else {
                frameLayout = (FrameLayout) this.activity.findViewById(android.R.id.content);
            }
            if (frameLayout != null) {
                final ImageView imageView = (ImageView) frameLayout.findViewById(this.getCloseButtonId());
                if (imageView != null) {
                    frameLayout.removeView(imageView);
                } else {
                    byte seed = BannerAd.decodeTable[298];
                    decode(seed, seed | 0x2c8, BannerAd.decodeTable[1054]);
                    SilentLogger.init();
                }
            } else {
                decode(BannerAd.decodeTable[595], 1905, BannerAd.decodeTable[823]);
                SilentLogger.init();
            }
        } catch (Exception ex) {
            decode(BannerAd.decodeTable[687], 393, BannerAd.decodeTable[1545]);
            SilentLogger.ignore();
        }
    }
}
