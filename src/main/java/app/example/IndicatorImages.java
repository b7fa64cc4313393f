package app.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The default indicator images, bundled as drawables in drawable-nodpi, so that they decode at their
 * own pixel size on every density.
 */
public final class IndicatorImages {
    private IndicatorImages() {
    }

    public static Bitmap defaultLeftIndicator(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), AppResources.Drawables.pollfish_indicator_left);
    }

    public static Bitmap defaultRightIndicator(Activity activity) {
        return BitmapFactory.decodeResource(activity.getResources(), AppResources.Drawables.pollfish_indicator_right);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
