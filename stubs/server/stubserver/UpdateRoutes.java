/*
 * Stand-in for the sources the app's update checker reads: the store's app page, a GitHub-style
 * release list (for the repository REPO_USER/REPO_NAME) and an XML update feed. Each names the
 * latest version, held in memory per server (1.0 at start; tests set it with setVersion).
 */
package stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class UpdateRoutes implements StubServer.Routes {
    public static final String REPO_USER = "earncash";
    public static final String REPO_NAME = "app";
    public static final String FEED_PATH = "/update.xml";

    private static final Map<StubServer, String> VERSIONS = Collections.synchronizedMap(new WeakHashMap<>());

    public static void setVersion(StubServer server, String version) {
        VERSIONS.put(server, version);
    }

    @Override
    public void register(StubServer server) {
        VERSIONS.put(server, "1.0");
        server.route("/store/apps/details", request -> {
            String id = request.query.get("id");
            if (id == null || id.isEmpty()) return StubServer.Response.text(404, "text/plain", "not found");
            return StubServer.Response.text(200, "text/html", "<html><body><h1>" + id + "</h1>"
                    + "<div itemprop=\"softwareVersion\">" + VERSIONS.get(server) + "</div></body></html>");
        });
        server.route("/repos/" + REPO_USER + "/" + REPO_NAME + "/releases", request -> {
            String version = VERSIONS.get(server);
            return StubServer.Response.json("[{\"tag_name\":\"v" + version + "\",\"html_url\":\"" + server.origin()
                    + "/" + REPO_USER + "/" + REPO_NAME + "/releases/tag/v" + version + "\",\"body\":\"Release " + version + "\"}]");
        });
        server.route(FEED_PATH, request -> StubServer.Response.text(200, "application/xml",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><latestVersion>" + VERSIONS.get(server)
                        + "</latestVersion><url>" + server.origin() + "/download</url>"
                        + "<releaseNotes>Release " + VERSIONS.get(server) + "</releaseNotes></update>"));
    }
}
