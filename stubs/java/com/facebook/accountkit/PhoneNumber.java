/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
