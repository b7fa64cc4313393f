package com.app.insta.money.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.example.AppPrefs;
import app.example.EncodedConstants;
import app.example.InfoFragment;
import app.example.ListPagerAdapter;
import app.example.OfferWallFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.adscendmedia.sdk.AdscendOfferWall;
import com.app.insta.money.lockscreen.service.LockscreenService;
import com.app.insta.money.lockscreen.service.RestartLockReceiver;
import com.app.money.bhai.earn.cash.R;
import com.cpalead.sdk.CpaleadLocker;
import com.google.android.gms.ads.InterstitialAd;
import com.nativex.monetization.NativeXSession;
import com.offertoro.sdk.ui.activity.OfferToroWallActivity;
import com.persona.sdk.PersonaOffers;
import com.superrewards.sdk.SuperRewardsWall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ScreensTest {

    /**
     * Sets overlays as allowed before the activity is built, then runs it through setup; a null
     * intent starts it with no deep-link extras.
     */
    static MainActivity start(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Selecting the tab switches the pager; the fragment is then taken from the adapter at the
     * same index.
     */
    static Fragment tab(MainActivity main, int position) {
        main.tabLayout.getTabAt(position).select();
        return ((ListPagerAdapter) main.viewPager.getAdapter()).getItem(position);
    }

    /** The fragment shown over the pager, once it has a view. */
    static Fragment top(MainActivity main) throws Exception {
        // Fragment transactions commit later, so both the fragment and its view are awaited before
        // returning.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame_container);
    }

    /** Closes the interstitial that was shown last, as its user would. */
    static void closeInterstitial(MainActivity main) {
        // Asserts the interstitial's screen was started, then builds and destroys one in its place
        // to stand for the user closing it.
        assertTrue(started(main).contains(InterstitialAd.Screen.class.getName()));
        Robolectric.buildActivity(InterstitialAd.Screen.class).setup().destroy();
    }

    /** Taps the screen where the view sits, as a finger does: whatever lies on top there takes the tap. */
    static void tap(MainActivity main, View view) {
        // The looper is advanced first so pending layout and animation have run and the view sits
        // at its final place.
        View screen = main.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap lands at the view's centre in window coordinates; a 100 by 40 view at (20, 30)
        // is tapped at (70, 50), and whatever view lies on top there receives it.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Robolectric draws no frames itself; one drawn frame lets a started slide (the drawer's) end.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void balancePollMagicBoxAndWatchVideoOnTheHomeTab() throws Exception {
        // Starting the main screen starts the lock-screen service and schedules an alarm whose
        // pending intent targets the restart receiver.
        String id = logIn("Asha", "asha@example.com");
        MainActivity main = start(null);
        assertEquals(LockscreenService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(RestartLockReceiver.class.getName(), shadowOf(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // The coin toolbar switches to pager page 4.
        main.findViewById(R.id.toolbar_totel_coin_show_list).performClick();
        assertEquals(4, main.viewPager.getCurrentItem());
        // A second on the looper lets the first balance poll run; the wait is for a zero balance
        // and a magic box ready to open.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> main.totalCoinText.getText().toString().equals("0") && main.offerwallFragment.magicBoxState == 1);

        OfferWallFragment home = (OfferWallFragment) tab(main, 0);
        assertEquals("Open your magic box now!", text(home.getView(), R.id.txt_magic_box));
        // The first open pays 50 coins; a second open the same day is refused by the server with
        // an error dialog.
        home.getView().findViewById(R.id.card_magic_box).performClick();
        assertEquals("You earned 50 coins from the magic box", alert().getContentText());
        home.getView().findViewById(R.id.card_magic_box).performClick();
        waitFor(() -> alert().getAlerType() == SweetAlertDialog.ERROR_TYPE);
        confirm(alert());

        // The video reward needs the interstitial to be closed before a message and a success
        // dialog appear.
        home.getView().findViewById(R.id.card_watch_video).performClick();
        Fragment video = top(main);
        video.getView().findViewById(R.id.btn_watch_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closeInterstitial(main);
        waitFor(() -> text(video.getView(), R.id.txt_video_message).length() > 0);
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert().getAlerType());

        // Ten seconds on the looper brings the next balance poll, which shows 60 after the magic
        // box's 50 coins and the video reward, and stores the same value.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(() -> main.totalCoinText.getText().toString().equals("60"));
        assertEquals("Come back later for your next magic box", text(home.getView(), R.id.txt_magic_box));
        assertEquals("60", main.getSharedPreferences("TotelCoinStore", 0).getString("TotelCoinStore_value", ""));
    }

    @Test
    public void balancePollsEndWhenTheActivityIsDestroyed() throws Exception {
        logIn("Asha", "asha@example.com");
        ShadowSettings.setCanDrawOverlays(true);
        // Destroyed without finishing, as on rotation.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // The route is answered only after the destroy, so any poll counted here came from the
        // destroyed activity.
        java.util.List<String> polls = answer(EncodedConstants.encodedPart4, "user_id", v -> "{}");
        // Two minutes of looper time would fire any remaining timed polls; the sleep lets a
        // request that did start reach the server before counting.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        Thread.sleep(500);
        assertEquals(0, polls.size());
    }

    @Test
    public void deepLinkTypesOpenTheirWalls() throws Exception {
        logIn("Asha", "asha@example.com");
        // Each deep-link type is paired with the wall class it must start; the type is the
        // assertion message, so a failure names the link.
        String[][] links = {{"offerwall_Adscend", AdscendOfferWall.class.getName()}, {"offerwall_Persona", PersonaOffers.class.getName()},
                {"offerwall_Evlara", OfferToroWallActivity.class.getName()}, {"offerwall_NativX", NativeXSession.class.getName()},
                {"offerwall_SuperRewards", SuperRewardsWall.class.getName()}, {"offerwall_ChampOfferwall", CpaleadLocker.class.getName()}};
        for (String[] link : links) {
            MainActivity main = start(new Intent(context, MainActivity.class).putExtra("type", link[0]).putExtra("url", ""));
            assertTrue(link[0], started(main).contains(link[1]));
        }
    }

    @Test
    public void charityTabAndItsTask() throws Exception {
        String other = signUp("Ravi", "ravi@example.com", "secret1");
        // The other user's post sets up server-side state that the charity list counts as one
        // user.
        post(EncodedConstants.encodedPart11, "user_id", other);
        logIn("Asha", "asha@example.com");
        // An old task date with a stored step lets the test see a new day clear the task steps.
        AppPrefs.putString(context, "taskdate", "2000-01-01");
        AppPrefs.putString(context, "ad", "1");
        MainActivity main = start(null);
        Fragment charity = tab(main, 1);
        // The charity tab shows the info icon and hides the coin toolbar; other tabs do the
        // reverse.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_totel_coin_show_list).getVisibility());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // A real touch is used so that only a view lying on top can take it; the drawer must open,
        // and closes without animation before the next tap.
        tap(main, main.findViewById(R.id.img_drawer));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        drawer.closeDrawer(Gravity.LEFT, false);
        tap(main, main.findViewById(R.id.tv_info));
        assertTrue(top(main) instanceof InfoFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        tab(main, 2);
        assertEquals(View.GONE, main.findViewById(R.id.tv_info).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_totel_coin_show_list).getVisibility());
        tab(main, 1);
        View view = charity.getView();
        // The list loads from the server: one user giving 20 coins.
        waitFor(() -> text(view, R.id.tv_totaluser).equals("1"));
        assertEquals("20", text(view, R.id.tv_per_user));
        assertEquals(1, ((RecyclerView) view.findViewById(R.id.rl_charity_list)).getAdapter().getItemCount());
        // A new task day clears yesterday's task steps.
        assertEquals("", AppPrefs.getString2(context, "ad"));

        view.findViewById(R.id.card_charity_task).performClick();
        CharityTaskActivity task = Robolectric.buildActivity(CharityTaskActivity.class, next(main)).setup().get();
        // Submit stays disabled until all four task steps have been tapped.
        assertTrue(!task.findViewById(R.id.btn_task_submit).isEnabled());
        for (int id : new int[]{R.id.btn_task_ad, R.id.btn_task_video, R.id.btn_task_visit, R.id.btn_task_share}) click(task, id);
        click(task, R.id.btn_task_submit);
        SweetAlertDialog done = alert();
        assertEquals("Task Completed!!", done.getContentText());
        confirm(done);
        assertTrue(task.isFinishing());
        // A second submit from the finished screen is refused by the server with an error dialog.
        click(task, R.id.btn_task_submit);
        waitFor(() -> alert().getAlerType() == SweetAlertDialog.ERROR_TYPE);

        // Back on the tab, the list reloads: two users share 40 coins.
        charity.onResume();
        waitFor(() -> text(view, R.id.tv_totaluser).equals("2"));
        // Two users at 20 coins each make the total of 40; the task card is then marked done and
        // disabled.
        assertEquals("40", text(view, R.id.tv_totalCoins));
        assertEquals("20", text(view, R.id.tv_per_user));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_done).getVisibility());
        assertTrue(!view.findViewById(R.id.card_charity_task).isEnabled());
    }

    @Test
    public void proTabActivatesOnceTheCoinsAreThere() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        MainActivity main = start(null);
        // The wallet tab's pro card and the pro tab's card share one rule: after confirming, the
        // server refuses while the balance is under 834 coins.
        View walletPro = tab(main, 4).getView().findViewById(R.id.card_pro);
        walletPro.performClick();
        confirm(alert());
        waitFor(() -> "You need 834 coins to activate pro".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", AppPrefs.getString2(main, "isActive"));
        Fragment pro = tab(main, 2);
        View card = pro.getView().findViewById(R.id.card_active_pro);
        card.performClick();
        confirm(alert());
        waitFor(() -> "You need 834 coins to activate pro".equals(ShadowToast.getTextOfLatestToast()));
        // Nine friends post this user's id as referral_code; the test relies on this to lift the
        // balance past the 834 coins needed.
        for (int i = 0; i < 9; i++) {
            String friend = signUp("Friend" + i, "friend" + i + "@example.com", "secret1");
            post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", id);
        }
        card.performClick();
        confirm(alert());
        waitFor(() -> "Pro activated".equals(ShadowToast.getTextOfLatestToast()));
        // Once activated, the card hides, the status reads Active with the activate icon, the pref
        // turns true, and the wallet tab's card hides as well.
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("Active", text(pro.getView(), R.id.txt_is_active));
        ImageView icon = pro.getView().findViewById(R.id.iv_is_active);
        assertEquals(R.drawable.activate, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(icon.isShown() && pro.getView().findViewById(R.id.txt_is_active).isShown() && pro.getView().findViewById(R.id.txt_pro_coin).isShown());
        assertEquals("true", AppPrefs.getString2(main, "isActive"));
        tab(main, 4);
        assertEquals(View.GONE, walletPro.getVisibility());
    }
}
