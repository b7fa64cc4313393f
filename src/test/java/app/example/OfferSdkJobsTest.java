/*
 * Runs the offer-wall SDK's user-facing jobs end to end under Robolectric against a local
 * StubServer whose OfferwallRoutes hold the apps, offers, users, clicks and logged requests. setUp
 * points the SDK at the server and sets all three configs to the same app, secret and user. It
 * then calls initSdks on a blank host activity, so every test begins after init has been sent.
 * Activity hops are followed by reading each started Intent and building the next activity from
 * it. The static await, which OfferSdkErrorsTest also uses, idles the main looper so async tasks
 * can post their results.
 */
package app.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;
import com.offertoro.sdk.ui.activity.MissingActivity;
import com.offertoro.sdk.ui.activity.OfferToroWallActivity;
import com.offertoro.sdk.ui.activity.surveys.NotificationActivity;
import com.offertoro.sdk.ui.activity.surveys.QuestionsActivity;
import com.offertoro.sdk.ui.activity.surveys.SurveyWallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.OfferwallRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer-wall SDK's jobs, started as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfferSdkJobsTest {
    StubServer server;
    OfferwallRoutes routes;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        routes = OfferwallRoutes.current;
        SdkSettings.serverUrl = server.origin();
        // Cleared before initSdks so a listener left on the singleton cannot receive this test's
        // init failures.
        OfferSdk.getInstance().offerWallListener = null;
        OfferWallConfig.getInstance().configInit("app1", "secret1", "u1");
        RewardedVideoConfig.getInstance().configInit("app1", "secret1", "u1");
        SurveysConfig.getInstance().configInit("app1", "secret1", "u1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        OfferSdk.getInstance().initSdks(host);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each pass idles the main looper first, because task results are posted there and would not
     * run on a paused looper. It then checks the condition and sleeps 20 ms, failing once 15 s
     * have passed.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Peeks until an Intent is recorded, then takes it, so each started activity is consumed once.
     */
    static Intent awaitStarted(Activity from) throws InterruptedException {
        ShadowActivity shadow = shadowOf(from);
        await(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Checks that the next Intent targets type, then builds and fully sets up that activity from
     * the same Intent so its extras reach it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = awaitStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    OfferToroWallActivity openWall() throws InterruptedException {
        OfferSdk.getInstance().openOfferWall(host);
        return next(host, OfferToroWallActivity.class);
    }

    /**
     * Waits until the list's adapter holds exactly count rows; loading is async, so reading rows
     * earlier would see an empty or partial list.
     */
    static ListView awaitRows(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.ot_list);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void initRegistersTheAppOrTellsTheListenerWhy() throws Exception {
        // setUp's single initSdks call is expected to send three app_init requests, and the server
        // records app1 under its secret.
        await(() -> routes.count("/api/app_init") == 3);
        assertEquals("secret1", routes.apps.get("app1"));
        List<String> failures = new ArrayList<>();
        OfferSdk.getInstance().offerWallListener = failures::add;
        OfferWallConfig.getInstance().configInit("app1", "other", "u1");
        // A wrong secret is rejected by the server, and the reason text reaches the listener.
        OfferSdk.getInstance().initSdks(host);
        await(() -> failures.size() == 1);
        assertEquals("Invalid secret key for app app1", failures.get(0));
        OfferWallConfig.getInstance().configInit(null, null, null);
        OfferSdk.getInstance().initSdks(host);
        // Read without awaiting, so with a null config the failure is delivered inside initSdks
        // before any request is made.
        assertEquals("OfferWall SDK not initialized", failures.get(1));
        OfferWallConfig.getInstance().configInit("", "secret1", "u1");
        OfferSdk.getInstance().initSdks(host);
        // An empty app id fails the same way, with a message naming the missing app id.
        assertTrue(failures.get(2).startsWith("RewardHub SDK - App id wasn't set."));
    }

    @Test
    public void offerWallShowsTheOffers() throws Exception {
        ListView list = awaitRows(openWall(), 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Puzzle Quest", text(row, R.id.name));
        assertEquals("Install and reach level 5", text(row, R.id.description));
        assertEquals("100", text(row, R.id.amount));
        assertEquals("Coins", text(row, R.id.currency_name));
    }

    @Test
    public void clickHistoryOffersTheMissingLinkForAnOldClick() throws Exception {
        // The old click is backdated two hours, inside the 30 minute to 14 day window. The new
        // click is left without a backdate, so its button is expected to stay hidden.
        OfferwallRoutes.Click old = new OfferwallRoutes.Click(routes.offers.get(7L), "t-old");
        old.time = new Date(System.currentTimeMillis() - 2 * 3600_000L);
        routes.user("u1").clicks.add(old);
        routes.user("u1").clicks.add(new OfferwallRoutes.Click(routes.offers.get(9L), "t-new"));
        OfferToroWallActivity wall = openWall();
        wall.findViewById(R.id.ot_tab_history).performClick();
        ListView list = awaitRows(wall, 2);
        View oldRow = list.getAdapter().getView(0, null, list);
        assertEquals("Puzzle Quest", text(oldRow, R.id.offer_name));
        assertEquals("100 Coins", text(oldRow, R.id.amount));
        assertEquals(View.VISIBLE, oldRow.findViewById(R.id.missing_btn).getVisibility());
        assertEquals("Missing Coins?", text(oldRow, R.id.missing_btn));
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.missing_btn).getVisibility());
        oldRow.findViewById(R.id.missing_btn).performClick();
        // The form start is read from the application's record of started activities, and it must
        // carry the click's sec_token.
        Intent form = shadowOf(wall.getApplication()).getNextStartedActivity();
        assertEquals(MissingActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("t-old", form.getStringExtra("sec_token"));
    }

    @Test
    public void missingOfferReportIsSentWithItsPhoto() throws Exception {
        OfferwallRoutes.Click click = new OfferwallRoutes.Click(routes.offers.get(7L), "t1");
        routes.user("u1").clicks.add(click);
        MissingActivity.start(host, "Coins", 7, "Puzzle Quest", "t1");
        MissingActivity form = next(host, MissingActivity.class);
        ((EditText) form.findViewById(R.id.ot_missing_email)).setText("me@mail.example");
        ((EditText) form.findViewById(R.id.ot_missing_description)).setText("Reached level 5, no coins");
        // A real 60 x 40 JPEG file, so the form has an image it can read and upload.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.ot_missing_attach).performClick();
        // Attaching starts a picker for a result, and the file Uri is fed back as that picker's OK
        // result.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.ot_missing_send).performClick();
        await(() -> text(form.getWindow().getDecorView(), R.id.ot_message).startsWith("Thank you"));
        Map<String, String> report = routes.reports.get(0);
        assertEquals("me@mail.example", report.get("email"));
        assertEquals("7", report.get("offer_id"));
        // The server counts one uploaded photo, and the reported click moves to "under review".
        assertEquals("1", report.get("photo_files[]#files"));
        assertEquals("under review", click.status);
    }

    @Test
    public void creditsPollFetchesTheNewCredits() throws Exception {
        // Requesting the conversion URL directly credits offer 9 to u1 as a new amount of 250
        // before any poll runs.
        new URL(server.origin() + "/api/conversion?offer_id=9&USER_ID=u1").openStream().close();
        OfferwallRoutes.User user = routes.user("u1");
        assertEquals(250, user.newAmount, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // After three minutes of looper time, two usertotals requests in all are expected. By then
        // the 250 has moved into total and newAmount is back to 0.
        await(() -> routes.count("/api/usertotals") == 2 && user.newAmount == 0);
        assertEquals(250, user.total, 0);
    }

    @Test
    public void rewardedVideoCountIsPolledAgain() throws Exception {
        await(() -> routes.count("/api/offers_count") == 1);
        // the next poll is posted when the count arrives, 3 min ahead
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            return routes.count("/api/offers_count") == 2;
        });
    }

    @Test
    public void surveysWallListsTheSurveys() throws Exception {
        OfferToroWallActivity wall = openWall();
        wall.findViewById(R.id.ot_tab_surveys).performClick();
        // The surveys tab starts SurveyWallActivity from the wall rather than switching a list in
        // place.
        ListView list = awaitRows(next(wall, SurveyWallActivity.class), 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lifestyle survey", text(row, R.id.name));
        assertEquals("50", text(row, R.id.amount));
        assertEquals("Coins", text(row, R.id.currency_name));
    }

    /**
     * Returns the controller, not just the activity, so a caller can drive pause and resume. The
     * survey row at position is clicked once the three rows have loaded.
     */
    ActivityController<SurveyWallActivity> openSurvey(int position) throws InterruptedException {
        SurveyWallActivity.start(host, null);
        ActivityController<SurveyWallActivity> surveys = Robolectric.buildActivity(SurveyWallActivity.class, awaitStarted(host)).setup();
        ListView list = awaitRows(surveys.get(), 3);
        list.getAdapter().getView(position, null, list).performClick();
        return surveys;
    }

    @Test
    public void surveyIsAnsweredToTheEndThroughItsIntro() throws Exception {
        // The first question is numeric, and "30" is entered as its answer.
        QuestionsActivity page = next(openSurvey(0).get(), QuestionsActivity.class);
        ((EditText) page.findViewById(R.id.input_answer_edit)).setText("30");
        page.findViewById(R.id.ot_question_next).performClick();
        assertEquals("Do you own a car?", text(page.getWindow().getDecorView(), R.id.switch_question_txt));
        // Answering the switch question ends this page and opens an intro before the next set.
        page.findViewById(R.id.ot_question_next).performClick();

        NotificationActivity intro = next(page, NotificationActivity.class);
        assertEquals("You qualify", text(intro.getWindow().getDecorView(), R.id.ot_intro_title));
        intro.findViewById(R.id.ot_intro_start).performClick();

        page = next(intro, QuestionsActivity.class);
        LinearLayout boxes = page.findViewById(R.id.checkbox_layout);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        page.findViewById(R.id.ot_question_next).performClick();
        ((EditText) page.findViewById(R.id.input_answer_edit)).setText("A small red one");
        page.findViewById(R.id.ot_question_next).performClick();

        // Back on the wall, the finished survey is gone, leaving 2 rows. The user has been
        // credited 50, and the question page has finished.
        awaitRows(next(page, SurveyWallActivity.class), 2);
        assertEquals(50, routes.user("u1").total, 0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void answersLeadingToTheBrowserCloseTheProgress() throws Exception {
        // A redirect_url in the answers reply sends the user to that address.
        server.route("/surveys_api/v1/set_answers", r -> StubServer.Response.json("{\"redirect_url\":\"https://partner-surveys.example/s/9\"}"));
        WallLauncher.getInstance().sendAnswers(host, true, "101");
        assertEquals("https://partner-surveys.example/s/9", awaitStarted(host).getDataString());
        // The progress dialog shown while sending must be dismissed once the browser starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void questionFragmentsMadeBeforeTheirViewsKeepTheirOwnQuestion() {
        List<QuestionFragment> fragments = new ArrayList<>();
        for (String id : new String[]{"q1", "q2"}) {
            // The same SurveyQuestion object feeds all three fragment kinds, and its type is set
            // after construction.
            SurveyQuestion question = new SurveyQuestion(id, "Question " + id, 4);
            question.type = QuestionType.SINGLE_PUNCH;
            fragments.add(SwitchFragment.newInstance(question));
            fragments.add(MultiSelectFragment.newInstance(question));
            fragments.add(TextQuestionFragment.newInstance(question, false));
        }
        for (int i = 0; i < 6; i++) {
            host.getFragmentManager().beginTransaction().add(android.R.id.content, fragments.get(i)).commitNow();
            // Fragments are attached only now, after every instance exists. The first three must
            // still answer for q1 and the last three for q2.
            assertEquals(i < 3 ? "q1" : "q2", fragments.get(i).getAnswer().questionId);
        }
    }

    @Test
    public void partnerSurveyOpensInTheBrowserAndTheWallReloadsOnReturn() throws Exception {
        ActivityController<SurveyWallActivity> controller = openSurvey(2);
        SurveyWallActivity surveys = controller.get();
        Intent browser = awaitStarted(surveys);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The partner survey at position 2 opens in the browser with uid=u1 added to its address.
        assertEquals("https://partner-surveys.example/s/103?uid=u1", browser.getDataString());
        assertTrue(surveys.leftForBrowser);
        int lists = routes.count("/surveys_api/v1/get_surveys");
        // Pause and resume after leaving for the browser must fetch the survey list exactly once
        // more.
        controller.pause().resume();
        await(() -> routes.count("/surveys_api/v1/get_surveys") == lists + 1);
    }

    @Test
    public void wallLogsItsImpressionAndTheOfferClick() throws Exception {
        OfferToroWallActivity wall = openWall();
        ListView list = awaitRows(wall, 3);
        // Opening the wall logs one impression carrying the user id.
        await(() -> routes.impressions.size() == 1);
        assertEquals("u1", routes.impressions.get(0).get("USER_ID"));
        list.getAdapter().getView(0, null, list).performClick();
        await(() -> routes.events.size() == 1);
        assertEquals("click", routes.events.get(0).get("event_name"));
        assertEquals("7", routes.events.get(0).get("offer_id"));
        // Clicking the first offer logs a click event for offer 7 and records a clicked status for
        // u1. The browser is then opened at that offer's conversion URL.
        assertEquals("clicked", routes.user("u1").clicks.get(0).status);
        assertEquals(server.origin() + "/api/conversion?offer_id=7&USER_ID=u1", awaitStarted(wall).getDataString());
    }

    @Test
    public void unreadableReplyIsLoggedToTheServer() throws Exception {
        // A non-JSON body on usertotals.
        server.route("/api/usertotals", r -> StubServer.Response.json("<html>busy</html>"));
        WallLauncher.getInstance().fetchUserTotals(WallType.OFFER_WALL);
        await(() -> routes.errorLogs.size() == 1);
        Map<String, String> log = routes.errorLogs.get(0);
        // The log carries the full request URL with its secretkey query, the raw reply and the app
        // id.
        assertTrue(log.get("request").contains("/api/usertotals?secretkey=secret1"));
        assertEquals("<html>busy</html>", log.get("response"));
        assertEquals("app1", log.get("appid"));
    }
}
