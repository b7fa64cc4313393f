package app.example;

import android.util.Log;

/**
 * Debug log of the offer-wall SDK.
 */
public final class Logger {
    private static final String TAG = "OfferSdk";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable error) {
        Log.d(TAG, "error", error);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(Throwable error) {
        Log.w(TAG, "error", error);
    }
}
