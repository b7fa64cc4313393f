/*
 * The two kinds of failure passed to the ApiException constructor.
 */
package app.example;

public enum ApiErrorType {
    ERROR,
    CONFIGURATION
}
