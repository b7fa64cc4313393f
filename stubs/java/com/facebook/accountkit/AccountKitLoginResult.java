/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit;

public final class AccountKitLoginResult {
    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public AccountKitError getError() {
        return error;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public long getTokenRefreshIntervalInSeconds() {
        return 0;
    }
}
