package app.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's install-referrer broadcast. The invite link carries the inviting user's id
 * as "referrer"; it is kept as ReferralCodeDetailes/ReferralCode, which prefills the referral code
 * screen after sign-up.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null && !referrer.trim().equals("")) {
            context.getSharedPreferences("ReferralCodeDetailes", Context.MODE_PRIVATE).edit()
                    .putString("ReferralCode", referrer.trim()).apply();
        }
    }
}
