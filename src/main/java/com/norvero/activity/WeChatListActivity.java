/*
 * Paged list of users in a pull-to-refresh RecyclerView. The rows live in one ArrayList that is
 * handed to WeChatListAdapter, so responses are added to that same list and the adapter is then
 * notified. Request code 0 means refresh from offset 0, and code 1 means load more from the
 * current list size, both in pages of 25. Every response or failure hides the progress bar and
 * ends the pull state, and the first page is reloaded each time the screen resumes.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.norvero.adapter.WeChatListAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.OUserApi;
import com.norvero.util.ToastManager;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;

public class WeChatListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_title;
    private PullLoadMoreRecyclerView recyclerView;
    private ContentLoadingProgressBar progressBar;

    private WeChatListAdapter weChatListAdapter;
    private ArrayList<User> users;
    private OUserApi oUserApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat_list);
        initUI();

        // The bar is looked up after initUI and hidden at once; only onResume shows it.
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progressBar);
        progressBar.hide();

        oUserApi = new OUserApi(new BasicApi.HttpListener<ArrayList<User>>() {
            @Override
            public void onSuccess(int requestCode, Result<ArrayList<User>> result) {
                progressBar.hide();
                switch (requestCode) {
                    case 0:
                        // A refresh empties the list before the new page is appended, so a reload
                        // replaces the rows instead of duplicating them.
                        users.clear();
                        // refresh falls through to append the new page
                    case 1:
                        ArrayList<User> results = result.getResults();
                        users.addAll(results);
                        weChatListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // This is called for every request code, so the pull or load-more indicator always
                // stops.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                progressBar.hide();
                recyclerView.setPullLoadMoreCompleted();
                ToastManager.showToast(getBaseContext(),errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.show();
        request(0);
    }

    private void request(int start){
        if (start == 0){
            // The first argument is the request code the listener switches on, the second is the
            // offset and the third is the page size.
            oUserApi.requestWeChats(0,0,25);
        } else {
            oUserApi.requestWeChats(1,start,25);
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        // The list is given to the adapter below and is afterwards only changed in place, never
        // reassigned.
        users = new ArrayList<>();
        weChatListAdapter = new WeChatListAdapter(this, users);

        tv_back = (TextView) findViewById(R.id.iv_back);
        tv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_titile);
        tv_title.setText(getString(R.string.wechat_title_text));

        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pull_load_more_recycler_view);
        recyclerView.setLinearLayout();
        recyclerView.setAdapter(weChatListAdapter);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setColorSchemeResources(R.color.color_main_text);
        recyclerView.setPushRefreshEnable(true);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                request(0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already held. For example, after one full page
                // of 25, the next request starts at 25 with code 1.
                request(users.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
