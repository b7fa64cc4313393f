/*
 * Moves a view horizontally by one view width with a ViewPropertyAnimator, hiding it when it
 * leaves.
 */
package app.example;

import android.view.View;

/**
 * Slides a view in from, or out to, the side of the screen its indicator position names.
 */
public final class AnimationUtil {
    private AnimationUtil() {
    }

    public static void animate(final View view, IndicatorPosition position, boolean show, int duration,
                               View.OnClickListener listener, int delay) {
        // Only the three LEFT positions slide to and from the left edge; every other position uses
        // the right.
        boolean left = position == IndicatorPosition.TOP_LEFT || position == IndicatorPosition.BOTTOM_LEFT
                || position == IndicatorPosition.MIDDLE_LEFT;
        // For example, a view 200 px wide at MIDDLE_LEFT starts or ends at -200. Before layout
        // getWidth is 0, so the view does not move.
        float offset = left ? -view.getWidth() : view.getWidth();
        // Cancelling first stops an earlier show or hide from fighting this one.
        view.animate().cancel();
        if (show) {
            if (listener != null) {
                view.setOnClickListener(listener);
            }
            view.setTranslationX(offset);
            view.setVisibility(View.VISIBLE);
            view.animate().translationX(0).setDuration(duration).setStartDelay(delay);
        } else {
            view.animate().translationX(offset).setDuration(duration).setStartDelay(delay).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The translation is reset after hiding, so the view sits in place once it is
                    // made visible again.
                    view.setVisibility(View.INVISIBLE);
                    view.setTranslationX(0);
                }
            });
        }
    }
}
