/*
 * Shows the user's gold orders as a paged list. request(0) loads the list from the start, and
 * request(n) asks for the next 25 from offset n. The listener uses request code 0 or 1 to decide
 * between replacing and appending. Pull-to-refresh and load-more gestures both go through request,
 * using the size of orders as the next offset.
 */
package com.norvero.activity;

import com.norvero.R;
import android.os.Bundle;
import android.view.View;

import com.belvinia.youkong.Order;
import com.belvinia.youkong.Result;
import com.norvero.adapter.GoldDetailAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.PaymentApi;
import com.norvero.util.ToastManager;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GoldDetailActivity extends BaseActivity{

    private List<Order> orders;
    private PaymentApi paymentApi;
    private PullLoadMoreRecyclerView recyclerView;
    private GoldDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_detail);

        initLayout();

        paymentApi = new PaymentApi(new BasicApi.HttpListener<List<Order>>() {
            @Override
            public void onSuccess(int requestCode, Result<List<Order>> result) {
                // When results is null nothing changes, including the loading indicator.
                List<Order> results = result.getResults();
                if (results != null) {
                    if (requestCode == 0) {
                        // Clearing only for code 0 means a refresh replaces the list, while a
                        // load-more reply adds to it.
                        orders.clear();
                    }
                    orders.addAll(results);
                    adapter.notifyDataSetChanged();
                    // A page shorter than the page size of 25 is the last one, so loading more is
                    // disabled; a full page (also after a refresh) enables it again.
                    recyclerView.setPushRefreshEnable(results.size() >= 25);
                    recyclerView.setPullLoadMoreCompleted();
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                // Ends the spinner on failure so another pull can start.
                recyclerView.setPullLoadMoreCompleted();
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });

        request(0);
    }

    // Request code 0 refreshes the list, 1 appends the next page
    private void request(int start) {
        if (start == 0) {
            paymentApi.requestGoldDetails(0, 0, 25);
        } else {
            paymentApi.requestGoldDetails(1, start, 25);
        }
    }

    private void initLayout() {
        // The adapter shares this list, which is only changed in place and then notified, so it
        // must not be replaced with a new list.
        orders = new ArrayList<>();
        adapter = new GoldDetailAdapter(getBaseContext(), orders);
        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLinearLayout();
        recyclerView.setPushRefreshEnable(true);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setColorSchemeResources(R.color.red);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                request(0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the number of orders already loaded. For example, two full pages
                // give request(50), and an empty list gives request(0), which acts as a refresh.
                request(orders.size());
            }
        });

    }

    public void back(View v) {
        finish();
    }
}
