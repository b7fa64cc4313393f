/*
 * Builds a square text badge inside a frame and reports visibility changes through the listener. A
 * tap calls onClick, then hides the view, and the setVisibility override turns that hide into
 * onVisibilityChanged(false). Any later change back to VISIBLE is reported as true.
 */
package app.example;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

/** The banner's small info icon. A tap tells the listener and hides the icon. */
public final class InfoIconView extends FrameLayout {

    /** Hears the icon's taps and its showing and hiding. */
    public interface Listener {
        void onClick();

        void onVisibilityChanged(boolean visible);
    }

    private final Listener listener;

    public InfoIconView(Context context, final Listener listener) {
        super(context);
        this.listener = listener;
        TextView icon = new TextView(context);
        icon.setText(R.string.ad_info_icon);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(context.getResources().getColor(R.color.ad_info_icon_text));
        icon.setBackgroundColor(context.getResources().getColor(R.color.ad_info_icon_background));
        // 16 dp rounded to the nearest pixel: at density 1.33 that is 21.28 + 0.5, cast to 21.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);
        addView(icon, new LayoutParams(size, size));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
                setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // Compared before the super call changes the state, so setting the same visibility twice
        // reports nothing.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        // The listener field is still null if this runs before the constructor assigns it.
        if (changed && listener != null) {
            listener.onVisibilityChanged(visibility == View.VISIBLE);
        }
    }
}
