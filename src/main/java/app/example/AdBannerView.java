package app.example;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The base of a banner: a FrameLayout that the banner fills with its ad views, sized to the ad,
 * refreshed on a timer, and shown or hidden with an animation.
 */
public abstract class AdBannerView extends FrameLayout {

    /** Test mode: the banner asks for test ads. */
    boolean enabled;
    /** The sub type asked for when the banner type is the sized one. */
    String banner_type = "";
    /** The size in dp of the space the app gives the banner; 0 when it gives none. */
    int containerWidth, containerHeight;

    /** Told when a view's animation has run. */
    interface CompleteListener {
        void onComplete();
    }

    AdBannerView(Activity activity) {
        super(activity);
    }

    /** Sizes the banner to the ad's size in dp, within the container and the screen. */
    protected abstract void updateSize(int requestedWidth, int requestedHeight);

    /** The fade for a view leaving (true) or entering (false); null for none. */
    protected abstract Animation createAnimation(boolean leaving);

    /** Schedules the next request after the given seconds. */
    protected abstract void scheduleRefresh(int refreshIntervalSeconds);

    protected abstract void getAd();

    protected abstract int getAdHeight();

    protected abstract int getAdWidth();

    protected abstract void loadFromJson(JSONObject ad);

    /** Shows the ad in an MRAID view. */
    protected abstract void showMraidView();

    /** Shows the ad in a rich media view. */
    protected abstract void showRichMediaView();
}
