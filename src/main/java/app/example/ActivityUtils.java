/*
 * Two static helpers for activities: one reads a colour resource through the context, the other
 * opens a URI with a view intent.
 */
package app.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ActivityUtils {

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    public static void openUrl(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
