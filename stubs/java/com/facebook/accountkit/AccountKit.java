/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit;

import android.content.Intent;

import com.facebook.accountkit.ui.AccountKitActivity;

public final class AccountKit {
    private static Account currentAccount;

    private AccountKit() {
    }

    /** Reads the result that AccountKitActivity handed back; null when there is none. */
    public static AccountKitLoginResult loginResultWithIntent(Intent data) {
        if (data == null) return null;
        String phone = data.getStringExtra(AccountKitActivity.EXTRA_PHONE_NUMBER);
        if (phone == null || phone.trim().isEmpty()) {
            return new AccountKitLoginResult(null, new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED), false);
        }
        currentAccount = new Account(new PhoneNumber(phone.trim()));
        return new AccountKitLoginResult(new AccessToken(), null, false);
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) callback.onSuccess(currentAccount);
        else callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
    }
}
