/*
 * Stand-in for the URL shortener that the invite screen posts to (its real service is shut down):
 * POST {"longUrl": ...} to /urlshortener/v1/url answers {"id": <short link>, "longUrl": ...}; the
 * short link, /s?<n> on this server, redirects to the long one. Links are kept in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScreensRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        final List<String> links = new CopyOnWriteArrayList<>();
        server.route("/urlshortener/v1/url", r -> {
            JsonObject body = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
            if (!"POST".equals(r.method) || body == null || !body.has("longUrl")) {
                return StubServer.Response.text(400, "application/json", "{\"error\":{\"code\":400,\"message\":\"Required longUrl\"}}");
            }
            links.add(body.get("longUrl").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("kind", "urlshortener#url");
            reply.addProperty("id", "http://" + r.header("Host") + "/s?" + links.size());
            reply.addProperty("longUrl", body.get("longUrl").getAsString());
            return StubServer.Response.json(reply.toString());
        });
        server.route("/s", r -> {
            int n = Integer.parseInt(r.query.keySet().iterator().next());
            return new StubServer.Response(302, "text/plain", new byte[0]).header("Location", links.get(n - 1));
        });
    }
}
