/*
 * Stand-in for the in-app ad SDK's ad server (an ad service, which can't be had here). It answers
 * the cached-ad request (videoreq) with an ad document in ConfigParser's XML, or an error document
 * for a missing account; serves the ad's small video file, generated here; answers the banner
 * request (abs) with AdConfig's JSON and serves an MRAID script. The SDK is pointed here by the
 * keys videoreq, abs and mraid in its preferences file (app.example.Prefs).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class AdsRoutes implements StubServer.Routes {

    public static final String VIDEOREQ = "/ads/videoreq", VIDEO = "/ads/video.mp4", ABS = "/ads/abs",
            MRAID = "/ads/mraid.js", CLICK = "/ads/click";

    @Override
    public void register(StubServer server) {
        server.route(VIDEOREQ, request -> {
            String error = accountError(request);
            if (error != null) {
                return xml("<error code=\"100\">" + error + "</error>");
            }
            return xml("<ads><ad id=\"ad\"><settings baseHeight=\"250\" extraCount=\"0\" extraHeight=\"0\"/>"
                    + "<items key=\"remote\"><item key=\"url\">" + server.origin() + VIDEO + "</item>"
                    + "<item key=\"type\">video</item></items></ad></ads>");
        });
        server.route(VIDEO, request -> new StubServer.Response(200, "video/mp4", video(4096)));
        server.route(ABS, request -> {
            String error = accountError(request);
            if (error != null) {
                return StubServer.Response.json("{\"errorCode\":100,\"errorMessage\":\"" + error + "\"}");
            }
            return StubServer.Response.json("{\"adFormat\":\"html\",\"width\":320,\"height\":50,\"refreshInterval\":45,"
                    + "\"primaryContent\":\"<a href='" + server.origin() + CLICK + "'>Ad</a>\",\"requiresMraid\":false}");
        });
        server.route(MRAID, request -> StubServer.Response.text(200, "application/javascript",
                "window.mraid = {getState: function () { return 'default'; }};\n"));
        server.route(CLICK, request -> StubServer.Response.text(200, "text/html", "<html><body>Advertiser</body></html>"));
    }

    /** An account needs an app id of at least 100 and an api key. */
    private static String accountError(StubServer.Request request) {
        String appId = request.param("app_id");
        String apiKey = request.param("api_key");
        if (appId == null || !appId.matches("\\d+") || Integer.parseInt(appId) < 100) {
            return "Invalid app id: " + appId;
        }
        if (apiKey == null || apiKey.isEmpty()) {
            return "Missing api key";
        }
        return null;
    }

    private static StubServer.Response xml(String body) {
        return StubServer.Response.text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    /** A small MP4 file: an ftyp box and an mdat box of the given size. */
    public static byte[] video(int mediaBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        byte[] media = new byte[mediaBytes];
        for (int i = 0; i < media.length; i++) media[i] = (byte) (i * 31);
        box(out, "mdat", media);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(payload);
    }
}
