/*
 * Runs one survey call in the background. buildBody copies the given JSON and adds the fields that
 * are set; doInBackground posts it, reads the status and body, decides whether it failed, queues
 * it to disk if needed and parses the reply; onPostExecute then delivers the result on the main
 * thread. A call fails when no status was obtained or the status is 500 or more, so a 4xx reply
 * counts as success. The activity is held weakly, and if it is gone no queue file can be written.
 */
package app.example;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts one call of the survey SDK to its server as JSON and hands the reply to the listener as a
 * SurveyInfo (status, body, URL, queue file, the reply's follow-up flags); a reply that is a list
 * (the device's queued surveys) goes to onQueueUpdated first. A call that gets no answer (or a server error)
 * is kept in the queue folder with its URL, for QueueResendTask; register calls are not kept, the
 * next session registers anew.
 */
public final class RegisterTask extends QueueTask {
    private final SurveyParams params;
    private final String url;
    private final int sessionId;
    private final String deviceKey;
    private final JSONObject body;
    private final Callbacks.QueueListener listener;
    private final WeakReference<Activity> activityRef;
    private final boolean sync;
    private final String queueFileName;
    private final AdItem survey;
    private final String value;
    private final String detail;
    private final int segment;
    private final ParamMap storage;
    /**
     * Written in doInBackground and read in onPostExecute, carrying a list reply across threads;
     * null unless the reply starts with "[" and parses.
     */
    private JSONArray queued;

    public RegisterTask(SurveyParams params, String url, int sessionId, String deviceKey, JSONObject body,
                        Callbacks.QueueListener listener, Activity activity, boolean sync, String queueFileName,
                        AdItem survey, String value, String detail, int segment, ParamMap storage) {
        this.params = params;
        this.url = url;
        this.sessionId = sessionId;
        this.deviceKey = deviceKey;
        this.body = body;
        this.listener = listener;
        this.activityRef = new WeakReference<>(activity);
        this.sync = sync;
        this.queueFileName = queueFileName;
        this.survey = survey;
        this.value = value;
        this.detail = detail;
        this.segment = segment;
        this.storage = storage;
    }

    /** A sync call waits its turn behind the calls sent before it. */
    @Override
    public void executeTask(Void... p) {
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, while the other path uses
        // the parallel pool.
        if (sync) {
            executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Object[]) p);
        } else {
            super.executeTask(p);
        }
    }

    private JSONObject buildBody() throws Exception {
        // Copied through toString, so the fields added below never change the caller's object.
        JSONObject json = body != null ? new JSONObject(body.toString()) : new JSONObject();
        // A device_id already in the body wins over params.deviceId.
        if (params != null && params.deviceId != null && !json.has("device_id")) {
            json.put("device_id", params.deviceId);
        }
        if (deviceKey != null) {
            json.put("device", deviceKey);
        }
        // -1 marks sessionId, and likewise segment, as absent, so that field is not sent.
        if (sessionId != -1) {
            json.put("session_id", sessionId);
        }
        if (segment != -1) {
            json.put("segment", segment);
        }
        if (survey != null) {
            json.put("s_id", survey.key);
        }
        if (value != null) {
            json.put("value", value);
        }
        if (detail != null) {
            json.put("detail", detail);
        }
        // storage entries are added last, so a key in storage overwrites any field set above; a
        // "value" entry, for example, replaces value.
        if (storage != null) {
            for (Object entry : storage.entrySet()) {
                json.put(String.valueOf(((Map.Entry) entry).getKey()), ((Map.Entry) entry).getValue());
            }
        }
        return json;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Stays -1 when building the body or connecting throws, which counts as failed below.
        int status = -1;
        String reply = null;
        JSONObject json = null;
        try {
            json = buildBody();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            status = connection.getResponseCode();
            // From status 400 up the body comes from the error stream, which can be null, so reply
            // may stay null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Stops when read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                reply = bytes.toString("UTF-8");
            }
            connection.disconnect();
        } catch (Exception ignored) {
        }
        // For example, 503 or -1 fails, but 404 does not, so a rejected call is neither queued nor
        // retried.
        boolean failed = status == -1 || status >= 500;
        String fileName = queueFileName;
        // Only a first send is queued. A resend already has queueFileName and keeps it, and
        // register calls are never written to disk.
        if (failed && queueFileName == null && json != null && !url.endsWith("/v2/device/register")) {
            fileName = enqueue(json);
        }
        // A reply may ask for the device's info: closable with the color and label flags to send.
        boolean closable = false;
        String color = null;
        String label = null;
        // A failed call gets no flags and no list. A body that starts with neither "[" nor "{", or
        // that fails to parse, leaves them at their defaults.
        if (!failed && reply != null) {
            String trimmed = reply.trim();
            try {
                if (trimmed.startsWith("[")) {
                    queued = new JSONArray(trimmed);
                } else if (trimmed.startsWith("{")) {
                    JSONObject object = new JSONObject(trimmed);
                    closable = object.optBoolean("closable");
                    // The null default leaves color, and likewise label, null when the key is
                    // missing.
                    color = object.optString("color", null);
                    label = object.optString("label", null);
                }
            } catch (Exception ignored) {
            }
        }
        // queueFileName != null marks this result as a resend of a queued call.
        return new SurveyInfo(status, reply, url, false, fileName, queueFileName != null, closable, color, label, failed);
    }

    /** Writes the call to the queue folder under the current time; returns the file name. */
    private String enqueue(JSONObject json) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        try {
            // The queue lives in the app's cache directory.
            File dir = new File(activity.getApplicationContext().getCacheDir(), "pollfish_queue");
            dir.mkdirs();
            String name = String.valueOf(System.currentTimeMillis());
            File file = new File(dir, name);
            // A taken name gets "_1", then "_2" and so on, until a free file name is found.
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, name + "_" + i);
            }
            // The URL is written into the body itself, so a later resend knows where to post it.
            json.put("serverUrl", url);
            FileOutputStream out = new FileOutputStream(file);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            return file.getName();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            if (queued != null) {
                // Delivered before onReply, so the listener already has the list when it handles
                // the reply.
                listener.onQueueUpdated(queued);
            }
            listener.onReply((SurveyInfo) result);
        }
    }
}
