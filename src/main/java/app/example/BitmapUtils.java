package app.example;

import android.graphics.Bitmap;

public final class BitmapUtils {

    /** Scales the bitmap so that its longer side is maxSide, keeping the aspect ratio. */
    public static Bitmap scale(int maxSide, Bitmap bitmap) {
        float ratio = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
