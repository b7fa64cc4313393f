package app.example;

import android.content.Context;

/** Remembers that the ad SDK passed its setup check on this install; banners load only after it. */
public final class SessionStore {

    private static final String FLAG = "setup_passed";

    private SessionStore() {
    }

    static boolean isFlagStored(Context context) {
        return context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).getBoolean(FLAG, false);
    }

    static void storeFlag(Context context) {
        context.getSharedPreferences(Prefs.FILE, Context.MODE_PRIVATE).edit().putBoolean(FLAG, true).apply();
    }
}
