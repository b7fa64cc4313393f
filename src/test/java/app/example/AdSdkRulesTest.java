/*
 * Robolectric tests of the ad SDK's edge cases. They cover how ConfigParser maps server error
 * codes and which ad documents it accepts or rejects, and the error AdRequestHandler reports for
 * each failure kind. They also cover AdCache's stored ad as shown through MainActivity's error and
 * event paths. setUp reuses AdSdkJobsTest.start, then clears the calls and intents from startup,
 * so each test sees only its own. Failures reach main through a ProgressReporter that posts to the
 * main looper, so tests idle it before reading calls.
 */
package app.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.app.insta.money.activity.ScreensTest;
import com.sdk.ads.AdActivity;
import com.sdk.ads.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK's rules: error mapping, the parsers' branches, the handler's failures, the store. */
public class AdSdkRulesTest extends ScreensTest {

    private AdSdkJobsTest.Main main;

    @Before
    public void setUp() {
        main = AdSdkJobsTest.start();
        main.calls.clear();
        shadowOf(main).clearNextStartedActivities();
    }

    private static ConfigParser parse(String xml) throws Exception {
        // The constructor does the parsing, so a rejected document fails here by throwing.
        return new ConfigParser(new StringReader(xml));
    }

    private static AdEventListener.ErrorCode errorOf(int code) throws Exception {
        try {
            // An error document makes the parser throw VastException carrying the element's text
            // and an ErrorCode; if nothing is thrown, the method fails the test.
            parse("<error code=\"" + code + "\">m</error>");
        } catch (ConfigParser.VastException e) {
            assertEquals("m", e.getMessage());
            return e.errorCode;
        }
        throw new AssertionError("no error for " + code);
    }

    @Test
    public void serverErrorCodesMapToIntegrationNoFillOrInternal() throws Exception {
        for (int code : new int[]{100, 120, 130}) assertEquals(AdEventListener.ErrorCode.INTEGRATION, errorOf(code));
        for (int code : new int[]{140, 150, 204}) assertEquals(AdEventListener.ErrorCode.NO_FILL, errorOf(code));
        // 110 lies among the integration codes yet maps to INTERNAL, so the mapping does not
        // follow a numeric range.
        for (int code : new int[]{0, 110, 500}) assertEquals(AdEventListener.ErrorCode.INTERNAL, errorOf(code));
    }

    @Test
    public void adDocumentGivesEntriesItemsAndSettings() throws Exception {
        ConfigParser config = parse("<ads><ad id=\"a\"><settings baseHeight=\"250\" extraCount=\"1\" extraHeight=\"40\"/>"
                + "<items key=\"k\"><item key=\"url\"> http://x/v.mp4 </item><item key=\"type\">video</item></items>"
                + "<items key=\"j\"/></ad><ad id=\"b\"/></ads>");
        // An item's text is trimmed, an empty items element yields an empty map, an ad with no
        // content still counts as one of the 2 entries, and parsed entries are not local.
        ConfigParser.Entry entry = (ConfigParser.Entry) config.objects.get("a");
        assertEquals(2, config.objects.size());
        assertEquals("http://x/v.mp4", entry.itemsByKey.get("k").get("url"));
        assertEquals("video", entry.itemsByKey.get("k").get("type"));
        assertTrue(entry.itemsByKey.get("j").isEmpty());
        assertEquals(250, entry.settings.baseHeight);
        assertEquals(1, entry.settings.extraCount);
        assertEquals(40, entry.settings.extraHeight);
        assertFalse(entry.isLocal);
    }

    @Test
    public void documentsThatAreNotAdsAreRejected() throws Exception {
        // A root other than ads, ads with no ad, an ad without an id, and a non-numeric setting
        // each raise VastParseException.
        for (String bad : new String[]{"<html/>", "<ads/>", "<ads><ad/></ads>",
                "<ads><ad id=\"a\"><settings baseHeight=\"tall\"/></ad></ads>"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (ConfigParser.VastParseException expected) {
                // rejected
            }
        }
        try {
            // Malformed XML raises XmlPullParserException instead, a separate type that callers
            // must handle.
            parse("<ads></ad>");
            fail();
        } catch (XmlPullParserException expected) {
            // not XML
        }
    }

    @Test
    public void requestHandlerReportsEachFailureWithItsCode() throws Exception {
        ProgressReporter reporter = new ProgressReporter();
        reporter.listener = main;
        AdRequestHandler handler = new AdRequestHandler(main, new AdCache(main, main), reporter);
        // true marks a failed request, reported as NETWORK with its text; the 204 document maps to
        // NO_FILL with its message; an ads document with no ad and a truncated one both become
        // INTERNAL.
        handler.onResult(true, "offline");
        handler.onResult(false, "<error code=\"204\">No fill</error>");
        handler.handleConfig("<ads/>", false);
        handler.handleConfig("<ads><ad", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, main.calls.size());
        assertEquals("error NETWORK offline", main.calls.get(0));
        assertEquals("error NO_FILL No fill", main.calls.get(1));
        assertTrue(main.calls.get(2).startsWith("error INTERNAL "));
        assertTrue(main.calls.get(3).startsWith("error INTERNAL "));

        // A server that does not answer 200 is a network failure.
        context.getSharedPreferences(Prefs.FILE, 0).edit()
                .putString(Prefs.Endpoint.videoreq.name(), server.origin() + "/ads/none").commit();
        // With the videoreq endpoint pointed at a route that answers 404, start reports NETWORK
        // with the status in the message.
        main.calls.clear();
        handler.start();
        waitFor(() -> !main.calls.isEmpty());
        assertEquals("error NETWORK Server answered 404", main.calls.get(0));
    }

    @Test
    public void smartwallShowsOnlyAMarkedAdAndAnEmptyPathIsNotStored() {
        // storeAd refuses the empty path and accepts an address; NO_FILL then shows nothing until
        // the stored type is smartwall and the flag is set.
        assertFalse(AdCache.storeAd("<ads/>", ""));
        assertTrue(AdCache.storeAd("<ads/>", "http://127.0.0.1/ad.html"));
        main.onAdError(AdEventListener.ErrorCode.NO_FILL, "none");
        assertNull(AdSdkJobsTest.nextAdActivity(main));
        AdCache.saveAdType(AdEvents.AdEvent.smartwall, "<ads/>");
        AdCache.setFlag(true);
        main.onAdError(AdEventListener.ErrorCode.NO_FILL, "none");
        Intent shown = AdSdkJobsTest.nextAdActivity(main);
        // The smartwall AdActivity gets the stored address as its data.
        assertEquals(Uri.parse("http://127.0.0.1/ad.html"), shown.getData());
    }

    @Test
    public void webAdLoadsItsAddressAndALinkIsAClickIntoTheBrowser() throws Exception {
        AdCache.storeAd("<ads/>", server.origin() + "/ads/page");
        main.onAdEvent(AdEvents.AdEvent.cached);
        Intent show = AdSdkJobsTest.nextAdActivity(main);
        // An http address makes AdActivity load it in a WebView.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, show).setup();
        WebView web = (WebView) shadowOf(shown.get()).getContentView();
        assertEquals(server.origin() + "/ads/page", shadowOf(web).getLastLoadedUrl());
        // A link taken through the WebViewClient reports a click and starts BrowserActivity with
        // that address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/landing");
        Intent browser = shadowOf(shown.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing", browser.getDataString());
        shown.destroy();
        // Idling delivers the queued callbacks, giving event cached, opened, clicked and then
        // closed on destroy.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("event cached", "opened", "clicked", "closed"), main.calls);
    }
}
