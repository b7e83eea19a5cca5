/*
 * Shows image Uris as full-screen pages that snap one at a time, with an "n/total" counter that
 * follows the snapped page. For any type other than 0, a delete control is shown. The remaining
 * list is returned as the result every time the screen closes. The field position is the one
 * current index, shared by the scroll listener, delete and the counter.
 */
package com.norvero.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvero.R;
import com.norvero.adapter.PhotoDetailAdapter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 大图浏览。extras: photo_urls（Uri 列表）、position、type（0 他人照片；1 我的相册、2 本地待传图片，可删除，
 * 关闭时以 "result" 返回保留的列表）。点图片关闭。
 */
public class PhotoDetailActivity extends BaseActivity {

    private CopyOnWriteArrayList<Uri> urls;
    private int type;
    private int position;
    private PhotoDetailAdapter adapter;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        // The "photo_urls" extra is required. The list is wrapped in a CopyOnWriteArrayList that
        // delete later shrinks in place.
        urls = new CopyOnWriteArrayList<>((ArrayList<Uri>) getIntent().getSerializableExtra("photo_urls"));
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);

        tvIndex = (TextView) findViewById(R.id.tv_index);
        findViewById(R.id.btn_delete).setVisibility(type == 0 ? View.GONE : View.VISIBLE);

        adapter = new PhotoDetailAdapter(mContext, urls, type);
        adapter.setOnTapListener(new PhotoDetailAdapter.OnTapListener() {
            @Override
            public void onTap() {
                finish();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            // 条目布局不带 LayoutParams，让每页占满整屏
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT);
            }
        };
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        snapHelper.attachToRecyclerView(recyclerView);
        // The counter starts from the "position" extra. After that, only the idle-state scroll
        // callback moves it.
        recyclerView.scrollToPosition(position);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The index is read only once scrolling has settled and a snapped page exists, so
                // the frames of a fling leave the counter alone.
                View view = snapHelper.findSnapView(layoutManager);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && view != null) {
                    position = layoutManager.getPosition(view);
                    refreshIndex();
                }
            }
        });
        refreshIndex();
    }

    private void refreshIndex() {
        // position is zero-based, so index 0 of 5 images shows "1/5".
        tvIndex.setText((position + 1) + "/" + urls.size());
    }

    public void delete(View v) {
        urls.remove(position);
        adapter.notifyItemRemoved(position);
        if (urls.isEmpty()) {
            finish();
            return;
        }
        // Keeps the index in range. Deleting the last of 3 images (index 2) leaves 2 and moves to
        // index 1, shown as "2/2". Deleting index 0 keeps index 0, which is now the next image.
        position = Math.min(position, urls.size() - 1);
        refreshIndex();
    }

    @Override
    public void finish() {
        if (type != 0) {
            // Types 1 and 2 hand back what is left under "result", even when nothing was deleted.
            setResult(RESULT_OK, new Intent().putExtra("result", new ArrayList<Uri>(urls)));
        }
        super.finish();
    }
}
