/*
 * Stand-in for Facebook Account Kit (phone sign-in), a sign-in service that is shut down and is not
 * rebuilt here. AccountKitActivity asks for a phone number and hands it back; no code is sent.
 */
package com.facebook.accountkit;

public final class AccountKitError {
    public enum Type {
        LOGIN_INVALIDATED("No phone number was entered");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getMessage();
    }
}
