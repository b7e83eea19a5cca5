/*
 * Gives a ViewPager two ranking pages. Position 0 is a RankWeekFragment titled "周" and position 1
 * is a RankMouthFragment titled "月", and each fragment is created with its position.
 */
package com.norvero.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvero.fragment.RankMouthFragment;
import com.norvero.fragment.RankWeekFragment;

public class RankFragmentPagerAdapter extends FragmentPagerAdapter {

    public RankFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, while getCount keeps the pager to positions 0
        // and 1.
        return position == 0 ? RankWeekFragment.newInstance(position) : (1 == position) ? RankMouthFragment.newInstance(position) : null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "周" : position == 1 ? "月" : super.getPageTitle(position);
    }
}
