package app.example;

import java.net.URL;

/**
 * The latest version a source names, the address to get it from and its release notes (either may
 * be null).
 */
public final class UpdateInfo {
    public String version;
    public URL url;
    public String releaseNotes;

    public UpdateInfo(String version, URL url, String releaseNotes) {
        this.version = version;
        this.url = url;
        this.releaseNotes = releaseNotes;
    }
}
