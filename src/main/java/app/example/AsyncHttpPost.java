package app.example;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form params to the app's server. The request runs on a background thread and the callback
 * runs on the main thread.
 */
public final class AsyncHttpPost {
    /**
     * System property that points every request at another server: its value (scheme://host:port)
     * replaces the scheme, host and port of the URL, and the path and query stay.
     */
    public static final String SERVER_PROPERTY = "app.server";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void post(final String url, final RequestParams params, final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] response = null;
                try {
                    response = send(url, params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final byte[] body = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (body != null) callback.onSuccess(body);
                            else callback.onFailure();
                        } finally {
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    /** The reply's body, or null when the server answers with a status outside 2xx. */
    private byte[] send(String url, String body) throws Exception {
        URL target = new URL(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) target = new URL(server + target.getFile());
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
