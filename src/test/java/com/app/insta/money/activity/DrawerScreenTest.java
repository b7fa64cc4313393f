/*
 * Exercises MainActivity's navigation drawer: profile editing and its two paged history lists, the
 * rows that switch tabs or open pages, links and update checks, the change-password form and
 * log-out. drawerItem lays the drawer list out by hand so its row views exist, clicks one and
 * drains the main looper; fragments opened that way are read with MainScreenTest.top and closed
 * with back. Some server routes are overridden through the inherited answer helper, whose returned
 * list records each value asked for, so a test can count the pages a list requested.
 */
package com.app.insta.money.activity;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import app.example.AppPrefs;
import app.example.CoinListFragment;
import app.example.EditPasswordFragment;
import app.example.EncodedConstants;
import app.example.InfoFragment;
import app.example.ProfileFragment;
import app.example.WithdrawHistoryFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.UpdateRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerScreenTest extends ScreensTest {

    /**
     * A RecyclerView creates row views only after measure and layout, which nothing does here, so
     * the list is sized by hand; 3000 pixels of height leaves room for every row up to position 8.
     */
    static void drawerItem(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Position 0 is the header row, clicked through its own view; the other rows share one
        // item view id.
        row.findViewById(position == 0 ? R.id.rel_header_drawer : R.id.rel_drawer_item).performClick();
        // Runs the work the click posted, such as fragment transactions and pager switches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A reply with status "0", used to make every page after the first fail.
     */
    static final String FAILED = "{\"status\":\"0\",\"msg\":\"Unknown user\"}";

    /** Once the list's next page has failed, binds its last row three times, as layout passes do; the pages asked for. */
    static java.util.List<String> lastRowBound(ListView list, java.util.List<String> pages) throws Exception {
        // Waits for page 0 and the first request for the next page, then sleeps and idles so that
        // failed reply is handled before the rows are bound.
        waitFor(() -> pages.size() >= 2);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Three binds of the last row stand for repeated layout passes; the sleep and idle after
        // them let any retry land before the list is returned.
        for (int i = 0; i < 3; i++) list.getAdapter().getView(list.getCount() - 1, null, list);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        return pages;
    }

    static void back(MainActivity main) {
        // Pops the top fragment at once, so the next drawer row or button acts on the screen
        // beneath.
        main.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void profileEditAndItsHistories() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        // A second account whose email the profile edit then tries to take.
        signUp("Ravi", "ravi@example.com", "secret1");
        // Two posts set up server-side records for this user before the screen opens.
        post(EncodedConstants.encodedPart8, "user_id", id);
        post(EncodedConstants.encodedPart10, "user_id", id, "method", "paypal", "email", "asha@example.com", "coins", "10");
        MainActivity main = MainScreenTest.start(null);
        // The stored balance is set locally and the drawer adapter refreshed so the header row
        // shows it.
        main.getSharedPreferences("TotelCoinStore", 0).edit().putString("TotelCoinStore_value", "10").commit();
        main.drawerAdapter.notifyDataSetChanged();
        drawerItem(main, 0);
        assertEquals("10", text(((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0), R.id.toolbar_totel_coin_show_text_view));
        ProfileFragment profile = (ProfileFragment) MainScreenTest.top(main);
        View view = profile.getView();
        assertEquals("asha@example.com", text(view, R.id.edt_profile_email));
        ((EditText) view.findViewById(R.id.edt_profile_email)).setText("ravi@example.com");
        // Saving an email another account uses brings an error dialog, which is confirmed before
        // the next try.
        view.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("This email is already used by another account", alert().getContentText());
        confirm(alert());
        ((EditText) view.findViewById(R.id.edt_profile_name)).setText("Asha K");
        ((EditText) view.findViewById(R.id.edt_profile_email)).setText("asha.k@example.com");
        // A valid edit updates the stored email, and the server then accepts a log-in with the new
        // address.
        view.findViewById(R.id.btn_save_profile).performClick();
        waitFor(() -> "Profile Updated".equals(alert().getTitleText()));
        assertEquals("asha.k@example.com", main.getSharedPreferences("UserDetailes", 0).getString("Email", ""));
        assertTrue(post(EncodedConstants.encodedPart1, "email", "asha.k@example.com", "password", "secret1", "device_token", "x").contains("\"status\":\"1\""));

        // Page 0 as the server holds it, and every later page failing.
        String coins0 = post(EncodedConstants.encodedPart3, "user_id", id, "page", "0"), withdrawals0 = post(EncodedConstants.encodedPart5, "user_id", id, "page", "0");
        // Page "0" gets the real reply and every other page gets FAILED; the returned list records
        // each page asked for.
        java.util.List<String> coinPages = answer(EncodedConstants.encodedPart3, "page", p -> p.equals("0") ? coins0 : FAILED);
        java.util.List<String> withdrawalPages = answer(EncodedConstants.encodedPart5, "page", p -> p.equals("0") ? withdrawals0 : FAILED);
        view.findViewById(R.id.btn_coin_history).performClick();
        CoinListFragment coins = (CoinListFragment) MainScreenTest.top(main);
        ListView coinList = coins.getView().findViewById(R.id.all_coin_list_fragment_list);
        // The coin history shows two rows once page 0 has loaded.
        waitFor(() -> coinList.getAdapter() != null && coinList.getAdapter().getCount() == 2);
        // Page 0, one failed page 1, then a single retry of page 1 however many times the last row
        // is bound.
        assertEquals(java.util.List.of("0", "1", "1"), lastRowBound(coinList, coinPages));
        back(main);
        view.findViewById(R.id.btn_withdraw_history).performClick();
        WithdrawHistoryFragment withdrawals = (WithdrawHistoryFragment) MainScreenTest.top(main);
        ListView withdrawList = withdrawals.getView().findViewById(R.id.all_coin_list_fragment_list);
        waitFor(() -> withdrawList.getAdapter() != null && withdrawList.getAdapter().getCount() == 1);
        // A failed page is asked for again, once however often the last row is bound.
        assertEquals(java.util.List.of("0", "1", "1"), lastRowBound(withdrawList, withdrawalPages));
        // A refresh that fails stops the spinner and says the list is empty.
        answer(EncodedConstants.encodedPart5, "page", p -> FAILED);
        // Pulling the refresh layout reloads from page 0, which now fails too.
        android.support.v4.widget.SwipeRefreshLayout swipe = withdrawals.getView().findViewById(R.id.swip_coin_list_id);
        pull(swipe);
        waitFor(() -> withdrawals.getView().findViewById(R.id.no_more_data_tv).isShown());
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        logIn("Asha", "asha@example.com");
        MainActivity main = MainScreenTest.start(null);
        // Row 2 switches the pager to page 3, and row 1 back to page 0.
        drawerItem(main, 2);
        assertEquals(3, main.viewPager.getCurrentItem());
        drawerItem(main, 1);
        assertEquals(0, main.viewPager.getCurrentItem());
        started(main);
        drawerItem(main, 3);
        // The rate row opens the store listing for this package as a view intent.
        Intent rate = next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.app.money.bhai.earn.cash", rate.getDataString());

        // Rows 4 and 5 open a web-view fragment loading a page from the assets; back closes each
        // before the next row.
        drawerItem(main, 4);
        WebView help = MainScreenTest.top(main).getView().findViewById(R.id.webView_how_it_work);
        assertEquals("file:///android_asset/other_problems.html", shadowOf(help).getLastLoadedUrl());
        back(main);
        drawerItem(main, 5);
        WebView terms = MainScreenTest.top(main).getView().findViewById(R.id.webView_how_it_work);
        assertEquals("file:///android_asset/terms.html", shadowOf(terms).getLastLoadedUrl());
        back(main);

        // The info icon opens InfoFragment with the page named by info_url.
        main.findViewById(R.id.tv_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment info = MainScreenTest.top(main);
        assertTrue(info instanceof InfoFragment);
        String page = shadowOf((WebView) info.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(main.getString(R.string.info_url), page);
        // Opening the asset throws if the page is not in the assets, so the link is checked to
        // resolve.
        main.getAssets().open(page.substring("file:///android_asset/".length())).close();
        info.getView().findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 7 checks for an update; with none on the server a plain dialog says so.
        drawerItem(main, 7);
        assertEquals("No Update Available", shadowOf(dialog()).getMessage().toString());
        dialog().dismiss();
        // With an update out and a day since the last check, Check Update shows one dialog.
        UpdateRoutes.setVersion(server, "2.5");
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("prefAppUpdaterLastCheck", System.currentTimeMillis() - 24L * 60 * 60 * 1000).commit();
        drawerItem(main, 7);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("2.5"));
        // Exactly one dialog is showing, not a second on top of the first.
        assertEquals(1, dialogsShowing());
    }

    @Test
    public void changePasswordChecksTheFormAndTheCurrentPassword() throws Exception {
        logIn("Asha", "asha@example.com");
        MainActivity main = MainScreenTest.start(null);
        // Row 6 opens the change-password form.
        drawerItem(main, 6);
        EditPasswordFragment form = (EditPasswordFragment) MainScreenTest.top(main);
        View view = form.getView();
        EditText current = view.findViewById(R.id.edt_current_password), fresh = view.findViewById(R.id.edt_new_password),
                retype = view.findViewById(R.id.edt_retype_password);
        View save = view.findViewById(R.id.txt_save_profile);
        // Each save stops at the first empty field and sets that field's error: current, then new,
        // then retype.
        save.performClick();
        assertEquals("Please Enter Your Current Password", current.getError().toString());
        current.setText("wrong");
        save.performClick();
        assertEquals("Please Enter Your New Password", fresh.getError().toString());
        fresh.setText("secret2");
        save.performClick();
        assertEquals("Please Re-Type Your New Password", retype.getError().toString());
        retype.setText("secret3");
        save.performClick();
        // A mismatched retype gives a toast, not a field error.
        assertEquals("new password and re-type password doesn't match", ShadowToast.getTextOfLatestToast());
        retype.setText("secret2");
        save.performClick();
        // A wrong current password is caught only from the server's reply, shown in a dialog.
        assertEquals("Your current password is wrong", alert().getContentText());
        confirm(alert());
        current.setText("secret1");
        save.performClick();
        waitFor(() -> alert().getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        confirm(alert());
        // After the change the server accepts a log-in with the new password.
        assertTrue(post(EncodedConstants.encodedPart1, "email", "asha@example.com", "password", "secret2", "device_token", "x").contains("\"status\":\"1\""));
    }

    @Test
    public void logOutClearsTheUserAndReturnsToLogIn() throws Exception {
        logIn("Asha", "asha@example.com");
        // Three app prefs are set so the log-out can be seen to clear them.
        AppPrefs.putString(context, "ad", "1");
        AppPrefs.putString(context, "isActive", "true");
        AppPrefs.putString(context, "shortenUrl", "http://short/1");
        MainActivity main = MainScreenTest.start(null);
        started(main);
        // Row 8 logs out: the activity finishes, the log-in screen starts, and the user id, these
        // prefs and the stored balance are all emptied.
        drawerItem(main, 8);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", main.getSharedPreferences("UserDetailes", 0).getString("UserId", ""));
        assertEquals("", AppPrefs.getString2(main, "ad"));
        assertEquals("", AppPrefs.getString2(main, "isActive"));
        assertEquals("", AppPrefs.getString2(main, "shortenUrl"));
        assertEquals("", main.getSharedPreferences("TotelCoinStore", 0).getString("TotelCoinStore_value", ""));
    }
}
