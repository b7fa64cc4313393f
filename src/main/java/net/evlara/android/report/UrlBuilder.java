package net.evlara.android.report;

/**
 * The report server's URLs. The system property "report.server" (scheme://host:port) points them
 * at a server; without it they go to port 8089 on this machine.
 */
public class UrlBuilder {

    static String server() {
        return System.getProperty("report.server", "http://127.0.0.1:8089");
    }

    /**
     * A record's content is appended to this as its query.
     */
    public static String recordUrl() {
        return server() + "/report/record?";
    }

    public static String batchUrl() {
        return server() + "/report/batch";
    }
}
