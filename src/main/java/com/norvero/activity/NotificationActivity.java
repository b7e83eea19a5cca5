/*
 * Shows a paged list of notices in a pull-to-refresh list. The list is first filled from the cache
 * that NoticeApi reads, then refreshed from the network. setupList builds the shared notices list
 * and hands that same list to the adapter. It wires pull-to-refresh to request(0) and load-more to
 * request(notices.size()). request turns the offset into request code 0 (replace) or 1 (append),
 * and NoticeHttpListener uses that code to decide whether to clear the list before adding the
 * returned page. Load-more stays enabled only while each reply brings a full page of 25.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import com.belvinia.youkong.Notice;
import com.belvinia.youkong.Result;
import com.norvero.adapter.NotificationAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.NoticeApi;
import com.norvero.util.ToastManager;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity {

    private TextView tv_title;
    private ContentLoadingProgressBar progressBar;
    private PullLoadMoreRecyclerView recyclerView;

    private NoticeApi noticeApi;
    /**
     * The adapter is built over this same list. The listener changes it in place and then notifies
     * the adapter, so it must never be swapped for a new list object.
     */
    private List<Notice> notices;
    private NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupTitle();
        setupList();
    }

    private void setupTitle() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.str_notification);

        View back = findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupList() {
        noticeApi = new NoticeApi(new NoticeHttpListener());

        notices = new ArrayList<>();
        // Cached notices show at once while the first network request runs; a null or empty cache
        // leaves the list empty.
        List<Notice> cachedNotices = noticeApi.readCachedNotices();
        if (cachedNotices != null && cachedNotices.size() > 0) {
            notices.addAll(cachedNotices);
        }
        notificationAdapter = new NotificationAdapter(getBaseContext(), notices);

        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setAdapter(notificationAdapter);
        recyclerView.setLinearLayout();
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setColorSchemeResources(R.color.f_padd);
        // Load-more starts off; onSuccess turns it on only after a full page has arrived.
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                request(0);
            }

            @Override
            public void onLoadMore() {
                // The current item count is the offset of the next page; for example, with 50
                // items loaded the next page is asked for from 50.
                request(notices.size());
            }
        });

        progressBar = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        // Hidden again by whichever of onSuccess or onFailure answers the request below.
        progressBar.show();
        request(0);
    }


    /**
     * Offset 0 uses request code 0, so the reply replaces the list; any other offset uses code 1,
     * so the reply is appended. The page size is 25 in both cases, which matches the full-page
     * test in onSuccess.
     */
    private void request(int start) {
        if (start == 0)
            noticeApi.requestNotices(0, start, 25);
        else
            noticeApi.requestNotices(1, start, 25);
    }

    public class NoticeHttpListener extends BasicApi.HttpListener<List<Notice>> {
        @Override
        public void onSuccess(int requestCode, Result<List<Notice>> result) {
            progressBar.hide();

            switch (requestCode) {
                // There is no break, so a refresh clears the list and then falls through to append
                // the page exactly like a load-more.
                case 0:
                    notices.clear();
                case 1:
                    recyclerView.setPullLoadMoreCompleted();
                    List<Notice> tempNotices = result.getResults();
                    notices.addAll(tempNotices);
                    notificationAdapter.notifyDataSetChanged();
                    // A page shorter than 25 is taken as the last one and switches load-more off;
                    // 25 items keep it on, while 12 turn it off.
                    recyclerView.setPushRefreshEnable(tempNotices.size() == 25);
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, String errorMsg) {
            progressBar.hide();
            // Stops any refresh or load-more animation so the user can pull again; the items
            // already shown stay in the list.
            recyclerView.setPullLoadMoreCompleted();

            switch (requestCode) {
                case 0:
                case 1:
                    ToastManager.showToast(getBaseContext(), errorMsg);
                    break;
            }
        }
    }
}
