package app.example;

/**
 * An SDK request or configuration failure: a numeric code, a message for the user and its kind.
 */
public class ApiException extends Exception {
    public final int code;
    public final ApiErrorType type;

    public ApiException(int code, String message, ApiErrorType type) {
        super(message);
        this.code = code;
        this.type = type;
    }
}
