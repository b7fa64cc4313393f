/*
 * Stand-in for the in-app survey SDK's ad server (app.example.SurveyManager and its tasks), which
 * can't be had. A device that registers gets a survey queued for it, built from what it sent, and
 * gets it until it reports it completed (a new device is also asked for its info, which is answered
 * with the list of its queued surveys); the info, viewed, hidden and attributes calls and the
 * survey page's own calls are kept per device. It answers at whatever host the app is pointed at.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyRoutes implements StubServer.Routes {

    /** What the server knows of one device. */
    public static final class Device {
        public JSONObject registration;
        /** Queued surveys, by s_id. */
        public final Map<Integer, JSONObject> queued = new LinkedHashMap<>();
        public final List<Integer> completed = new ArrayList<>();
        /** Every call other than register, as {"path": ..., "body": {...}}. */
        public final List<JSONObject> calls = new ArrayList<>();

        public synchronized List<JSONObject> calls(String path) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject call : calls) {
                if (call.optString("path").equals(path)) found.add(call.optJSONObject("body"));
            }
            return found;
        }
    }

    /** One server's store. */
    public static final class State {
        public final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<>());
        private int nextSurveyId = 1;

        public Device device(String id) {
            synchronized (devices) {
                return devices.computeIfAbsent(id, k -> new Device());
            }
        }
    }

    private static final Map<StubServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(StubServer server) {
        return STATES.get(server);
    }

    private static final String[] CALLS = {"/v2/device/info", "/v2/device/set/survey/viewed",
            "/v2/device/set/survey/hidden", "/v2/device/set/attributes", "/v2/device/set/survey/answer",
            "/v2/device/set/survey/completed", "/v2/device/report"};

    @Override
    public void register(StubServer server) {
        State state = new State();
        STATES.put(server, state);
        server.route("/v2/device/register", request -> {
            JSONObject body = body(request);
            Device device = state.device(deviceId(body));
            synchronized (device) {
                boolean known = device.registration != null;
                device.registration = body;
                if (device.queued.isEmpty() && device.completed.isEmpty()) {
                    int id;
                    synchronized (state) {
                        id = state.nextSurveyId++;
                    }
                    device.queued.put(id, survey(id, body, "http://" + request.header("Host")));
                }
                if (device.queued.isEmpty()) return new StubServer.Response(204, "application/json", new byte[0]);
                JSONObject reply = new JSONObject(device.queued.values().iterator().next().toString());
                // a device seen for the first time is asked for its info, with the flags to send
                if (!known) reply.put("closable", true).put("color", "0000").put("label", "0000000000");
                return StubServer.Response.json(reply.toString());
            }
        });
        for (String path : CALLS) {
            server.route(path, request -> {
                JSONObject body = body(request);
                Device device = state.device(deviceId(body));
                synchronized (device) {
                    device.calls.add(new JSONObject().put("path", path).put("body", body));
                    // the page reports its survey's s_id as the completed call's value
                    if (path.endsWith("/completed") && device.queued.remove(body.optInt("value")) != null) {
                        device.completed.add(body.optInt("value"));
                    }
                    if (path.equals("/v2/device/info")) {
                        return StubServer.Response.json(new JSONArray(device.queued.keySet()).toString());
                    }
                }
                return StubServer.Response.json("{}");
            });
        }
        server.route("/v2/assets/survey.css", request ->
                StubServer.Response.text(200, "text/css", "button { margin: 8px; padding: 12px; }\n"));
    }

    private static JSONObject body(StubServer.Request request) throws Exception {
        String text = new String(request.body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static String deviceId(JSONObject body) {
        return body.optString("device_id", body.optString("device", ""));
    }

    /** A one-question survey for the device, in the language and the width that suit it. */
    private static JSONObject survey(int id, JSONObject device, String origin) throws Exception {
        String lang = device.optString("language", "en");
        String page = "<!DOCTYPE html>\n<html><head><link rel=\"stylesheet\" href=\"./survey.css\">"
                + "<script src=\"./poll_resources\"></script><script>"
                + "function answer(v) { Native.track('/v2/device/set/survey/answer', JSON.stringify({s_id: " + id + ", answer: v}), 'false');"
                + " Native.setParam('/v2/device/set/survey/completed', '" + id + "'); Native.setSurveyCompleted(); Native.close(); }"
                + "</script></head><body onload=\"Native.webViewLoaded()\"><p>Do you use this app every day?</p>"
                + "<button onclick=\"answer('yes')\">Yes</button><button onclick=\"answer('no')\">No</button></body></html>";
        JSONObject mobileData = new JSONObject().put("response_type", "survey").put("lang", lang)
                .put("incentive", false).put("sdk_version", device.optString("sdk_version")).put("has_email", false);
        JSONArray assets = new JSONArray().put(new JSONObject().put("cache_path", "./survey.css")
                .put("url_path", origin + "/v2/assets/survey.css").put("file_type", 0));
        return new JSONObject().put("response_type", "survey").put("intrusion", 0).put("content", page)
                .put("s_id", id).put("custom_indicator", false).put("indicator_image_left", "")
                .put("indicator_image_right", "").put("indicatorRight", "")
                .put("width_percentage", device.optBoolean("tablet") ? 60 : 90).put("height_percentage", 100)
                .put("background_color", "#55000000").put("mobile_data", mobileData.toString()).put("assets", assets)
                .put("has_accepted_terms", false).put("short_survey", true).put("survey_price", 30)
                .put("has_email", false);
    }
}
