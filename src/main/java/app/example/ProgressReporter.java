/*
 * Forwards every event, error and lifecycle call to the app's listener. Each call is re-posted
 * onto the main looper, so the listener runs on the main thread whatever thread reported it. The
 * two report overloads are the SDK-side entry points and only route to the matching interface
 * method. listener is read when the posted runnable runs, not when the call is made, so a listener
 * set or cleared in between decides delivery.
 */
package app.example;

import android.os.Handler;
import android.os.Looper;

/**
 * Passes the ad request's reports and AdActivity's calls on to the app's listener on the main
 * thread. It is registered in AdScripts under its id, which AdActivity receives as an extra.
 */
public final class ProgressReporter implements AdEventListener {

    /**
     * Built once at construction from System.nanoTime, so each reporter carries its own string for
     * AdActivity to look up.
     */
    final String id = "reporter" + System.nanoTime();
    private final Handler handler = new Handler(Looper.getMainLooper());
    AdEventListener listener;

    void report(final ErrorCode errorCode, final String message) {
        onAdError(errorCode, message);
    }

    void report(final AdEvents.AdEvent event) {
        onAdEvent(event);
    }

    /**
     * Every forwarding method posts through here, so the null check happens on the main thread at
     * delivery time.
     */
    private void post(final Runnable call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Because the check runs inside the posted runnable, a call queued before the
                // listener was cleared is dropped.
                if (listener != null) {
                    call.run();
                }
            }
        });
    }

    @Override
    public void onAdEvent(final AdEvents.AdEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdEvent(event);
            }
        });
    }

    @Override
    public void onAdError(final ErrorCode errorCode, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(errorCode, message);
            }
        });
    }

    @Override
    public void onLeftApplication() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftApplication();
            }
        });
    }

    @Override
    public void onOpened() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened();
            }
        });
    }

    @Override
    public void onAdClosed() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }

    @Override
    public void onAdLoaded() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void onAdClicked() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked();
            }
        });
    }

    @Override
    public void onAdShown() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown();
            }
        });
    }
}
