/*
 * Stand-in for the report server of net.evlara.android.report (ReportSender) and a file server
 * for net.evlara.android.download.task.DownloadTask. Records are kept in memory.
 *   GET  /report/record?<content>  one record: {"c":0,"ts":now,"ft":first time this content came}
 *   POST /report/batch             records, one a line, each ending in &tsp=<age s>: {"c":0}
 *   Either answers {"c":-1001} (handled, not kept) for a record that holds no fields of its own.
 *   GET  /report/records           the records kept, one a line
 *   GET  /report/file?name=<file>  a file under the folder of the system property "report.files"
 *                                  (default: the temp folder), with Range support
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReportRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        List<String> kept = new ArrayList<>();
        Map<String, Long> firstSeen = new ConcurrentHashMap<>();
        server.route("/report/record", request -> {
            long now = System.currentTimeMillis() / 1000;
            String content = rawQuery(request);
            if (!hasFields(request.query)) {
                return StubServer.Response.json("{\"c\":-1001}");
            }
            synchronized (kept) {
                kept.add(content);
            }
            long first = firstSeen.computeIfAbsent(content, k -> now);
            return StubServer.Response.json("{\"c\":0,\"ts\":" + now + ",\"ft\":" + first + "}");
        });
        server.route("/report/batch", request -> {
            List<String> lines = Arrays.asList(new String(request.body, StandardCharsets.UTF_8).split("\n"));
            for (String line : lines) {
                Map<String, String> fields = StubServer.parseForm(line);
                if (fields.get("tsp") == null || !hasFields(fields)) {
                    return StubServer.Response.json("{\"c\":-1001}");
                }
            }
            synchronized (kept) {
                kept.addAll(lines);
            }
            return StubServer.Response.json("{\"c\":0}");
        });
        server.route("/report/records", request -> {
            synchronized (kept) {
                return StubServer.Response.text(200, "text/plain", String.join("\n", kept));
            }
        });
        server.route("/report/file", request -> {
            File file = new File(System.getProperty("report.files", System.getProperty("java.io.tmpdir")),
                    new File(request.query.get("name")).getName());
            if (!file.isFile()) {
                return StubServer.Response.text(404, "text/plain", "no such file");
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String range = request.header("Range");
            if (range == null || !range.startsWith("bytes=")) {
                return new StubServer.Response(200, "application/octet-stream", bytes);
            }
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= bytes.length) {
                return StubServer.Response.text(416, "text/plain", "range not satisfiable")
                        .header("Content-Range", "bytes */" + bytes.length);
            }
            return new StubServer.Response(206, "application/octet-stream", Arrays.copyOfRange(bytes, from, bytes.length))
                    .header("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        });
    }

    /** True when a record has a field besides the age that the batch adds. */
    private static boolean hasFields(Map<String, String> fields) {
        for (String name : fields.keySet()) {
            if (!name.isEmpty() && !name.equals("tsp")) {
                return true;
            }
        }
        return false;
    }

    private static String rawQuery(StubServer.Request request) {
        StringBuilder sb = new StringBuilder();
        request.query.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v));
        return sb.toString();
    }
}
