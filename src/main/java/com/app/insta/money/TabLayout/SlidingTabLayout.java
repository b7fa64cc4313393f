package com.app.insta.money.TabLayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import app.example.OnTabSelectListener;

/**
 * Tab strip over a ViewPager, one tab per given title; tapping a tab shows its page and swiping
 * the pager selects its tab.
 */
public class SlidingTabLayout extends TabLayout {
    OnTabSelectListener tabSelectListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length && i < getTabCount(); i++) {
            getTabAt(i).setText(titles[i]);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }
}
