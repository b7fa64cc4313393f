/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit.ui;

import java.io.Serializable;

public final class AccountKitConfiguration implements Serializable {
    private final LoginType loginType;

    AccountKitConfiguration(LoginType loginType) {
        this.loginType = loginType;
    }

    public boolean isReceiveSMSEnabled() {
        return loginType == LoginType.PHONE;
    }

    public boolean isReadPhoneStateEnabled() {
        return loginType == LoginType.PHONE;
    }

    public static final class AccountKitConfigurationBuilder {
        private final LoginType loginType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType);
        }
    }
}
