/*
 * Builds a two-tab pager for referrals. Each time the view is created, it refills the fragment
 * list with a new ReferralFragment and ReferralHistoryFragment, wraps the list in
 * InvitePagerAdapter on the child fragment manager, and binds a SlidingTabLayout to the pager with
 * the same titles. Tab order in tabTitles must match the order the fragments are added, because
 * position i of one labels position i of the other.
 */
package app.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.insta.money.TabLayout.SlidingTabLayout;
import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

public final class InviteTabFragment extends Fragment {

    View rootView;
    /**
     * Indexed by page position in getPageTitle, so it must have at least as many entries as
     * fragments or that call throws ArrayIndexOutOfBoundsException.
     */
    private final String [] tabTitles = {"Referrals", "History"};
    private ArrayList<Fragment> fragments = new ArrayList<>();

    InvitePagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;

    public final class InvitePagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        public InvitePagerAdapter(FragmentManager fm, ArrayList<Fragment> frags, String[] titl) {
            super(fm);
            // Stores the caller's list reference, replacing the empty list from the field
            // initializer, so later changes to the outer list show through getItem and getCount.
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
         * The empty body means the pager never detaches or removes a page that scrolls out of
         * range.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public final int getItemPosition(Object p1) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invitetab_pager, container, false);
        View view = rootView;
        // The fragments list outlives the view, and onCreateView runs again when the fragment
        // returns from the back stack; without clear the list would grow to four pages.
        fragments.clear();
        fragments.add(new ReferralFragment());
        fragments.add(new ReferralHistoryFragment());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager_invite);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the activity.
        pagerAdapter = new InvitePagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout_invite);
        tabLayout.setViewPager(viewPager, tabTitles);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {});
        return rootView;
    }
}
