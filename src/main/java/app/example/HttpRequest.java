/*
 * The constructor opens and configures the connection. Headers and params must be added before
 * send, since writing the body starts the request. send disconnects when it is done, so each
 * instance sends once.
 */
package app.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A url-encoded form POST: headers and params are collected, send() writes them and returns the
 * reply lines.
 */
public final class HttpRequest {
    private final HttpURLConnection connection;
    private final String charset;
    public StringBuilder queryBuilder = new StringBuilder();

    public HttpRequest(String url, String charset) throws IOException {
        this.charset = charset;
        connection = SdkSettings.open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
    }

    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void addParam(String name, String value) throws IOException {
        if (queryBuilder.length() > 0) queryBuilder.append('&');
        // Both name and value are URL-encoded, and a null value becomes empty: addParam("a", "1
        // 2") then addParam("b", null) builds a=1+2&b=.
        queryBuilder.append(URLEncoder.encode(name, charset)).append('=')
                .append(value == null ? "" : URLEncoder.encode(value, charset));
    }

    public List<String> send() throws IOException {
        OutputStream out = connection.getOutputStream();
        // The body bytes use the same charset that the content type names.
        out.write(queryBuilder.toString().getBytes(charset));
        out.close();
        return readLines(connection, charset);
    }

    static List<String> readLines(HttpURLConnection connection, String charset) throws IOException {
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
            in.close();
        } finally {
            // Disconnects even when reading fails, for example when getInputStream throws on an
            // HTTP error status.
            connection.disconnect();
        }
        return lines;
    }
}
