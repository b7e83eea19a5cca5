/*
 * Builds a tabbed ranking screen from a ViewPager fed by RankFragmentPagerAdapter, with a
 * TabLayout bound to it.
 */
package com.norvero.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvero.R;
import com.norvero.adapter.RankFragmentPagerAdapter;

public class RankingFragment extends BaseFragment {
    public RankingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frg_rank, container, false);
        setupViewPager(view);
        return view;
    }

    private void setupViewPager(View view) {
        // The child fragment manager keeps the page fragments nested under this fragment's
        // lifecycle.
        RankFragmentPagerAdapter pagerAdapter = new RankFragmentPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // The first color is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.theme_gray_dark), getResources().getColor(2131427416));
        // Creates one tab per adapter page from its titles and keeps tab and page selection in
        // sync.
        tabLayout.setupWithViewPager(viewPager);
    }

}
