/*
 * Exercises ReportSender, its record queue and DownloadTask against a stub server and a temporary
 * folder. Records handed to sendRecord or sendRecords wait in RecordStore until syncRecords posts
 * them. The reply decides whether each record is dropped or kept for a later sync, and whether
 * StateStore times are saved. The tests read back what the server accepted and compare the exact
 * bodies in order. Downloads come from the same folder: whole and resumed files are compared byte
 * for byte, and the return codes for bad addresses, missing files and servers that ignore Range
 * are checked.
 */
package net.evlara.android.report;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.evlara.android.download.task.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caller's part: reports are handed to ReportSender, which keeps them until syncRecords gets
 * them accepted by the server named by the "report.server" setting; files come with DownloadTask.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Filled in setUp with i × 7 cut to a byte (index 37 gives 259, stored as 3), so a chunk
     * written at the wrong offset breaks the comparison.
     */
    private final byte[] file = new byte[20000];

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // Both are system properties read by the code under test; tearDown clears them so no test
        // sees another's server or folder.
        System.setProperty("report.server", server.origin());
        System.setProperty("report.files", folder.getRoot().getPath());
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        // Downloads ask for this file with name=pack.bin.
        Files.write(new File(folder.getRoot(), "pack.bin").toPath(), file);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("report.server");
        System.clearProperty("report.files");
    }

    private String kept() {
        // Returns the bodies the server accepted so far, one per line in arrival order.
        return HttpHelper.get(context, server.origin() + "/report/records");
    }

    @Test
    public void sendOneRecordSavesTheServerState() {
        assertTrue(ReportSender.sendRecord(context, new ReportRecord(1, "install", "event=install&app=demo")));
        ReportSender.syncRecords(context);
        assertEquals("event=install&app=demo", kept());
        // A null load means no such record is queued any longer.
        assertNull(RecordStore.getInstance(context).load(1, 20));
        long now = System.currentTimeMillis();
        ServerState ts = StateStore.getInstance(context).find(2, "install");
        ServerState ft = StateStore.getInstance(context).find(1, "install");
        // Both state entries for the key carry a time within five seconds of now.
        assertTrue(Math.abs(now - ts.getTime()) < 5000);
        assertTrue(Math.abs(now - ft.getTime()) < 5000);
    }

    @Test
    public void sendBatchPostsEveryRecordWithItsAge() {
        List<ReportRecord> batch = Arrays.asList(new ReportRecord(2, "a", "event=open"), new ReportRecord(2, "b", "event=close"));
        assertTrue(ReportSender.sendRecords(context, batch));
        ReportSender.syncRecords(context);
        // Records built with 2 are posted with a tsp field of digits added, in the order given.
        assertTrue(kept(), kept().matches("event=open&tsp=\\d+\nevent=close&tsp=\\d+"));
        assertNull(RecordStore.getInstance(context).load(2, 50));
    }

    @Test
    public void failedRecordsAreKeptForLater() throws Exception {
        // With the server down, the sync keeps both records queued.
        server.stop();
        ReportSender.sendRecord(context, new ReportRecord(1, "k", "event=one"));
        ReportSender.sendRecord(context, new ReportRecord(2, "k", "event=two"));
        ReportSender.syncRecords(context);
        assertEquals(1, RecordStore.getInstance(context).load(1, 20).size());
        assertEquals(1, RecordStore.getInstance(context).load(2, 50).size());

        // The new stub listens on a new port, so the setting must point at it again; the next sync
        // sends the record built with 1 as it is and the one built with 2 with tsp.
        server = new StubServer(0);
        System.setProperty("report.server", server.origin());
        ReportSender.syncRecords(context);
        assertTrue(kept(), kept().matches("event=one\nevent=two&tsp=\\d+"));
        assertNull(RecordStore.getInstance(context).load(1, 20));
    }

    @Test
    public void downloadAFileThenResumeAPartialOne() throws Exception {
        final List<Integer> progress = new ArrayList<>();
        // Progress comes as messages on the main looper; only msg.what is kept.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(msg.what);
            }
        };
        String url = server.origin() + "/report/file?name=pack.bin";
        File whole = new File(folder.getRoot(), "whole.bin");
        DownloadTask task = new DownloadTask(context, url, whole);
        assertEquals(0, task.download(handler));
        assertArrayEquals(file, Files.readAllBytes(whole.toPath()));
        // Queued progress messages are delivered only when the looper idles; the last one is 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        File partial = new File(folder.getRoot(), "partial.bin");
        // The first 8000 bytes are already on disk; starting at 8000 must still end with the full
        // 20000-byte file.
        Files.write(partial.toPath(), Arrays.copyOf(file, 8000));
        assertEquals(0, new DownloadTask(context, url, partial, 8000).download(null));
        assertArrayEquals(file, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void recordReplyCodesDecideWhatIsKept() {
        // An empty body is dropped after one sync, and no state is saved for its key.
        ReportSender.sendRecord(context, new ReportRecord(1, "empty", ""));
        ReportSender.syncRecords(context);
        assertNull("c=-1001 is handled", RecordStore.getInstance(context).load(1, 20));
        assertNull(StateStore.getInstance(context).find(2, "empty"));

        final String[] reply = {"{\"c\":7}"};
        // From here the record route answers with whatever reply[0] holds, so one queued record
        // meets several answers in turn.
        server.route("/report/record", request -> StubServer.Response.json(reply[0]));
        ReportSender.sendRecord(context, new ReportRecord(1, "k", "event=x"));
        ReportSender.syncRecords(context);
        assertNotNull("another code keeps it", RecordStore.getInstance(context).load(1, 20));
        reply[0] = "busy";
        ReportSender.syncRecords(context);
        assertNotNull("a reply that is not JSON keeps it", RecordStore.getInstance(context).load(1, 20));
        reply[0] = "{\"c\":0}";
        ReportSender.syncRecords(context);
        assertNull("accepted with no times", RecordStore.getInstance(context).load(1, 20));
        assertNull(StateStore.getInstance(context).find(1, "k"));
    }

    @Test
    public void batchReplyCodesDecideWhatIsKept() {
        final String[] reply = {"{\"c\":3}"};
        // The batch route answers the same way: c=3 keeps both records, and c=-1000 then drops
        // both.
        server.route("/report/batch", request -> StubServer.Response.json(reply[0]));
        ReportSender.sendRecords(context, Arrays.asList(new ReportRecord(2, "a", "event=x"), new ReportRecord(2, "b", "event=y")));
        ReportSender.syncRecords(context);
        assertEquals(2, RecordStore.getInstance(context).load(2, 50).size());
        reply[0] = "{\"c\":-1000}";
        ReportSender.syncRecords(context);
        assertNull(RecordStore.getInstance(context).load(2, 50));
    }

    @Test
    public void downloadReplyCodes() throws Exception {
        String url = server.origin() + "/report/file?name=pack.bin";
        File target = new File(folder.getRoot(), "t.bin");
        // -2 for a null address, -1 for a file the server lacks, -4 for a string that is not a
        // URL.
        assertEquals(-2, new DownloadTask(context, null, target).download(null));
        assertEquals(-1, new DownloadTask(context, server.origin() + "/report/file?name=none", target).download(null));
        assertEquals(-4, new DownloadTask(context, "not a url", target).download(null));

        // A server that ignores Range sends the whole file with 200: it is written from the start.
        server.route("/report/file", request -> new StubServer.Response(200, "application/octet-stream", file));
        // 12000 zero bytes and a start of 9000 would resume mid-file; the 200 reply must overwrite
        // from offset 0, so the result equals the 20000-byte file exactly.
        Files.write(target.toPath(), new byte[12000]);
        assertEquals(0, new DownloadTask(context, url, target, 9000).download(null));
        assertArrayEquals(file, Files.readAllBytes(target.toPath()));
    }
}
