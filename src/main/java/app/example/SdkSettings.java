package app.example;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Settings of the SDK's connections. serverUrl (scheme://host:port, from the system property
 * "offerwall.server" unless set in code) replaces the scheme, host and port of every URL that
 * the SDK builds when the connection is opened; null keeps the URLs as they are.
 */
public final class SdkSettings {
    public static boolean proxyStop;
    public static String serverUrl = System.getProperty("offerwall.server");

    static HttpURLConnection open(String urlString) throws IOException {
        URL url = new URL(urlString);
        if (serverUrl != null && !serverUrl.isEmpty()) {
            url = new URL(new URL(serverUrl), url.getFile());
        }
        return (HttpURLConnection) url.openConnection();
    }
}
