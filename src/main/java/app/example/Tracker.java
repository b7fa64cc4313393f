package app.example;

import android.content.Context;

/** Records a passed setup check: the session is stored, so the banner may request ads. */
final class Tracker {

    Tracker(Context context) {
        SessionStore.storeFlag(context);
        Logger.logInfo("Ad SDK session stored");
    }
}
