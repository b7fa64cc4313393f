/*
 * Process-wide singleton that starts LockscreenService from a stored context. As in
 * KeyguardChecker, the first getInstance call fixes the context and later arguments are ignored.
 */
package app.example;

import android.content.Context;
import android.content.Intent;

import com.app.insta.money.lockscreen.service.LockscreenService;

public final class LockscreenStarter {
    private static LockscreenStarter instance = null;
    private Context mContext = null;

    private LockscreenStarter() {
        this.mContext = null;
    }

    private LockscreenStarter(Context context)  {
        super();
        this.mContext = context;
    }

    public static LockscreenStarter getInstance(Context context) {
        if (instance == null) {
            if (context != null)
                instance = new LockscreenStarter(context);
            else
                instance = new LockscreenStarter();
        }

        return instance;
    }

    public final void startLockscreenService() {
        // PreferenceFlags needs init before readFlag or setBoolean can work, so its preferences
        // are bound to this context before the service starts.
        PreferenceFlags.init(this.mContext);
        Intent i = new Intent(this.mContext, LockscreenService.class);
        this.mContext.startService(i);
    }
}
