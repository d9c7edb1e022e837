/*
 * Serves a fixed array of fragments to a ViewPager through FragmentStatePagerAdapter, so the page
 * count is the array length and page i is element i.
 */
package com.torderix.kr.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class GuideViewPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment[] fragments;


    public GuideViewPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
