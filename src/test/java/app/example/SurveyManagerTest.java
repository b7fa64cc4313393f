/*
 * Robolectric tests that run the SDK's survey session against a StubServer created fresh for each
 * test and stopped after it. Most tests go through start, which calls SurveyExample.start, keeps
 * the SurveyView handed to the view-ready callback and waits until its web view has HTML. The
 * tests then check the view's state, the web view's shadow and the calls that SurveyRoutes
 * recorded for the device. Background work reports back on the main looper, so waitFor alternates
 * idling that looper with short sleeps. Other tests drive the cache tasks, the parser and the
 * on-disk call queue directly.
 */
package app.example;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.SurveyRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyManagerTest {
    private StubServer server;
    private Activity activity;
    /**
     * Set by the view-ready callback that start and some tests pass to SurveyExample.start; it
     * stays null until the SDK delivers the view.
     */
    private SurveyView view;
    /**
     * Queue directory under the activity's cache dir; tests write call files here and check that
     * the session deletes them.
     */
    private File queueDir;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        // setup() takes the activity through create, start and resume, so the SDK gets a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        queueDir = new File(activity.getCacheDir(), "pollfish_queue");
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next test bind its own, with no shared routes or device
        // records.
        server.stop();
    }

    /**
     * Polls up to 500 times, each round idling the main looper and then sleeping 20 ms, so a
     * condition gets about 10 s. The last idle runs anything posted after the final sleep, and the
     * assertion fails the test if the condition still does not hold. It is static so
     * SurveyQueueTest can reuse it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns once the view, its survey item and its web view exist and the web view has been
     * given data through loadDataWithBaseURL; every later assertion in a session test depends on
     * that point.
     */
    private SurveyManager start(String baseUrl, boolean standalone) throws Exception {
        SurveyManager manager = SurveyExample.start(activity, baseUrl, standalone, v -> view = v);
        waitFor(() -> view != null && view.panelObj != null && view.webView != null
                && shadowOf(view.webView).getLastLoadDataWithBaseURL() != null);
        return manager;
    }

    /** The example's device, under the id that the SDK sends (its ANDROID_ID, else its key). */
    private SurveyRoutes.Device device() {
        String id = view.surveyConfig.deviceId;
        return SurveyRoutes.state(server).device(id != null ? id : "example-device");
    }

    /**
     * Waits for at least one recorded call to path, then reads the list again so the returned one
     * is current; each element is a request body.
     */
    private List<JSONObject> calls(String path) throws InterruptedException {
        waitFor(() -> !device().calls(path).isEmpty());
        return device().calls(path);
    }

    /**
     * The object the SDK registered as the web view's JavaScript interface named "Native"; calling
     * its methods directly acts as the survey page's script would.
     */
    private SurveyWebView.Bridge page() {
        return (SurveyWebView.Bridge) shadowOf(view.webView).getJavascriptInterface("Native");
    }

    @Test
    public void sessionAgainstTheServerRegistersAndLoadsTheQueuedSurvey() throws Exception {
        // With false, the session registers with the server instead of showing the built-in
        // survey.
        SurveyManager manager = start(server.origin(), false);
        JSONObject registration = device().registration;
        waitFor(() -> device().calls("/v2/device/info").size() == 2);
        // The shown survey's key is first in the cached survey list that the config keeps.
        assertEquals(view.panelObj.key, manager.surveyConfig.getCachedSurveys().getString(0));
        assertEquals("example-app", registration.getString("api_key"));
        // The api_key, segment 3 and device values come from the arguments that SurveyExample
        // passes to the SurveyManager constructor.
        assertEquals(3, registration.getInt("segment"));
        assertEquals("example-device", registration.getString("device"));
        assertTrue(registration.getJSONObject("device_info").has("brand"));
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("Do you use this app"));
        // The page is loaded with a file URL base built from basePath, so relative paths in its
        // HTML resolve against local files.
        assertEquals("file:///" + view.webView.basePath, shadowOf(view.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(new File(activity.getCacheDir(), "pollfish_cache/survey.css").exists());
        // Integer math: a 480 px wide screen gives 90 * 480 / 100 = 432. Multiplying first keeps
        // 90 / 100 from truncating to 0.
        assertEquals(90 * view.screenSize.x / 100, view.panelWidth);
        // The indicator stays hidden until the page reports that it has loaded, as the indicator
        // test shows.
        assertEquals(View.INVISIBLE, view.indicatorButton.getVisibility());
    }

    @Test
    public void standaloneSessionShowsTheBuiltInSurveyWithoutTheServer() throws Exception {
        // With true, the built-in survey is shown and no device is ever registered at the server.
        start(server.origin(), true);
        assertTrue(shadowOf(view.webView).getLastLoadDataWithBaseURL().data.contains("SET SURVEY COMPLETED"));
        assertTrue(SurveyRoutes.state(server).devices.isEmpty());
    }

    @Test
    public void bundledResourcesAreCached() throws Exception {
        // progress[0] holds the last total reported through onProgress, progress[1] counts onOpen
        // calls and progress[2] counts onFailure calls.
        final int[] progress = {0, 0, 0};
        Callbacks.WebViewListener listener = new Callbacks.WebViewListener() {
            public void onOpen() { progress[1]++; }
            public void onResize(int n) { }
            public void onProgress(int n) { progress[0] = n; }
            public void onFailure(CacheEntry entry) { progress[2]++; }
            public void onMessage(String message) { }
            public void onClose() { }
            public java.util.HashMap getParams() { return null; }
        };
        new ConfigLoadTask(listener, activity).executeTask();
        // Done once a total has been reported and every resource has ended in either an open or a
        // failure.
        waitFor(() -> progress[0] > 0 && progress[1] + progress[2] == progress[0]);
        assertEquals(36, progress[1]);
        File cache = new File(activity.getCacheDir(), "pollfish_cache");
        assertTrue(new File(cache, "poll_resources").length() > 0);
        assertTrue(new File(cache, "pollfish_indicator_left.png").length() > 0);

        // the activity is collected before a task's background step runs: the entry is not cached
        ResourceCacheTask task = new ResourceCacheTask(new CacheEntry("/new", "keep", "keep", null, 0), listener, activity);
        // The weak reference is reached by reflection and cleared, so the task sees its activity
        // as collected.
        Field activityRef = ResourceCacheTask.class.getDeclaredField("activityRef");
        activityRef.setAccessible(true);
        ((WeakReference<?>) activityRef.get(task)).clear();
        task.execute();
        // The cleared reference shows up as exactly one onFailure call.
        waitFor(() -> progress[2] == 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void pageLoadShowsTheIndicatorWhichOpensThePanelAndTapHidesIt() throws Exception {
        start(server.origin(), false);
        // Tells the SDK that the page has loaded, which moves the view to INDICATOR_SHOWN.
        page().webViewLoaded();
        waitFor(() -> view.getPollfishViewStatus() == PanelState.INDICATOR_SHOWN);
        assertEquals(View.VISIBLE, view.indicatorButton.getVisibility());
        // the image's 96 px, unscaled at decode, halved as dp: 144 px at xxhdpi
        TypedValue image = new TypedValue();
        activity.getResources().getValue(AppResources.Drawables.pollfish_indicator_right, image, true);
        // DENSITY_NONE means the drawable is decoded at its own pixel size, not scaled for the
        // screen density.
        assertEquals(TypedValue.DENSITY_NONE, image.density);
        // 96 / 2 = 48 dp, and 48 dp * 3 = 144 px.
        assertEquals(144, view.indicatorButton.getLayoutParams().width);

        view.indicatorButton.performClick();
        assertEquals(PanelState.PANEL_OPEN, view.getPollfishViewStatus());
        assertEquals(View.VISIBLE, view.webView.getVisibility());
        assertEquals(view.panelObj.key, calls("/v2/device/set/survey/viewed").get(0).getString("s_id"));

        view.panelButton.performClick();
        // Advances the main looper's clock by 1.1 s so the delayed steps of hiding run before the
        // checks.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.INVISIBLE, view.webView.getVisibility());
        assertEquals(PanelState.INDICATOR_SHOWN, view.getPollfishViewStatus());
        assertEquals(view.panelObj.key, calls("/v2/device/set/survey/hidden").get(0).getString("s_id"));
    }

    @Test
    public void thePanelOpensWhenAskedBeforeItsWebViewIsBuilt() throws Exception {
        // Called directly, not through start, so nothing waits for the web view.
        SurveyExample.start(activity, server.origin(), true, v -> view = v);
        // the web view is built by a step posted to the main thread, which has not run yet
        view.panelObj = DeviceUtil.parseSurvey("{\"content\":\"<p>Q</p>\"}", view.surveyConfig, null, null, activity, false);
        view.showPanel();
        assertEquals(PanelState.PANEL_OPEN, view.getPollfishViewStatus());
        assertEquals(View.VISIBLE, view.panelButton.getVisibility());
        // Runs the posted web view build after the panel is already open; the test fails if that
        // step throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void attributesAreSentWithTheCallersReferrer() throws Exception {
        start(server.origin(), false);
        view.setAttributesMap(Collections.singletonMap("age", "30"));
        // The first attributes call carries the map under the "attributes" key.
        assertEquals("30", calls("/v2/device/set/attributes").get(0).getJSONObject("attributes").getString("age"));
    }

    @Test
    public void pageCallsReportTheAnswersAndCloseTheCompletedSurvey() throws Exception {
        SurveyManager manager = start(server.origin(), false);
        assertTrue(new JSONObject(page().getState()).has("lang"));
        assertEquals("1", new JSONObject(page().getUrl()).getString("position"));
        page().openUrl("example.org/terms");
        assertEquals("http://example.org/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        page().open();
        waitFor(() -> view.getPollfishViewStatus() == PanelState.INDICATOR_SHOWN);
        view.indicatorButton.performClick();

        // track sends the given JSON body to the given path.
        page().track("/v2/device/set/survey/answer", "{\"answer\":\"yes\"}", "false");
        page().setParam("/v2/device/set/survey/completed", view.panelObj.key);
        // Marking the survey completed and closing the page ends the session with nothing shown,
        // while the item stays ready.
        page().setSurveyCompleted();
        page().close();
        assertEquals("yes", calls("/v2/device/set/survey/answer").get(0).getString("answer"));
        calls("/v2/device/set/survey/completed");
        waitFor(() -> view.getPollfishViewStatus() == PanelState.NOTHING_SHOWN);
        assertTrue(view.panelObj.ready);
        assertEquals(Collections.singletonList(Integer.valueOf(view.panelObj.key)), device().completed);
        assertTrue(device().queued.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCustomIndicatorThatCannotBeHadStillLeavesTheSurveyReady() throws Exception {
        // a missing image (404), then a reply that is no image
        for (String image : new String[] {"/none.png", "/v2/assets/survey.css"}) {
            // Registration replies with a survey whose custom right indicator is fetched from this
            // server, at a path that is missing or is not an image.
            server.route("/v2/device/register", request -> StubServer.Response.json(new JSONObject()
                    .put("content", "<p>Q</p>").put("s_id", 9).put("custom_indicator", true)
                    .put("indicator_image_right", server.origin() + image).toString()));
            // Cleared so that start waits for this round's view, not the previous one.
            view = null;
            start(server.origin(), false);
            assertEquals("9", view.panelObj.key);
        }
    }

    @Test
    public void eachOfTwoSurveysLoadingTheirIndicatorsAtOnceIsReported() throws Exception {
        // Both parses fetch the same slow image, and the route holds each request on this latch
        // until both items exist.
        CountDownLatch release = new CountDownLatch(1);
        server.route("/slow.png", request -> {
            release.await();
            return new StubServer.Response(404, "text/plain", new byte[0]);
        });
        List<AdItem> reported = Collections.synchronizedList(new ArrayList<>());
        String reply = "{\"content\":\"<p>Q</p>\",\"custom_indicator\":true,\"indicator_image_right\":\""
                + server.origin() + "/slow.png\"}";
        SurveyParams params = new SurveyParams(activity, "example-app", true, IndicatorPosition.MIDDLE_RIGHT, 10, false);
        // Each item reports itself through reported::add once its indicator fetch has ended, here
        // in failure.
        AdItem first = DeviceUtil.parseSurvey(reply, params, reported::add, null, activity, false);
        AdItem second = DeviceUtil.parseSurvey(reply, params, reported::add, null, activity, false);
        release.countDown();
        waitFor(() -> reported.size() == 2);
        assertTrue(reported.contains(first) && reported.contains(second));
    }

    /**
     * Writes one queue file with the given name, holding the JSON in UTF-8.
     */
    private void queue(String name, String json) throws Exception {
        queueDir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(queueDir, name));
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void queuedCallsAreResentAndRemovedBeforeTheSessionRegisters() throws Exception {
        // One call carries a server URL and a device id; the other carries no URL.
        queue("1", "{\"serverUrl\":\"" + server.origin() + "/v2/device/report\",\"device_id\":\"example-device\",\"value\":\"E1\"}");
        queue("2", "{\"value\":\"no url\"}");
        SurveyExample.start(activity, server.origin(), false, v -> view = v);
        waitFor(() -> view != null && SurveyRoutes.state(server).device("example-device").calls("/v2/device/report").size() == 1);
        // After the resend, the session goes on to register.
        waitFor(() -> device().registration != null);
        assertFalse(new File(queueDir, "1").exists());
        // The file with no URL is deleted too, though it could not be resent.
        assertFalse(new File(queueDir, "2").exists());
    }

    @Test
    public void aQueueResentTenTimesIsWipedAndTheSessionRegisters() throws Exception {
        queue("1", "{\"serverUrl\":\"" + server.origin() + "/v2/device/report\"}");
        // At a resend counter of 10, the session deletes the whole queue directory instead of
        // resending.
        DeviceUtil.setIntPreference(activity, "pollfish_pref_queue", 10);
        start(server.origin(), false);
        assertNotNull(device().registration);
        assertFalse(queueDir.exists());
        assertEquals(0, DeviceUtil.getIntPreference(activity, "pollfish_pref_queue"));
    }
}
