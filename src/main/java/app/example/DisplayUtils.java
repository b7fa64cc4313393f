/*
 * Converts dip to pixels and truncates the fraction: 3 dip at density 1.5 gives 4.5, returned as
 * 4.
 */
package app.example;

import android.content.Context;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int dipToPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
