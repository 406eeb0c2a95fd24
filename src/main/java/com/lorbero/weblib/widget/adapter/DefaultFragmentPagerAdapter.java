/*
 * Serves a fixed list of Fragments to a ViewPager: page i is list element i, and the page count is
 * the list size.
 */
package com.lorbero.weblib.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器：按列表顺序显示给定的 Fragment
 */
public class DefaultFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    /**
     * The list is stored, not copied, so edits through the caller's reference change what the
     * pager sees.
     */
    public DefaultFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
