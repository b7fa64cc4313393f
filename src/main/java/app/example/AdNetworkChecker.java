/*
 * Builds and sends one form-encoded POST and reports the outcome through the callback on whichever
 * thread runs it. run checks connectivity first, copies the caller's params and, when asked, adds
 * the account fields to the copy. A missing network, a status other than 200 and any thrown
 * exception are all reported as onResult(true, message). Only a 200 answer's body is passed as
 * onResult(false, body).
 */
package app.example;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad server request, run on its own thread: the fields are posted form-encoded to the url and
 * the callback gets (false, body) for a 200 answer, else (true, a message).
 */
final class AdNetworkChecker implements Runnable {

    private final Context context;
    private final ResultCallback callback;
    private final HashMap<String, Object> params;
    private final String url;
    private final boolean addCommonParams;

    AdNetworkChecker(Context context, ResultCallback callback, HashMap<String, Object> params, String url,
                     boolean addCommonParams) {
        this.context = context;
        this.callback = callback;
        this.params = params;
        this.url = url;
        this.addCommonParams = addCommonParams;
    }

    static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getConnectionType(context) != NetworkUtils.TYPE_NONE;
    }

    /** The fields every request carries: account, key, advertising id, package and test mode. */
    private void putCommonParams(Map<String, Object> fields) {
        // The account id from Prefs is used only when it is 100 or more; otherwise the id set
        // through AdEvents.setAppId is sent.
        fields.put("app_id", Prefs.getAccountId() >= 100 ? Prefs.getAccountId() : AdEvents.getAccountId());
        String apiKey = Prefs.getApiKey();
        // A null or empty stored key falls back to the key set through AdEvents.setPublisherKey.
        fields.put("api_key", apiKey == null || apiKey.isEmpty() ? AdEvents.getApiKey() : apiKey);
        fields.put("adid", Prefs.getAdvertisingId());
        fields.put("lat", Prefs.isLimitAdTracking() ? 1 : 0);
        fields.put("package", context.getPackageName());
        fields.put("test", AdEvents.isTestMode() ? 1 : 0);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            if (!isNetworkAvailable(context)) {
                callback.onResult(true, "No network connection.");
                return;
            }
            // Working on a copy keeps putCommonParams from writing into the caller's map; a common
            // field overwrites a caller field of the same name.
            Map<String, Object> fields = new HashMap<>(params);
            if (addCommonParams) {
                putCommonParams(fields);
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                // Fields with a null value are left out, so they are never sent as the text
                // "null".
                if (field.getValue() == null) continue;
                // The separator goes before every field but the first. For example {a=1, b="x y"}
                // becomes "a=1&b=x+y", in HashMap order.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Connecting and reading may each take up to 15 seconds before an exception ends the
            // request.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status other than 200 counts as failure, including other 2xx codes such as 204.
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onResult(true, "Server answered " + status);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            } finally {
                in.close();
            }
            callback.onResult(false, body.toString("UTF-8"));
        } catch (Exception e) {
            Logger.logWarningWithError("Ad request failed", e);
            // getMessage may be null, and String.valueOf turns it into the text "null" for the
            // callback.
            callback.onResult(true, String.valueOf(e.getMessage()));
        } finally {
            // The connection is released on every path once it has been opened.
            if (connection != null) connection.disconnect();
        }
    }
}
