package app.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.UpdateRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.4.4";
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(UpdateUtils.SERVER_KEY, server.origin()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** MainActivity's start-up check. */
    private UpdateChecker startupChecker() {
        UpdateChecker checker = new UpdateChecker(activity);
        checker.source = UpdateSource.GOOGLE_PLAY;
        checker.updateMode = UpdateMode.DIALOG;
        checker.showNoUpdateMessage = false;
        checker.intervalDays = 4;
        checker.dialogIcon = android.R.drawable.ic_dialog_info;
        return checker;
    }

    /** MainActivity's "Check Update" menu check. */
    private UpdateChecker menuChecker() {
        UpdateChecker checker = new UpdateChecker(activity);
        checker.source = UpdateSource.GOOGLE_PLAY;
        checker.showNoUpdateMessage = true;
        checker.noUpdateMessage = "No Update Available";
        checker.intervalDays = 1;
        return checker;
    }

    /** Waits for the check's background fetch, then for the dialog it shows. */
    private AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(activity.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) return dialog;
            Thread.sleep(20);
        }
        return null;
    }

    /** Lets a check that should show nothing finish, then checks that it showed nothing. */
    private void assertNoDialog() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionOnTheStoreShowsTheUpdateDialogThatOpensTheStore() throws Exception {
        UpdateRoutes.setVersion(server, "2.5.0");
        startupChecker().start();
        AlertDialog dialog = awaitDialog();
        assertNotNull(dialog);
        assertTrue(message(dialog).contains("2.5.0"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), opened.getDataString());
    }

    @Test
    public void startupCheckWaitsForItsIntervalAndTheMenuCheckDoesNot() throws Exception {
        UpdateRoutes.setVersion(server, "3.0");
        startupChecker().start();
        awaitDialog().dismiss();

        startupChecker().start();
        assertNoDialog();

        menuChecker().start();
        awaitDialog().dismiss();

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong(UpdateChecker.LAST_CHECK_KEY, System.currentTimeMillis() - 4 * DAY_MS).commit();
        startupChecker().start();
        assertNotNull(awaitDialog());
    }

    @Test
    public void dontShowAgainStopsStartupChecksButNotTheMenuCheck() throws Exception {
        UpdateRoutes.setVersion(server, "3.0");
        startupChecker().start();
        awaitDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(activity.getMainLooper()).idle();

        UpdateChecker startup = startupChecker();
        startup.intervalDays = 0;
        startup.start();
        assertNoDialog();

        menuChecker().start();
        assertTrue(message(awaitDialog()).contains("3.0"));
    }

    @Test
    public void githubAndXmlSourcesReadTheirVersionsAndBadSourcesShowNothing() throws Exception {
        UpdateRoutes.setVersion(server, "2.6");
        UpdateChecker github = menuChecker();
        github.source = UpdateSource.GITHUB;
        github.githubRepo = new GithubRepo(UpdateRoutes.REPO_USER, UpdateRoutes.REPO_NAME);
        github.start();
        AlertDialog dialog = awaitDialog();
        assertTrue(message(dialog).contains("v2.6"));
        assertTrue(message(dialog).contains("Release 2.6"));
        dialog.dismiss();

        UpdateChecker xml = menuChecker();
        xml.source = UpdateSource.XML;
        xml.xmlUrl = server.origin() + UpdateRoutes.FEED_PATH;
        xml.start();
        awaitDialog().dismiss();

        xml.xmlUrl = server.origin() + "/no-such-feed.xml";
        xml.start();
        assertNoDialog();

        github.githubRepo = new GithubRepo("", "");
        github.start();
        assertNoDialog();
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        assertTrue(UpdateUtils.isUpdateAvailable("2.4.4", "2.5"));
        assertTrue(UpdateUtils.isUpdateAvailable("1.9", "1.10"));
        assertTrue(UpdateUtils.isUpdateAvailable("2.4.4", "v2.4.5"));
        assertTrue(UpdateUtils.isUpdateAvailable("", "1.0"));
        assertFalse(UpdateUtils.isUpdateAvailable("2.4.4", "2.4.4"));
        assertFalse(UpdateUtils.isUpdateAvailable("2.0", "2"));
        assertFalse(UpdateUtils.isUpdateAvailable("2.10", "2.9.9"));
    }
}
