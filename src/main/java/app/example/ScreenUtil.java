package app.example;

import android.app.Activity;

/**
 * Screen measures for laying out the survey panel.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
