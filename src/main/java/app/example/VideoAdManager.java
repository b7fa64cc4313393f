package app.example;

import java.util.ArrayList;

/**
 * Tells the banners when a full-screen ad covers them and when it is gone, so that a banner video
 * pauses and resumes. States: 1 AdActivity, 3 an expanded banner video.
 */
public final class VideoAdManager {

    public static final int AD_ACTIVITY = 1, EXPANDED_VIDEO = 3;

    /** A banner's video, paused by onStateChanged and resumed by onStateRequested. */
    public abstract static class VideoListener {
        abstract void onStateChanged(int state);

        abstract void onStateRequested(int state);
    }

    private VideoAdManager() {
    }

    /** A full-screen ad in the given state now covers the banners. */
    public static void stateChanged(int state) {
        for (VideoListener listener : new ArrayList<>(BannerAd.getVideoAdListeners())) {
            listener.onStateChanged(state);
        }
    }

    /** The full-screen ad in the given state is gone; the banners may play again. */
    public static void stateEnded(int state) {
        for (VideoListener listener : new ArrayList<>(BannerAd.getVideoAdListeners())) {
            listener.onStateRequested(state);
        }
    }
}
