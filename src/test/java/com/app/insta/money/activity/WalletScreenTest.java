/*
 * Drives the invite and wallet tabs of the main screen against the stub server. Users are signed
 * up and referred through the same posts the app makes, then the tabs' child fragments are read
 * and clicked as a user would. The invite tab's code, share link and referral history are checked,
 * including the history offline and when the screen opens with no connection. The wallet tab's
 * paged coin history, its withdrawal list and the withdraw screen's balance gate and input checks
 * follow. Each test starts a fresh MainActivity through MainScreenTest, once the server already
 * holds the data it needs.
 */
package com.app.insta.money.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import app.example.EncodedConstants;
import app.example.InviteTabFragment;
import app.example.OfferListFragment;
import app.example.WalletCoinsFragment;
import app.example.ReferralFragment;
import app.example.ReferralHistoryFragment;
import app.example.WalletFragment;
import app.example.WithdrawFragment;


import com.app.money.bhai.earn.cash.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletScreenTest extends ScreensTest {

    /** Refers new users to the given one, 100 coins (and one coin-history row) each. */
    void refer(String id, int friends) throws Exception {
        // Each friend is a new sign-up with its own email, and the second post names the given id
        // as referral_code. With 51 friends the user ends up with 51 × 100 = 5100 coins and 51
        // history rows.
        for (int i = 0; i < friends; i++) {
            String friend = signUp("Friend" + i, "friend" + i + "@example.com", "secret1");
            post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", id);
        }
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> type) throws Exception {
        // Waits until the tab has added both of its children, so the lookup cannot miss one still
        // being attached; each tab used here holds exactly two, one of each requested type.
        waitFor(() -> parent.getChildFragmentManager().getFragments().size() == 2);
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type);
    }

    @Test
    public void inviteTabSharesAShortLinkAndListsReferrals() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        refer(id, 1);
        MainActivity main = MainScreenTest.start(null);
        InviteTabFragment invite = (InviteTabFragment) MainScreenTest.tab(main, 3);
        View referrals = child(invite, ReferralFragment.class).getView();
        assertEquals(id, text(referrals, R.id.invite_user_id));
        // Copying puts the bare user id on the clipboard, the same text the screen shows as the
        // code.
        referrals.findViewById(R.id.img_copy_refferal_code).performClick();
        assertEquals(id, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // Drains the screens started so far, so the next intent read is the share chooser.
        started(main);
        referrals.findViewById(R.id.invite_btn_link).performClick();
        Intent[] chooser = {null};
        // The first short link comes from the server in the background, so the chooser is waited
        // for rather than read at once.
        waitFor(() -> (chooser[0] = next(main)) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Use my code " + id) && text.contains(server.origin() + "/s?1"));
        // The short link is kept, so the next share needs no new one.
        referrals.findViewById(R.id.invite_btn_link).performClick();
        // Read with no wait: with the link kept, the chooser is started during the click itself,
        // and the same /s?1 shows no second link was made.
        share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.origin() + "/s?1"));

        ReferralHistoryFragment history = child(invite, ReferralHistoryFragment.class);
        // The single row is the one friend referred above.
        waitFor(() -> history.adapter.getItemCount() == 1);
        assertEquals("friend0@example.com", history.referralList.get(0).email);

        // Pulled to refresh offline: the list drops the row it no longer holds.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(history.swipeRefresh);
        // One second of main-looper time lets the refresh run before the shown rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, history.recyclerView.getChildCount());
    }

    @Test
    public void listsAskForAConnectionFirst() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        refer(id, 1);
        // The connection is gone before the screen starts, so the first load already meets no
        // network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = MainScreenTest.start(null);
        ReferralHistoryFragment history = child((InviteTabFragment) MainScreenTest.tab(main, 3), ReferralHistoryFragment.class);
        assertEquals("No Internet Connection", alert().getTitleText());
        // The pause and idle give any late load time to fill the list; it stays empty although the
        // server holds one referral.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, history.adapter.getItemCount());
    }

    @Test
    public void walletListsCoinsAndWithdrawalsAndWithdrawsByBothMethods() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        // 51 referrals give 5100 coins; the post below asks a 100-coin paytm payout, leaving 5000,
        // and becomes the withdrawal row shown first. 52 coin-history rows are expected in all.
        refer(id, 51);
        post(EncodedConstants.encodedPart10, "user_id", id, "method", "paytm", "email", "9876543210", "coins", "100");
        MainActivity main = MainScreenTest.start(null);
        WalletFragment wallet = (WalletFragment) MainScreenTest.tab(main, 4);
        WalletCoinsFragment coins = child(wallet, WalletCoinsFragment.class);
        // The first page holds 30 of the 52 rows.
        waitFor(() -> coins.offers.size() == 30);

        // Pages of 30 until an empty one ends the list.
        coins.adapter.loadListener.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitFor(() -> coins.offers.size() == 52);
        assertTrue(coins.hasMore);
        coins.adapter.loadListener.onLoad();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        waitFor(() -> "No more Data Avilable".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(coins.hasMore);
        assertEquals(52, coins.adapter.getItemCount());
        OfferListFragment withdrawals = child(wallet, OfferListFragment.class);
        assertEquals("9876543210", withdrawals.offerList.get(0).email);

        // The withdraw screen: the stored balance gates each amount, then the input is checked.
        wallet.getView().findViewById(R.id.card_with_draw).performClick();
        WithdrawFragment withdraw = (WithdrawFragment) MainScreenTest.top(main);
        withdraw.getView().findViewById(R.id.payout_paypal_10).performClick();
        // Refused before the balance has been stored, so even the 10-coin amount meets the
        // no-coins alert.
        assertEquals("No More Coins!!", alert().getContentText());
        alert().dismiss();
        // Ten seconds of looper time let the balance arrive; 5000 is what the referrals left after
        // the 100-coin payout.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(() -> "5000".equals(main.getSharedPreferences("TotelCoinStore", 0).getString("TotelCoinStore_value", "")));

        withdraw.getView().findViewById(R.id.payout_paypal_5000).performClick();
        Dialog paypal = ShadowDialog.getLatestDialog();
        EditText email = paypal.findViewById(R.id.edt_input_data);
        // An address with no domain gets an error on the field and the dialog stays open.
        email.setText("asha@");
        paypal.findViewById(R.id.btn_ok).performClick();
        assertEquals("Enter Valid Email Address", email.getError().toString());
        email.setText("asha@example.com");
        paypal.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "Congratulation".equals(alert().getTitleText()));
        confirm(alert());

        withdraw.getView().findViewById(R.id.payout_paytm_5000).performClick();
        Dialog paytm = ShadowDialog.getLatestDialog();
        EditText phone = paytm.findViewById(R.id.edt_input_data);
        // Five digits fail the phone check; the ten-digit number passes it.
        phone.setText("98765");
        paytm.findViewById(R.id.btn_ok).performClick();
        assertEquals("Enter Valid Phone Number", phone.getError().toString());
        phone.setText("9876543210");
        paytm.findViewById(R.id.btn_ok).performClick();
        // After 5000 went out by PayPal, the same amount by Paytm meets a shortage alert instead
        // of success.
        waitFor(() -> "You don't have enough coins for this withdrawal".equals(alert().getContentText()));

    }
}
