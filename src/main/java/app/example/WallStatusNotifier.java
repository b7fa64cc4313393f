/*
 * Keeps the timers behind repeated credit fetches. reschedule picks the offer-wall or surveys
 * handler and runnable pair; schedule cancels any pending run, posts a new one 180000 ms ahead and
 * stores the pair for the next call to reuse. The video and availability fields hold the same kind
 * of state for WallLauncher.fetchOffersCount, which manages them directly.
 */
package app.example;

import android.os.Handler;

/**
 * Process-wide holder of the handlers, runnables and delays used for delayed credit fetches and polling.
 * WallLauncher reads and writes the package-private fields directly.
 */
public final class WallStatusNotifier {

    private static WallStatusNotifier instance = null;
    /**
     * These stay null until the first schedule call for their type fills them in.
     */
    private Handler offerWallHandler;    private Runnable offerWallRunnable;    private Handler surveysHandler;    private Runnable surveysRunnable;

    Handler videoHandler;
    Runnable videoRunnable;
    /**
     * Starting poll interval of 3 * 60 * 1000 = 180000 ms. fetchOffersCount replaces it with a
     * longer interval whenever a reply counts 5 or more offers.
     */
    int availabilityDelay = 3 * 60 * 1_000;
    /**
     * Time during which videoAvailable stays false after a handled count reply: 3 * 1000 = 3000
     * ms.
     */
    int videoDelay = 3 * 1_000;

    Handler availabilityHandler;
    Runnable availabilityRunnable;

    boolean videoAvailable = true;

    private WallStatusNotifier() {
        videoAvailable = true;
    }

    /**
     * Posts a credits fetch of the offer wall or surveys for type after 180000 ms.
     */
    private void schedule(final WallType type, Handler handler, Runnable runnable) {
        int delay = 3 * 60 * 1_000;
        // new Handler() binds to the calling thread's looper. The first schedule call for each
        // type therefore fixes which thread later fetches run on.
        if (handler == null) handler = new Handler();
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (type == WallType.OFFER_WALL) {
                        OfferSdk.getInstance();
                        OfferSdk.fetchOfferWallCredits();
                    } else if (type == WallType.SURVEYS) {
                        OfferSdk.getInstance();
                        OfferSdk.fetchSurveysCredits();
                    }
                }
            };
        } else {
            handler.removeCallbacks(runnable);
        }
        handler.postDelayed(runnable, delay);
        // Any type other than OFFER_WALL is stored in the surveys pair. reschedule passes only
        // OFFER_WALL or SURVEYS and ignores every other type.
        if (type == WallType.OFFER_WALL) {
            offerWallHandler = handler;
            offerWallRunnable = runnable;
        } else {
            surveysHandler = handler;
            surveysRunnable = runnable;
        }
    }

    public static WallStatusNotifier getInstance() {
        if (instance == null) instance = new WallStatusNotifier();
        return instance;
    }

    public final void reschedule(WallType type) {
        if (type == WallType.OFFER_WALL) {
            schedule(type, offerWallHandler, offerWallRunnable);
        } else if (type == WallType.SURVEYS) {
            schedule(type, surveysHandler, surveysRunnable);
        }
    }

}
