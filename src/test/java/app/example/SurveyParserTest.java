/*
 * Robolectric tests for DeviceUtil.parseSurvey. The cache listener records each call as a string,
 * so tests can check the exact order of asset events, and configured collects each item that the
 * parser reports.
 */
package app.example;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The survey reply parser (DeviceUtil.parseSurvey) and the asset list the survey carries. */
@RunWith(RobolectricTestRunner.class)
public class SurveyParserTest {
    private Activity activity;
    private SurveyParams params;
    private final List<String> events = new ArrayList<>();
    private final List<AdItem> configured = new ArrayList<>();
    private final Callbacks.WebViewListener cache = new Callbacks.WebViewListener() {
        public void onOpen() { events.add("open"); }
        public void onResize(int n) { events.add("resize " + n); }
        public void onProgress(int n) { }
        public void onFailure(CacheEntry entry) { events.add("fetch " + entry.cachePath + " " + entry.url); }
        public void onMessage(String message) { }
        public void onClose() { events.add("close"); }
        public HashMap getParams() { return null; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        params = new SurveyParams(activity, "app", true, IndicatorPosition.TOP_LEFT, 0, false);
    }

    private AdItem parse(String json) {
        return DeviceUtil.parseSurvey(json, params, configured::add, cache, activity, false);
    }

    @Test
    public void aReplyThatIsNoSurveyGivesNone() {
        // Text that is not JSON and a reply whose response_type is none both give null and report
        // nothing.
        assertNull(parse("not json"));
        assertNull(parse("{\"response_type\":\"none\"}"));
        assertEquals(0, configured.size());
    }

    @Test
    public void aSurveyIsMappedWithItsDefaultsAndReportedAtOnce() {
        // s_id 14 becomes the string key "14", intrusion becomes the type and width_percentage the
        // width; height is absent here and defaults to 100.
        AdItem item = parse("{\"s_id\":14,\"intrusion\":1,\"content\":\"<p>q</p>\",\"width_percentage\":80,\"mobile_data\":\"{}\"}");
        assertEquals("14", item.key);
        assertEquals(1, item.type);
        assertEquals("<p>q</p>", item.content);
        assertEquals(80, item.width);
        assertEquals(100, item.height);
        // The item is reported as configured before parse returns.
        assertSame(item, configured.get(0));
        // With no assets, the listener only hears close.
        assertEquals(List.of("close"), events);
    }

    @Test
    public void missingAssetsAreFetchedAndAPathOutsideTheCacheStopsTheList() {
        parse("{\"content\":\"c\",\"assets\":[{\"cache_path\":\"./a.css\",\"url_path\":\"http://h/a.css\",\"file_type\":0}]}");
        // The "." is dropped from "./a.css" to give the cache path "/a.css", and the missing file
        // is fetched from its url_path.
        assertEquals(List.of("resize 1", "fetch /a.css http://h/a.css", "close"), events);
        events.clear();
        parse("{\"content\":\"c\",\"assets\":[{\"cache_path\":\"./../x\",\"url_path\":\"http://h/x\",\"file_type\":0}]}");
        // A path with ".." gives a second resize of 0 and no fetch.
        assertEquals(List.of("resize 1", "resize 0", "close"), events);
    }
}
