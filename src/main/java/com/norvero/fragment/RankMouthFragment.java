/*
 * Shows a ranking of users in a pull-to-refresh list, loaded 25 at a time through LeisureApi. The
 * position argument picks requestWeekUsers when it is 0 and requestMouthUsers otherwise. onCreate
 * builds the API and sends the first request. onCreateView seeds the list from LeisureApi's cache
 * and binds the adapter. The listener merges each page into onlineUsers and copies it into users,
 * the adapter's list.
 */
package com.norvero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.adapter.RankUserAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.LeisureApi;
import com.norvero.util.ToastManager;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RankMouthFragment extends Fragment implements PullLoadMoreRecyclerView.PullLoadMoreListener {

    private static final String ARG_PARAM1 = "type";
    /**
     * Static, so it is held by the class rather than per instance and is overwritten by each
     * onCreate that has arguments.
     */
    private static int position;
    private PullLoadMoreRecyclerView recyclerView;
    private RankUserAdapter rankUserAdapter;
    /**
     * Both lists are static, so they outlive the view and the fragment and are shared by every
     * instance of this class. users is the list the adapter shows.
     */
    private static List<User> users = new ArrayList<>();
    /**
     * onlineUsers holds every row fetched since the last refresh, and its size sets the next
     * load-more offset.
     */
    private static List<User> onlineUsers = new ArrayList<>();
    private LeisureApi leisureApi;

    public static RankMouthFragment newInstance(int position) {
        RankMouthFragment fragment = new RankMouthFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    public RankMouthFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1, -1);
        }
        leisureApi = new LeisureApi(new BasicApi.HttpListener<List<? extends User>>() {
            @Override
            public void onSuccess(int requestCode, Result<List<? extends User>> result) {
                CTLog.debug("onSuccess" + requestCode);
                List<User> tempUsers = LeisureApi.convertUserList(result.getResults());
                // Code 0 means a refresh from offset 0, so earlier pages are dropped. Any other
                // code appends.
                switch (requestCode) {
                    case 0:
                        onlineUsers.clear();
                        break;
                }
                onlineUsers.addAll(tempUsers);
                // users is rebuilt from onlineUsers, which replaces any rows seeded from the cache
                // in onCreateView.
                users.clear();
                users.addAll(onlineUsers);
                rankUserAdapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
                // Load-more stays enabled only after a full page of 25. A page of 7 turns it off.
                recyclerView.setPushRefreshEnable(tempUsers.size() == 25);
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                CTLog.debug("onFailure" + requestCode);
                recyclerView.setPullLoadMoreCompleted();
                ToastManager.showToast(getContext(), errorMsg);
            }
        });
        // Fires before any view exists. The listener uses the adapter and recycler view, so the
        // reply depends on onCreateView having run by the time it arrives.
        request(0, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        List<User> cachedRankUsers = leisureApi.getCachedRankUsers(position);
        // The cache can be null, and a recreated view already holds its rows. In both cases users
        // stays as it is until the next response.
        if (cachedRankUsers != null && users.isEmpty()) {
            users.addAll(cachedRankUsers);
        }
        rankUserAdapter = new RankUserAdapter(getActivity(), users);
        // The layout's root is the PullLoadMoreRecyclerView itself, so it is cast and returned
        // directly.
        recyclerView = (PullLoadMoreRecyclerView) inflater.inflate(R.layout.subfragment_rank,
                container, false);
        recyclerView.setLinearLayout();
        recyclerView.setAdapter(rankUserAdapter);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setColorSchemeResources(R.color.theme_primary);
        recyclerView.setPushRefreshEnable(true);
        recyclerView.setFooterViewText("加载中……");
        recyclerView.setOnPullLoadMoreListener(this);
        return recyclerView;
    }


    /**
     * requestCode comes back in onSuccess, where 0 restarts the list. index is the offset
     * of the first row wanted.
     */
    private void request(int requestCode, int index) {
        if (position == 0) {
            leisureApi.requestWeekUsers(requestCode, index, 25);
        } else {
            leisureApi.requestMouthUsers(requestCode, index, 25);
        }
    }

    @Override
    public void onRefresh() {
        request(0, 0);
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of rows already held. After two full pages it asks for rows
        // starting at 50, with code 1.
        request(1, onlineUsers.size());
    }


}
