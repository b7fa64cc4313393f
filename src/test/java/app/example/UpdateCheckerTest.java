/*
 * Robolectric tests for UpdateChecker that use the server, login, dialog and activity helpers of
 * ScreensTest. The start-up tests launch MainActivity for a logged-in user, set the version the
 * server reports and read the alert dialog. The last-check time stored in the default shared
 * preferences decides whether a start-up check runs again. The last test points UpdateChecker at
 * GitHub and XML sources, then runs UpdateTask directly with a listener.
 */
package app.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.insta.money.activity.MainActivity;
import com.app.insta.money.activity.ScreensTest;
import com.app.money.bhai.earn.cash.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import stubserver.UpdateRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's start-up update check against the stand-in store, and the other sources a caller can choose. */
public class UpdateCheckerTest extends ScreensTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long literal keeps days * DAY_MS in long
     * arithmetic.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** MainActivity, started for the user logged in, runs its start-up check. */
    private static MainActivity start() {
        // Makes Settings.canDrawOverlays report true, so MainActivity starts as if the overlay
        // permission were granted.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stores the last check time as that many days before now; 4 days back is now minus
     * 345,600,000 ms.
     */
    private void lastCheckDaysAgo(int days) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(UpdateChecker.LAST_CHECK_KEY, System.currentTimeMillis() - days * DAY_MS).commit();
    }

    private static String message(AlertDialog dialog) {
        // The dialog's text, read from the platform's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startupCheckShowsTheAppIconAndOpensTheStoreAtMostEveryFourDays() throws Exception {
        logIn("Asha", "asha@example.com");
        // Newer than the installed 2.4.4 only when versions compare by their numbers.
        UpdateRoutes.setVersion(server, "2.10");
        MainActivity main = start();
        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains("2.10"));
        // The dialog's icon was created from the app_icon drawable resource.
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        started(main);
        // Accepting the update opens the store's details page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());

        // Three days after a check nothing is shown; at four days the check runs and shows the
        // dialog again.
        lastCheckDaysAgo(3);
        start();
        assertEquals(0, dialogsShowing());
        lastCheckDaysAgo(4);
        start();
        assertTrue(message(dialog()).contains("2.10"));
    }

    @Test
    public void dontShowAgainStopsStartupChecksButNotAForcedCheck() throws Exception {
        logIn("Asha", "asha@example.com");
        UpdateRoutes.setVersion(server, "3.0");
        MainActivity main = start();
        // The neutral button is "don't show again", so later start-up checks show nothing, even
        // four days on.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        lastCheckDaysAgo(4);
        start();
        assertEquals(0, dialogsShowing());

        // A check that reports "no update" too (the menu's) is forced.
        UpdateChecker forced = new UpdateChecker(main);
        // With showNoUpdateMessage set, start runs despite that choice and still shows the
        // available version.
        forced.showNoUpdateMessage = true;
        forced.start();
        assertTrue(message(dialog()).contains("3.0"));
    }

    @Test
    public void githubAndXmlSourcesReadTheirVersionsAndBadSourcesShowNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateRoutes.setVersion(server, "2.6");
        UpdateChecker github = new UpdateChecker(activity);
        github.showNoUpdateMessage = true;
        // The GitHub source shows the release's tag, "v2.6", and its text, "Release 2.6".
        github.source = UpdateSource.GITHUB;
        github.githubRepo = new GithubRepo(UpdateRoutes.REPO_USER, UpdateRoutes.REPO_NAME);
        github.start();
        AlertDialog dialog = dialog();
        assertTrue(message(dialog).contains("v2.6"));
        assertTrue(message(dialog).contains("Release 2.6"));
        dialog.dismiss();

        UpdateChecker xml = new UpdateChecker(activity);
        xml.showNoUpdateMessage = true;
        xml.source = UpdateSource.XML;
        // The XML source reads the feed at this URL and shows a dialog as well.
        xml.xmlUrl = server.origin() + UpdateRoutes.FEED_PATH;
        xml.start();
        dialog().dismiss();

        // A missing feed and an empty repository name each end without a dialog.
        xml.xmlUrl = server.origin() + "/no-such-feed.xml";
        xml.start();
        github.githubRepo = new GithubRepo("", "");
        github.start();
        assertEquals(0, dialogsShowing());

        // A feed that can't be read is reported on the main thread, where a listener may show it.
        final Thread[] reportedOn = {null};
        // UpdateTask is run directly, with a listener that records the thread onError runs on.
        new UpdateChecker.UpdateTask(activity, true, UpdateSource.XML, null, xml.xmlUrl, new UpdateCallbacks.Listener() {
            public void onSuccess(UpdateInfo info) {
            }

            public void onError(UpdateError error) {
                reportedOn[0] = Thread.currentThread();
            }
        }).execute();
        waitFor(() -> reportedOn[0] != null);
        // The error is delivered on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), reportedOn[0]);
    }
}
