/*
 * Wraps HttpURLConnection for simple GET and POST calls that return the response body as a String.
 * get and post delegate to request, which opens its connection through openConnection and
 * createConnection with 30-second connect and read timeouts, caching off and input on. request
 * sends any POST body, reads the whole response into memory and decodes it with the platform
 * default charset. Exceptions are swallowed and give null, while a non-2xx status still returns
 * the error body when there is one.
 */
package net.evlara.android.report;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求的帮助类（Get和Post）
 */
public class HttpHelper {

    /**
     * Get请求
     *
     * @param url     请求Url
     */
    public static String get(Context context, String url) {
        return request(context, "GET", url, null);
    }

    /**
     * Post请求
     *
     * @param url     请求Url
     * @param data    请求数据
     */
    public static String post(Context context, String url, byte[] data) {
        return request(context, "POST", url, data);
    }

    /**
     * Http请求
     *
     * @param method  方法
     * @param url     请求Url
     * @param data    请求数据
     */
    private static String request(Context context, String method, String url, byte[] data) {
        String result = null;
        Context ctx = context.getApplicationContext();
        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream dataOut = null;

        try {
            con = openConnection(ctx, url);
            // Returns null when no connection could be opened.
            if (con == null) {
                return result;
            }
            con.setRequestMethod(method);
            if ("GET".equals(method)) {
            } else if ("POST".equals(method)) {
                // setDoOutput has to be set before getOutputStream; the stream is closed even when
                // data is null or empty, so the POST then goes out with no body.
                con.setDoOutput(true);
                out = con.getOutputStream();
                if (data != null && data.length > 0) {
                    out.write(data);
                    out.flush();
                }
                if (out != null) {
                    out.close();
                }
            }

            // For non-2xx responses the body comes from getErrorStream, so callers get the
            // server's error text; when that stream is null the result stays null.
            if (con.getResponseCode() >= 200 && con.getResponseCode() < 300) {
                in = con.getInputStream();
            } else {
                in = con.getErrorStream();
            }

            if (in != null) {
                dataOut = new ByteArrayOutputStream();

                int count = 0;
                byte[] tmp = new byte[1024];
                // Copies 1 KB chunks until read returns -1 at the end of the stream.
                while ((count = in.read(tmp)) > 0) {
                    dataOut.write(tmp, 0, count);
                }
                dataOut.flush();

                result = new String(dataOut.toByteArray());
            }
        } catch (Exception e) {
        } finally {
            // Disconnects first, then closes the buffer and input stream, ignoring any failure
            // while closing.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Throwable e) {
                }
            }
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (Throwable e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }

        return result;
    }

    /**
     * 创建连接
     *
     * @param context   Application
     * @param urlString Uri
     */
    public static HttpURLConnection createConnection(Context context,
                                                     String urlString, String protocal, int connectTimeout, int readTimeout)
            throws IOException {
        HttpURLConnection con = null;

        // The cast needs an http or https URL; MalformedURLException and IOException from opening
        // go to the caller.
        con = (HttpURLConnection) new URL(urlString).openConnection();
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        con.setDoInput(true);
        // Caching is off so each request reaches the server.
        con.setUseCaches(false);
        return con;
    }

    public static HttpURLConnection openConnection(Context context, String urlString) throws IOException {
        return createConnection(context, urlString, null, 30000, 30000);
    }
}
