package app.example;

/**
 * How the update checker tells the user about a new version.
 */
public enum UpdateMode {
    DIALOG
}
