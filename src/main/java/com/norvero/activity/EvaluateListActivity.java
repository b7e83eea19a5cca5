/*
 * Shows the evaluations screen: a title, a back button, and a ViewPager whose pages come from
 * EvaluatePagerAdapter, with tabs linked to it. The good and bad counts arrive as long extras
 * "key_good" and "key_bad" and are passed straight to the adapter. No network call is made here.
 */
package com.norvero.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvero.R;
import com.norvero.adapter.EvaluatePagerAdapter;

/**
 * 评论列表
 */
public class EvaluateListActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_back;
    private TextView tv_title;
    private ViewPager viewPager;
    private EvaluatePagerAdapter pagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_evaluatelist);
        initUI();
    }

    private void initUI() {
        tv_back= (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.app_evaluate));
        // A missing extra counts as 0.
        long good=getIntent().getLongExtra("key_good",0);
        long bad=getIntent().getLongExtra("key_bad",0);
        pagerAdapter= new EvaluatePagerAdapter(getBaseContext(),getSupportFragmentManager(),0,good,bad,null);
        viewPager= (ViewPager) findViewById(R.id.evaluate_view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout= (TabLayout) findViewById(R.id.evaluate_tab);
        // Called after setAdapter, so the tabs are built from the adapter's pages and stay in sync
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
