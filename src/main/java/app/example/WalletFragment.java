/*
 * Runs the wallet screen: it shows the coin total from AppUtils, a banner ad, a pro card, a
 * withdraw card and a two-tab pager built the same way as InviteTabFragment's. The pro card is
 * hidden when AppPrefs "isActive" is "true". Tapping it asks for confirmation and then posts the
 * user id through an ApiRequest given this fragment. The withdraw card adds WithdrawFragment on
 * the back stack. onResume redraws the coin total so that changes made on other screens show when
 * the user returns.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.insta.money.TabLayout.SlidingTabLayout;
import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public final class WalletFragment extends Fragment {

    public Context context;
    View rootView;
    /**
     * Labels pages by position, so the order must match the fragments added in onCreateView: coins
     * first, then OfferListFragment.
     */
    private final String[] tabTitles = {"Coins", "Withdraw history"};
    private ArrayList<Fragment> fragments = new ArrayList<>();
    WalletPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    TextView coinsText;
    CardView withdrawCard, proCard;

    public final class WalletPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public WalletPagerAdapter(FragmentManager fm, ArrayList<Fragment> frags, String[] titl) {
            super(fm);
            // Keeps the outer list reference, so the adapter reads the same list that onCreateView
            // clears and refills.
            this.fragments = frags;
            this.titles = titl;
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * With the empty body, pages that scroll out of range are never detached or removed.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public final int getItemPosition(Object p1) {
            return POSITION_NONE;
        }
    }

    /**
     * Reads proCard, so it only works after onCreateView has set that field. The check is an exact
     * string match: "true" hides the card, while "TRUE" or any other value shows it.
     */
    public final void refreshProCard() {
        if (AppPrefs.getString2(getActivity(), "isActive").equals("true")) {
            proCard.setVisibility(View.GONE);
        } else {
            proCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_tab_new, container, false);
        this.context = getActivity();
        AdView mAdView = rootView.findViewById(R.id.adview_banner);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        View view = rootView;
        String userId = getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE).getString("UserId", "");
        // Declared final so the confirm listener can capture it; the same params object is sent on
        // every confirmation.
        final RequestParams params = new RequestParams();
        params.put("user_id", userId);
        coinsText = view.findViewById(R.id.total_coin_wallate_tab);
        proCard = view.findViewById(R.id.card_pro);

        refreshProCard();
        proCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Confirm dismisses the dialog and then posts the request; cancel only dismisses
                // it, so nothing is sent.
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setConfirmText("Yes").setCancelText("No").setTitleText("").setContentText("It will charge you 834 Coins, Are you sure to active ?").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public final void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Uses the context field captured at view creation rather than calling
                        // getActivity inside the listener.
                        new ApiRequest(18, WalletFragment.this, true).postRequest(context, EncodedConstants.encodedPart17, params);
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public final void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
            }
        });
        // Concatenating with an empty string turns the total into text, whatever type
        // getTotalCoins returns.
        coinsText.setText("" + AppUtils.getTotalCoins(getActivity()));

        // The list outlives the view, so it is cleared before the two pages are added again;
        // otherwise a recreated view would show four tabs.
        fragments.clear();
        fragments.add(new WalletCoinsFragment());
        fragments.add(new OfferListFragment());


        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager_invite);
        pagerAdapter = new WalletPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout_invite);
        tabLayout.setViewPager(viewPager, tabTitles);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
        });
        withdrawCard = (CardView) view.findViewById(R.id.card_with_draw);
        withdrawCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Fragment fragment = new WithdrawFragment();
                FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add, rather than replace, keeps the wallet view under the withdraw screen. The
                // tag is the class name, so the fragment can be found with findFragmentByTag.
                beginTransaction.add(R.id.main_frame_container, fragment, fragment.getClass().getName());
                // With a back-stack entry, the back button or popBackStack removes
                // WithdrawFragment and shows the wallet again.
                beginTransaction.addToBackStack(null);
                beginTransaction.commit();
            }
        });
        return rootView;
    }

    @Override
    public final void onResume() {
        // Any exception while reading or showing the total is printed and swallowed, so
        // super.onResume still runs.
        try {
            coinsText.setText("" + AppUtils.getTotalCoins(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }
}
