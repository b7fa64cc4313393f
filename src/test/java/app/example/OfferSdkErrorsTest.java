/*
 * Drives the SDK's parsers, fetchers, config check, click-history adapter and credits polling into
 * their error and edge branches. Each test starts a fresh StubServer on a free port and points
 * SdkSettings.serverUrl at it. The offer wall and surveys configs are set to one app, secret and
 * user, and replies are overridden per path through server.route. Async tasks are awaited with
 * OfferSdkJobsTest.await, which idles the main looper until a condition holds. The route state in
 * OfferwallRoutes records the requests, error logs and poll counts that the tests assert on.
 */
package app.example;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.app.money.bhai.earn.cash.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.OfferwallRoutes;
import stubserver.StubServer;

import static app.example.OfferSdkJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error branches of the SDK's parsers and fetchers. */
@RunWith(RobolectricTestRunner.class)
public class OfferSdkErrorsTest {
    /**
     * The message the SDK falls back on when a reply gives no reason of its own; the answer-report
     * test expects it verbatim.
     */
    static final String GENERIC = "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.";
    StubServer server;
    OfferwallRoutes routes;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so server.origin() must be read after
        // construction.
        server = new StubServer(0);
        // Taken after the server is built, so the routes are read through the
        // OfferwallRoutes.current static.
        routes = OfferwallRoutes.current;
        SdkSettings.serverUrl = server.origin();
        OfferWallConfig.getInstance().configInit("app1", "secret1", "u1");
        SurveysConfig.getInstance().configInit("app1", "secret1", "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the ApiException that parseResponse throws, or fails the test when the reply parses
     * cleanly. A JSONException passes through to the caller, and the final return is only reached
     * after fail has thrown.
     */
    static ApiException parseError(String reply) throws JSONException {
        try {
            new SurveyParser().parseResponse(reply);
        } catch (ApiException e) {
            return e;
        }
        fail("no error");
        return null;
    }

    @Test
    public void surveyParserTellsErrorRepliesApart() throws Exception {
        // An error_desc field yields code 1008 carrying that text as the message.
        ApiException e = parseError("{\"error_desc\":\"Survey closed\"}");
        assertEquals(1008, e.code);
        assertEquals("Survey closed", e.getMessage());
        // A Success status with an error object yields 1010, with the inner message.
        e = parseError("{\"status\":\"Success\",\"error\":{\"message\":\"Not eligible\"}}");
        assertEquals(1010, e.code);
        assertEquals("Not eligible", e.getMessage());
        // A Failed status with an error object, or an empty object, must end in JSONException, not
        // ApiException.
        for (String reply : new String[]{"{\"status\":\"Failed\",\"error\":{\"message\":\"x\"}}", "{}"}) {
            try {
                new SurveyParser().parseResponse(reply);
                fail(reply);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void surveyParserReadsOneQuestionAndCarriesTheLastIcon() throws Exception {
        // questions may be a single object rather than an array; answerType 4 is read as
        // SINGLE_PUNCH here.
        SurveyData page = new SurveyParser().parseResponse("{\"questions\":{\"questionId\":\"q\",\"questionText\":\"Pick\","
                + "\"answerType\":4,\"answer\":[{\"answerId\":\"a1\",\"answerText\":\"One\"}]}}");
        assertEquals(QuestionType.SINGLE_PUNCH, page.questions.get(0).type);
        assertEquals("One", page.questions.get(0).answers.get(0).answerText);
        SurveyData list = new SurveyParser().parseResponse("{\"currency\":\"Coins\",\"default_icon\":\"d\",\"surveys\":["
                + "{\"offer_id\":\"1\",\"offer_name\":\"A\",\"offer_desc\":\"\",\"payout\":\"5\"},"
                + "{\"offer_id\":\"2\",\"offer_name\":\"B\",\"offer_desc\":\"\",\"payout\":\"5\",\"offer_custom_icon\":\"b\"},"
                + "{\"offer_id\":\"3\",\"offer_name\":\"C\",\"offer_desc\":\"\",\"payout\":\"5\"}]}");
        List<String> icons = new ArrayList<>();
        for (OfferRecord survey : list.surveys.offers) icons.add(survey.iconUrl);
        // Icons carry forward: survey 1 has no custom icon and gets default "d", survey 2 sets
        // "b", and survey 3 has none and keeps "b", not the default.
        assertEquals(Arrays.asList("d", "b", "b"), icons);
    }

    @Test
    public void offerParserRejectsErrorRepliesAndIncompleteOffers() throws Exception {
        try {
            // An error_desc reply is an ApiException with 1008, while a reply missing its response
            // object is a JSONException.
            new OfferParser().parseOffers(new JSONObject("{\"error_desc\":\"Bad app\"}"));
            fail();
        } catch (ApiException e) {
            assertEquals(1008, e.code);
        }
        try {
            new OfferParser().parseOffers(new JSONObject("{}"));
            fail();
        } catch (JSONException expected) {
        }
        try {
            // Unlike parseOffers, these static readers raise JSONException on an error_desc reply.
            OfferParser.getCurrencyName("{\"error_desc\":\"Bad app\"}");
            fail();
        } catch (JSONException expected) {
        }
        try {
            OfferParser.getOffersCount("{\"error_desc\":\"Bad app\"}");
            fail();
        } catch (JSONException expected) {
        }
        // The first offer has no offer_id and the second has an empty name, so only offer 4
        // survives. Its category, given as an object, comes out null.
        ArrayList<Offer> offers = new OfferParser().parseOffers(new JSONObject("{\"response\":{\"offers\":["
                + "{\"offer_name\":\"No id\"},{\"offer_id\":3,\"offer_name\":\"\"},"
                + "{\"offer_id\":4,\"offer_name\":\"Ok\",\"image_url\":\"i\",\"call_to_action\":\"Go\",\"category\":{\"x\":\"y\"}}]}}"));
        assertEquals(1, offers.size());
        assertEquals("i", offers.get(0).currency);
        assertEquals("Go", offers.get(0).endDate);
        assertNull(offers.get(0).category);
    }

    @Test
    public void transactionParserDropsNamelessRowsAndKeepsUndatedOnes() throws Exception {
        // A row without offer_name is dropped. A timestamp that cannot be parsed keeps the row
        // with a null date, and a well-formed one round-trips through DateFormatter. sec_token is
        // kept on the row.
        ArrayList<Transaction> rows = new TransactionParser().parseTransactions(new JSONObject("{\"response\":{\"results\":["
                + "{\"offer_id\":1},{\"offer_id\":2,\"offer_name\":\"B\",\"timestamp\":\"yesterday\"},"
                + "{\"offer_id\":3,\"offer_name\":\"C\",\"timestamp\":\"2026-01-02 03:04:05\",\"sec_token\":\"t\"}]}}"));
        assertEquals(2, rows.size());
        assertNull(rows.get(0).date);
        assertEquals("2026-01-02 03:04:05", DateFormatter.format(rows.get(1).date));
        assertEquals("t", rows.get(1).secToken);
    }

    /**
     * Runs one QuestionTask and returns the error handed to onError. A success is ignored, so
     * await then fails with "timed out" instead of hanging.
     */
    static ApiException questionError() throws Exception {
        ApiException[] error = new ApiException[1];
        new QuestionFetcher().new QuestionTask(new QuestionFetcher.QuestionCallback() {
            @Override
            public void onSuccess(SurveyData result) {
            }

            @Override
            public void onError(ApiException exception) {
                error[0] = exception;
            }
        }).execute(SdkConfig.buildSurveysUrl("key_empty"));
        await(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void fetchersReportConnectionAndServerFailures() throws Exception {
        // A 500 reply is expected to yield code 1000.
        server.route("/surveys_api/v1/get_surveys", r -> StubServer.Response.text(500, "text/plain", "down"));
        assertEquals(1000, questionError().code);
        // A host name under .invalid cannot resolve, so the connection itself fails and 1005 is
        // expected.
        SdkSettings.serverUrl = "http://no-such-host.invalid";
        assertEquals(1005, questionError().code);
    }

    /**
     * Re-routes get_surveys to the given reply on each call. offerId "101" is what the error log
     * is later checked to carry.
     */
    ApiException surveyError(String reply) throws Exception {
        server.route("/surveys_api/v1/get_surveys", r -> StubServer.Response.json(reply));
        SurveyFetcher fetcher = new SurveyFetcher();
        fetcher.offerId = "101";
        ApiException[] error = new ApiException[1];
        fetcher.new SurveyTask(new SurveyFetcher.SurveyCallback() {
            @Override
            public void onSuccess(SurveyFetcher.SurveyResult result) {
            }

            @Override
            public void onError(ApiException exception) {
                error[0] = exception;
            }
        }).execute(SdkConfig.buildSurveysUrl("101"));
        await(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void surveyFetcherTellsErrorRepliesApartAndLogsUnreadableOnes() throws Exception {
        // An error object gives 1010 and error_desc gives 1008. An empty surveys list gives 1007.
        assertEquals(1010, surveyError("{\"error\":{\"message\":\"Full\"}}").code);
        assertEquals(1008, surveyError("{\"error_desc\":\"Gone\"}").code);
        assertEquals(1007, surveyError("{\"surveys\":[]}").code);
        // Exactly one error log is expected across the three replies, and it carries the fetcher's
        // offerId.
        await(() -> routes.errorLogs.size() == 1);
        assertEquals("101", routes.errorLogs.get(0).get("offer_id"));
    }

    @Test
    public void initFailsWithTheNoOffersMessageWhenTheReplyHasNoReason() throws Exception {
        // A Failed status with no message or error_desc.
        server.route("/api/app_init", r -> StubServer.Response.json("{\"status\":\"Failed\"}"));
        List<String> failures = new ArrayList<>();
        OfferSdk.getInstance().offerWallListener = failures::add;
        OfferSdk.getInstance().initSdks(Robolectric.buildActivity(Activity.class).setup().get());
        // Waits for both the listener call and an error log, since the two arrive separately.
        await(() -> failures.size() == 1 && routes.errorLogs.size() >= 1);
        assertEquals("Sorry, there are no offers for your location at the moment, try again later", failures.get(0));
        // OfferSdk is a singleton, so the listener is cleared to keep it from receiving later
        // tests' failures.
        OfferSdk.getInstance().offerWallListener = null;
    }

    @Test
    public void reportsWithoutAReadableReplyEndInTheGenericError() throws Exception {
        // Both reports run at once, and the two slots of error let one await cover both callbacks.
        server.route("/api/missing", r -> StubServer.Response.json("{}"));
        ApiException[] error = new ApiException[2];
        new MissingOfferReport().new MissingOfferTask(new MissingOfferReport.MissingOfferListener() {
            @Override
            public void onErrorMessage(String message) {
            }

            @Override
            public void onError(ApiException e) {
                error[0] = e;
            }
        }).execute(new OfferDetails("me@mail.example", "d", "t1", null, 7, "u1", new ArrayList<>()));
        // A 200 reply with an empty body leaves nothing to parse. The answer report is expected to
        // turn that into 1010 with GENERIC, while the missing-offer report turns its empty object
        // into 1000.
        server.route("/surveys_api/v1/set_answers", r -> StubServer.Response.text(200, "application/json", ""));
        SurveyAnswerReport answers = new SurveyAnswerReport();
        answers.offerId = "101";
        List<Question> given = new ArrayList<>(Arrays.asList(new Question("age", QuestionType.NUMERIC)));
        answers.new SurveyAnswerTask(new SurveyAnswerReport.SurveyAnswerListener() {
            @Override
            public void onAnswers(SurveyData surveyData) {
            }

            @Override
            public void onError(ApiException e) {
                error[1] = e;
            }
        }).execute(given);
        await(() -> error[0] != null && error[1] != null);
        assertEquals(1000, error[0].code);
        assertEquals(1010, error[1].code);
        assertEquals(GENERIC, error[1].getMessage());
    }

    @Test
    public void configIsCheckedForSecretThenAppThenUser() {
        // Codes stay 0 for any call that does not throw, so a missing throw shows as 0 in the
        // joined string.
        int[] codes = new int[3];
        String[][] configs = {{null, null, null}, {"s", null, null}, {"s", "a", ""}};
        for (int i = 0; i < 3; i++) {
            try {
                SdkConfig.validateConfig(configs[i][0], configs[i][1], configs[i][2]);
            } catch (ApiException e) {
                codes[i] = e.code;
            }
        }
        // All null fails first on the secret with 1002. With only the secret set, the missing app
        // gives 1001, and with both set, the empty user gives 1003. So the checks run secret, then
        // app, then user.
        assertEquals("[1002, 1001, 1003]", Arrays.toString(codes));
    }

    @Test
    public void missingLinkShowsOnlyForClicksFromHalfAnHourToTwoWeeksOld() {
        // The window runs from 30 minutes to 14 days, which is 20160 minutes. A clicked row at 31
        // minutes shows the button, while 29 minutes and 20161 minutes fall outside it. A
        // completed row at 60 minutes is hidden whatever its age.
        long now = System.currentTimeMillis(), minute = 60_000L;
        ClickHistoryAdapter adapter = new ClickHistoryAdapter(RuntimeEnvironment.getApplication(), WallType.OFFER_WALL);
        adapter.replaceAll(Arrays.asList(
                new Transaction("", "A", 1, "clicked", new Date(now - 31 * minute), 1, "t", 1),
                new Transaction("", "B", 1, "clicked", new Date(now - 29 * minute), 2, "t", 1),
                new Transaction("", "C", 1, "clicked", new Date(now - 20161 * minute), 3, "t", 1),
                new Transaction("", "D", 1, "completed", new Date(now - 60 * minute), 4, "t", 1)));
        int[] visibility = new int[4];
        for (int i = 0; i < 4; i++) visibility[i] = adapter.getView(i, null, null).findViewById(R.id.missing_btn).getVisibility();
        assertEquals(Arrays.toString(new int[]{View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE}), Arrays.toString(visibility));
        // On the surveys wall the button stays hidden even for a clicked row well inside the
        // window.
        ClickHistoryAdapter surveys = new ClickHistoryAdapter(RuntimeEnvironment.getApplication(), WallType.SURVEYS);
        surveys.replaceAll(Arrays.asList(new Transaction("", "A", 1, "clicked", new Date(now - 60 * minute), 1, "t", 1)));
        assertEquals(View.INVISIBLE, surveys.getView(0, null, null).findViewById(R.id.missing_btn).getVisibility());
    }

    @Test
    public void reschedulingKeepsOneCreditsPoll() throws Exception {
        // Three back-to-back reschedules must collapse into one pending poll.
        for (int i = 0; i < 3; i++) WallStatusNotifier.getInstance().reschedule(WallType.OFFER_WALL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> routes.count("/api/usertotals") == 1);
        // The sleep gives a late duplicate request time to show up before the count is checked
        // again.
        Thread.sleep(500);
        assertEquals(1, routes.count("/api/usertotals"));
    }

    @Test
    public void creditsPollGoesOnWhileTheUserIdIsMissing() throws Exception {
        // The poll is started while the user id is empty, then the id is restored before the
        // 3-minute delay passes. One request is expected, so the empty id does not stop the poll.
        OfferWallConfig.getInstance().configInit("app1", "secret1", "");
        WallLauncher.getInstance().fetchUserTotals(WallType.OFFER_WALL);
        OfferWallConfig.getInstance().configInit("app1", "secret1", "u1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> routes.count("/api/usertotals") == 1);
    }
}
