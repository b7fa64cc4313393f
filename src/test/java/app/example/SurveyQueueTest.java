/*
 * Robolectric tests that make survey calls fail against a stopped server, then check the queue
 * directory, the resend counter preference and the listeners. RegisterTask makes one call and
 * reports it through onReply. QueueResendTask replays the queued files, and QueueFileRemover
 * deletes one file. Both of these call the close callback, counted in closed, when the session may
 * go on.
 */
package app.example;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static app.example.SurveyManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The queue's branches: what is kept when a call fails, what the resend and the remover do. */
@RunWith(RobolectricTestRunner.class)
public class SurveyQueueTest {
    private Activity activity;
    private File queueDir;
    /**
     * Origin of a server started and then stopped, so every call to it fails.
     */
    private String deadOrigin;
    /**
     * SurveyInfo replies in the order the tasks deliver them.
     */
    private final List<SurveyInfo> replies = new ArrayList<>();
    private final Callbacks.QueueListener listener = new Callbacks.QueueListener() {
        public void onReply(SurveyInfo info) { replies.add(info); }
        public void onQueueUpdated(org.json.JSONArray surveys) { }
    };
    /**
     * Counts calls to the callback that lets the session go on.
     */
    private final AtomicInteger closed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        queueDir = new File(activity.getCacheDir(), "pollfish_queue");
        StubServer dead = new StubServer(0);
        deadOrigin = dead.origin();
        dead.stop();
    }

    private RegisterTask call(String url, String queueFile) throws Exception {
        // Session id 7, the string "key" and the body {"answer":"yes"}; every call made here
        // passes null for queueFile.
        return new RegisterTask(null, url, 7, "key", new JSONObject().put("answer", "yes"), listener, activity, false,
                queueFile, null, null, null, -1, null);
    }

    @Test
    public void aCallWithNoAnswerIsQueuedWithItsUrlButARegisterIsNot() throws Exception {
        // A failed answer call is written to the queue, while a failed register call is not.
        call(deadOrigin + "/v2/device/set/survey/answer", null).executeTask();
        call(deadOrigin + "/v2/device/register", null).executeTask();
        waitFor(() -> replies.size() == 2);
        String[] files = queueDir.list();
        assertEquals(1, files.length);
        for (SurveyInfo info : replies) {
            // Only the answer call's reply names the queue file; the register call's reply has
            // null.
            assertTrue(info.failed);
            assertEquals(info.url.endsWith("/answer") ? files[0] : null, info.queueFileName);
        }
        // The queued file holds the URL under serverUrl together with the body's fields and the
        // session id.
        JSONObject kept = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(queueDir, files[0]).toPath()), "UTF-8"));
        assertEquals(deadOrigin + "/v2/device/set/survey/answer", kept.getString("serverUrl"));
        assertEquals("yes", kept.getString("answer"));
        assertEquals(7, kept.getInt("session_id"));
    }

    @Test
    public void aResendThatFailsAgainKeepsItsFileAndQueuesNoCopy() throws Exception {
        call(deadOrigin + "/v2/device/report", null).executeTask();
        waitFor(() -> replies.size() == 1);
        String name = queueDir.list()[0];
        new QueueResendTask(null, listener, closed::incrementAndGet, activity).executeTask();
        waitFor(() -> replies.size() == 2);
        // The reply is marked as coming from the queue and names the file it came from; no second
        // file appears.
        assertTrue(replies.get(1).fromQueue);
        assertEquals(name, replies.get(1).queueFileName);
        assertEquals(1, queueDir.list().length);
        // One resend raises the counter from 0 to 1, and the close callback is not called while
        // the call still fails.
        assertEquals(1, DeviceUtil.getIntPreference(activity, "pollfish_pref_queue"));
        assertEquals(0, closed.get());
    }

    @Test
    public void anEmptyQueueResetsTheCounterAndLetsTheSessionGoOn() throws Exception {
        queueDir.mkdirs();
        // A counter left at 4 is reset to 0 when the directory holds no files.
        DeviceUtil.setIntPreference(activity, "pollfish_pref_queue", 4);
        new QueueResendTask(null, listener, closed::incrementAndGet, activity).executeTask();
        // An empty queue calls the close callback once and produces no reply.
        waitFor(() -> closed.get() == 1);
        assertEquals(0, DeviceUtil.getIntPreference(activity, "pollfish_pref_queue"));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void theRemoverLetsTheSessionGoOnOnlyWhenTheQueueIsEmpty() throws Exception {
        queueDir.mkdirs();
        assertTrue(new File(queueDir, "1").createNewFile());
        assertTrue(new File(queueDir, "2").createNewFile());
        // Removing "1" still leaves "2", so the callback must not run.
        new QueueFileRemover("1", activity, closed::incrementAndGet).executeTask();
        waitFor(() -> !new File(queueDir, "1").exists());
        // Gives a wrong callback 100 ms to show up before the check.
        Thread.sleep(100);
        assertEquals(0, closed.get());
        // Removing the last file empties the queue and calls the callback once.
        new QueueFileRemover("2", activity, closed::incrementAndGet).executeTask();
        waitFor(() -> closed.get() == 1);
        assertFalse(new File(queueDir, "2").exists());
        assertEquals(0, queueDir.list().length);
    }
}
