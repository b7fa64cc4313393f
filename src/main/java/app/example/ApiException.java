package app.example;

/**
 * An SDK request or configuration failure: a numeric code and a message for the user.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message, ApiErrorType type) {
        super(message);
        this.code = code;
    }
}
