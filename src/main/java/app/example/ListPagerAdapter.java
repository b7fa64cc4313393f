/*
 * Pager adapter over a caller-supplied list of fragments. The page count is the list size and each
 * page is the fragment at that index, so the list must hold exactly one fragment per page.
 */
package app.example;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class ListPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;

    /**
     * @param fragments pass as list of fragment objects to this adapter
     */
    public ListPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
