/*
 * Hosts three tab fragments in one container and switches between them when a tab is tapped or
 * when the window becomes visible. onCreate binds the tab views and builds the fragments, but no
 * fragment is attached until changeTab first shows it; that adds it to the content container, and
 * later switches only show or hide it. curTab holds the selected index (0, 1 or 2) and is shared
 * by the click handler and the visibility callback. The third tab is reachable only with a login.
 */
package com.norvero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;

import com.norvero.IMService;
import com.norvero.R;
import com.norvero.Log.CTLog;
import com.norvero.api.UserApi;
import com.norvero.fragment.BaseFragment;
import com.norvero.fragment.MineFragment;
import com.norvero.fragment.RankingFragment;
import com.norvero.fragment.YoukongFragment;
import com.norvero.view.font.CheckedTextView;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements OnClickListener{
    CheckedTextView tabYoukong;
    CheckedTextView tabRanking;
    CheckedTextView tabMine;
    FragmentManager fragmentManager;
    BaseFragment youkongFragment;
    BaseFragment rankingFragment;
    BaseFragment mineFragment;
    /**
     * Index of the selected tab: 0, 1 or 2. It starts at 0, so the first tab is shown when no
     * intent extra overrides it.
     */
    int curTab;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initLayout();
        fragmentManager = getSupportFragmentManager();
        initFragment();
        // The service is started on the application context, and only when a login is already
        // recorded at creation time.
        if(UserApi.isLogin()){
        	getApplicationContext().startService(new Intent(getApplicationContext(), IMService.class));
        }
    }
    
    /**
     * The fragments are only constructed here; showFragment attaches each one to the container on
     * its first display.
     */
    private void initFragment(){
    	youkongFragment = new YoukongFragment();
    	rankingFragment = new RankingFragment();
    	mineFragment = new MineFragment();
    }
    
    @Override
    protected void onWindowVisible() {
    	super.onWindowVisible();
    	// The intent extra wins when present; otherwise the last selected tab is kept, so becoming
    	// visible again re-applies the current selection.
    	curTab = getIntent().getIntExtra("key_push", curTab);
    	CTLog.debug("tab : " + curTab);
    	changeTab(curTab);
    }

    private void initLayout() {
        tabYoukong = (CheckedTextView) findViewById(R.id.tab_youkong);
        tabRanking = (CheckedTextView) findViewById(R.id.tab_ranking);
        tabMine = (CheckedTextView) findViewById(R.id.tab_mine);
        tabYoukong.setOnClickListener(this);
        tabRanking.setOnClickListener(this);
        tabMine.setOnClickListener(this);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_youkong:
			curTab = 0;
			changeTab(curTab);
			break;
		case R.id.tab_ranking:
			curTab = 1;
			changeTab(curTab);
			break;
		case R.id.tab_mine:
			// Without a login the registration screen opens instead, and curTab stays unchanged.
			if(UserApi.isLogin()){
				curTab = 2;
				changeTab(curTab);
			}else{
				startActivity(new Intent(mContext, RegActivity.class));
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * An id outside 0 to 2 unchecks all three tabs and leaves every fragment as it is.
     */
    private void changeTab(int tabId){
    	tabYoukong.setChecked(tabId == 0);
    	tabRanking.setChecked(tabId == 1);
    	tabMine.setChecked(tabId == 2);
    	
    	if(tabId == 0){
	    	showFragment(youkongFragment);
	    	hideFragment(rankingFragment);
	    	hideFragment(mineFragment);
    	}else if(tabId == 1){
    		showFragment(rankingFragment);
	    	hideFragment(youkongFragment);
	    	hideFragment(mineFragment);
    	}else if(tabId == 2){
	    	showFragment(mineFragment);
	    	hideFragment(rankingFragment);
	    	hideFragment(youkongFragment);
    	}
    }
    
    private void showFragment(Fragment fragment){
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The first display adds the fragment into fl_content; after that it is only shown, so its
		// state survives tab switches.
		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			fragmentTransaction.add(R.id.fl_content, fragment);
		}
		// Allowing state loss avoids an exception when a switch is committed after the activity
		// state was saved, though that change may then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		((BaseFragment)fragment).show();
    }
    
    private void hideFragment(Fragment fragment){
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// A fragment that was never added has nothing to hide, so an empty transaction is
		// committed.
		if (fragment.isAdded()) {
			fragmentTransaction.hide(fragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
    }
}
