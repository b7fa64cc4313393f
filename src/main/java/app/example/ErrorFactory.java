/*
 * Wraps a code, message and error type in a new ApiException.
 */
package app.example;

public final class ErrorFactory {

    public static ApiException create(int code, String message, ApiErrorType type) {
        return new ApiException(code, message, type);
    }
}
