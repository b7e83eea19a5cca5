/*
 * Supplies a ViewPager with two EvaluateFragment pages whose titles carry the good and bad review
 * counts. The pager type picks which pair of fragment types the pages use, and the same user id is
 * forwarded to both pages.
 */
package com.norvero.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norvero.fragment.EvaluateFragment;

public class EvaluatePagerAdapter extends FragmentPagerAdapter {
    private int type;
    private long good;
    private long bad;
    private String userId;

    public EvaluatePagerAdapter(Context context, FragmentManager fm, int type, long good, long bad, String userId) {
        super(fm);
        this.type = type;
        this.good = good;
        this.bad = bad;
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        // Maps the pager type and position to a fragment type: type 0 gives 0 for the first page
        // and 1 for the second, and any other type gives 2 and 3, so type 5 at position 1 yields
        // 3.
        int typeFragment;
        if(type == 0) {
            typeFragment = position == 0 ? 0 : 1;
        } else {
            typeFragment = position == 0 ? 2 : 3;
        }
        return EvaluateFragment.newInstance(typeFragment, userId);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Each title is a fixed label joined with its count, so good = 12 gives "好评 12". Positions
        // other than 0 and 1 get an empty title.
        String title = "";
        if(position == 0) {
            title = "好评 " + good;
        } else if(1 == position) {
            title = "差评 " + bad;
        }
        return title;
    }
}
