/*
 * Stand-in for the in-app ad SDK's ad server (an ad service, which can't be had here). It answers
 * the cached-ad request (videoreq) with a video ad in ConfigParser's XML, or an error document for
 * a missing account, and serves the ad's small video file, generated here. The SDK is pointed here
 * by the key videoreq in its preferences file (app.example.Prefs). The ad document's names come
 * from the SDK itself: AdRequestHandler's own decoder is run with the arguments of the calls that
 * look them up, and the results are kept in memory only.
 */
package stubserver;

import app.example.AdRequestHandler;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class AdsRoutes implements StubServer.Routes {

    public static final String VIDEOREQ = "/ads/videoreq", VIDEO = "/ads/video.mp4";

    /** What AdRequestHandler.handleConfig reads: the ad's id, its remote items, their url and type, the video type. */
    private final String adId, remoteItems, urlKey, typeKey, videoType;

    public AdsRoutes() {
        try {
            byte[] table = (byte[]) field("payloadBytes").get(null);
            int seed = field("seed").getInt(null);
            adId = decode(table[74], -table[126], -table[27]);
            remoteItems = decode(table[74], 214, -table[75]);
            urlKey = decode(table[109], table[109] | 112, -table[75]);
            typeKey = decode(35, seed & 61, 37);
            videoType = decode(47, table[1], -table[93]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) throws ReflectiveOperationException {
        Field field = AdRequestHandler.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** AdRequestHandler's own private decodeString. */
    private static String decode(int i, int i2, int i3) throws ReflectiveOperationException {
        Method decodeString = AdRequestHandler.class.getDeclaredMethod("decodeString", int.class, int.class, int.class);
        decodeString.setAccessible(true);
        return (String) decodeString.invoke(null, i, i2, i3);
    }

    @Override
    public void register(StubServer server) {
        server.route(VIDEOREQ, request -> {
            String error = accountError(request);
            if (error != null) {
                return xml("<error code=\"100\">" + error + "</error>");
            }
            return xml("<ads><ad id=\"" + adId + "\"><items key=\"" + remoteItems + "\"><item key=\"" + urlKey + "\">"
                    + server.origin() + VIDEO + "</item><item key=\"" + typeKey + "\">" + videoType + "</item></items></ad></ads>");
        });
        server.route(VIDEO, request -> new StubServer.Response(200, "video/mp4", video(4096)));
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
