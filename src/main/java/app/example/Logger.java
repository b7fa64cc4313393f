/*
 * Each method maps to one android.util.Log level. log(String) writes at info, while log(Throwable)
 * writes at warning. init and ignore do nothing.
 */
package app.example;

import android.util.Log;

/** The SDKs' log, written to android.util.Log under one tag. */
public final class Logger {

    /**
     * Filtering logcat on this tag shows every line these methods write.
     */
    private static final String TAG = "AppSdk";

    private Logger() {
    }

    public static void init() {
    }

    public static void ignore() {
    }

    public static void logDebug(String message) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void logDebugWithError(String message, Throwable error) {
        Log.d(TAG, String.valueOf(message), error);
    }

    public static void logWarningWithError(String message, Throwable error) {
        Log.w(TAG, String.valueOf(message), error);
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable error) {
        // The message is the throwable's toString, or "null" for a null throwable.
        Log.d(TAG, String.valueOf(error), error);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(Throwable error) {
        Log.w(TAG, String.valueOf(error), error);
    }
}
