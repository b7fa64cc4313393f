package app.example;

/**
 * Why an update check stopped without a version.
 */
public enum UpdateError {
    NETWORK_NOT_AVAILABLE,
    GITHUB_USER_REPO_INVALID,
    XML_URL_MALFORMED,
    XML_ERROR,
    UPDATE_VARIES_BY_DEVICE
}
