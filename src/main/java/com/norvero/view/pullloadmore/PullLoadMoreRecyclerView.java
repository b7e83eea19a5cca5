/*
 * Wraps a RecyclerView in a SwipeRefreshLayout inside a FrameLayout, with a footer TextView laid
 * over the bottom edge. Pulling down calls onRefresh. Scrolling toward the end until the last item
 * shows calls onLoadMore and reveals the footer. The isRefresh and isLoadMore flags keep the two
 * from overlapping and stay set until setPullLoadMoreCompleted clears them, so a caller that never
 * calls it gets no further loads.
 */
package com.norvero.view.pullloadmore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新（SwipeRefreshLayout）+ 滑到底部加载更多的 RecyclerView。
 * 一次刷新或加载结束后调用 setPullLoadMoreCompleted。
 */
public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true;
    private boolean isRefresh, isLoadMore;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 加载更多时浮在列表底部的提示
        footerView = new TextView(context);
        footerView.setText("加载中……");
        footerView.setGravity(Gravity.CENTER);
        // 10dp in pixels, for example 30px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        // White at alpha 0xCC, so list rows stay faintly visible behind the footer.
        footerView.setBackgroundColor(0xCCFFFFFF);
        footerView.setTextColor(Color.GRAY);
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started during a load-more is dropped at once, and the listener is not
                // told.
                if (isLoadMore) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                isRefresh = true;
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // 向上滑动且最后一项已露出时加载更多
                if (dy <= 0 || !pushRefreshEnable || isRefresh || isLoadMore || listener == null) {
                    return;
                }
                // The cast needs a LinearLayoutManager, which setLinearLayout installs; it has to
                // be set before the list scrolls.
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // With 20 items, last visible position 19 reaches 19 and triggers a load.
                // onScrolled repeats on each scroll step, but isLoadMore blocks repeats.
                if (lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    isLoadMore = true;
                    footerView.setVisibility(View.VISIBLE);
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setDividerDrawable(Drawable divider) {
        // Each call adds one more decoration rather than replacing the earlier one.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(divider);
        recyclerView.addItemDecoration(decoration);
    }

    public void setPullRefreshEnable(boolean enable) {
        // Only turns off the pull gesture; load-more is governed separately by pushRefreshEnable.
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setColorSchemeResources(int... colorResIds) {
        swipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setFooterViewText(CharSequence text) {
        footerView.setText(text);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Ends whichever of the two is running, hiding both the refresh spinner and the footer.
     */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        swipeRefreshLayout.setRefreshing(false);
        footerView.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }
}
