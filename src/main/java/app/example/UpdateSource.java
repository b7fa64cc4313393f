package app.example;

/**
 * Where the update checker looks for the latest version: the store's app page, a GitHub release
 * list or an XML feed.
 */
public enum UpdateSource {
    GOOGLE_PLAY,
    GITHUB,
    XML
}
