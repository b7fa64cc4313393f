/*
 * Headers must be set before the first addField or readLines, because opening the body starts the
 * connection, which then rejects header changes. Each addField writes one text part at once and
 * flushes it. readLines writes the closing delimiter, closes the body, then reads and disconnects
 * through HttpRequest.readLines.
 */
package app.example;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * A multipart/form-data POST. The body is opened on the first field, after the headers are set;
 * callers may write file parts to outputStream and writer themselves. readLines() closes the body
 * and returns the reply lines.
 */
public final class MultipartRequest {
    private final HttpURLConnection connection;
    private final String charset;
    public StringBuilder params = new StringBuilder();
    /**
     * Fixed at construction from the current milliseconds; it is the boundary that the content
     * type names.
     */
    public String boundary = "===" + System.currentTimeMillis() + "===";
    public OutputStream outputStream;
    public PrintWriter writer;

    public MultipartRequest(String url, String charset) throws IOException {
        this.charset = charset;
        connection = SdkSettings.open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    private void openBody() throws IOException {
        // Opens the stream only once; later calls reuse the same writer.
        if (writer != null) return;
        outputStream = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addField(String name, String value) throws IOException {
        openBody();
        // Records unencoded name=value pairs as text like ?a=1&b=2; this class does not send that
        // text.
        params.append(params.length() == 0 ? "?" : "&").append(name).append('=').append(value);
        writer.append("--").append(boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n");
        writer.append("Content-Type: text/plain; charset=").append(charset).append("\r\n\r\n");
        // A null value writes an empty part body.
        writer.append(value == null ? "" : value).append("\r\n");
        writer.flush();
    }

    public List<String> readLines() throws IOException {
        openBody();
        // The closing delimiter adds two dashes after the boundary; with no fields added, it is
        // the whole body.
        writer.append("--").append(boundary).append("--").append("\r\n");
        writer.close();
        return HttpRequest.readLines(connection, charset);
    }
}
