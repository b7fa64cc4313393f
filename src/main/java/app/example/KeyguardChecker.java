/*
 * Process-wide singleton wrapping the system KeyguardManager for isDeviceSecure. The first
 * getInstance call fixes the stored context, and later calls return that same instance and ignore
 * their argument.
 */
package app.example;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardChecker {
    // Tells whether the device is protected by a secure keyguard.

    public Context    mContext  = null;
    private static KeyguardChecker instance = null;

    private KeyguardChecker() {
        super();

        this.mContext = null;
    }

    private KeyguardChecker(Context context) {
        super();

        this.mContext = context;
    }

    public static KeyguardChecker getInstance(Context context) {
        if (instance == null) {
            if (context != null)
                instance = new KeyguardChecker(context);
            else
                instance = new KeyguardChecker();
        }

        return instance;
    }

    /**
     * Returns false when the system hands back no KeyguardManager.
     */
    public final boolean isDeviceSecure() {
        KeyguardManager keymanager = (KeyguardManager)this.mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (keymanager != null)
            return keymanager.isKeyguardSecure();

        return false;
    }
}
