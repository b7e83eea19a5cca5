/*
 * Lists evaluations in a pull-to-refresh recycler view, fetched 25 rows at a time through
 * EvaluationApi. newInstance packs a type code and a user id into the arguments. onCreate reads
 * them back and builds the API with a listener. onCreateView wires the view, binds the adapter to
 * the evaluations list and sends the first request. Pull-down and load-more both go through
 * requestEvaluations, whose request code tells the listener whether to replace or extend the list.
 */
package com.norvero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.youkong.Evaluation;
import com.belvinia.youkong.Result;
import com.norvero.R;
import com.norvero.adapter.EvaluateAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.EvaluationApi;
import com.norvero.util.ToastManager;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EvaluateFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_USER = "user_id";
    /**
     * Backing list for the adapter. The same instance is handed to EvaluateAdapter, so the
     * listener changes it in place and then notifies.
     */
    private ArrayList<Evaluation> evaluations = new ArrayList<Evaluation>();

    private String userId;
    private int type;
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private EvaluateAdapter evaluateAdapter;
    private EvaluationApi evaluationApi;



    /**
     * type selects which query requestEvaluations runs (0 to 3), and userId is read only for types
     * 2 and 3.
     */
    public static EvaluateFragment newInstance(int type, String userId) {
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_USER, userId);
        fragment.setArguments(args);
        return fragment;
    }

    public EvaluateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to -1 and the empty string. Type -1 reaches the default
            // branch of requestEvaluations, so no request is sent.
            type = getArguments().getInt(ARG_TYPE, -1);
            userId = getArguments().getString(ARG_USER, "");
            evaluationApi = new EvaluationApi(new BasicApi.HttpListener() {
                @Override
                public void onSuccess(int requestCode, Result result) {
                    // Request code 0 marks a fresh load from offset 0, so old rows are dropped
                    // before the page is added. Code 1 appends.
                    switch (requestCode) {
                        case 0:
                            evaluations.clear();
                            break;
                        default:
                            break;
                    }
                    // The listener is raw-typed, so the result's contents are cast to
                    // List<Evaluation> without a check.
                    List<Evaluation> temps = (List<Evaluation>) result.getResults();
                    evaluations.addAll(temps);
                    evaluateAdapter.notifyDataSetChanged();
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    // A full page of 25 means more rows may follow, so load-more stays on. A short
                    // page, for example 12 rows, turns it off.
                    pullLoadMoreRecyclerView.setPushRefreshEnable(temps.size() == 25);
                }

                @Override
                public void onFailure(int requestCode, String errorMsg) {
                    // Stops the spinner so the user can pull again. The list keeps its current
                    // rows.
                    pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    ToastManager.showToast(getContext(), "网络错误，请尝试下拉刷新");
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recyclerView);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setDividerDrawable(getResources(). getDrawable(android.R.drawable.divider_horizontal_dark));
        pullLoadMoreRecyclerView.setPullRefreshEnable(true);
        pullLoadMoreRecyclerView.setColorSchemeResources(R.color.theme_primary);
        pullLoadMoreRecyclerView.setPushRefreshEnable(true);
        pullLoadMoreRecyclerView.setFooterViewText("加载中……");
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
                requestEvaluations(0);
            }

            @Override
            public void onLoadMore() {
                // The offset is the count already loaded. With 50 rows shown, the next call asks
                // for rows from 50 and requestEvaluations gives it request code 1.
                requestEvaluations(evaluations.size());
            }
        });
        evaluateAdapter = new EvaluateAdapter(getContext(), evaluations, type);
        pullLoadMoreRecyclerView.setAdapter(evaluateAdapter);
        requestEvaluations(0);
        return view;
    }


    private void requestEvaluations(int start) {
        int requestCode = start > 0 ? 1 : 0;
        // Types 0 and 1 call requestMineEvaluations and types 2 and 3 call requestOtherEvaluations
        // with userId. Within each pair, the calls differ only in the last argument, 0 or 2.
        switch (type) {
            case 0:
                evaluationApi.requestMineEvaluations(requestCode, start, 25, 0);
                break;
            case 1:
                evaluationApi.requestMineEvaluations(requestCode, start, 25, 2);
                break;
            case 2:
                evaluationApi.requestOtherEvaluations(requestCode, userId, start, 25, 0);
                break;
            case 3:
                evaluationApi.requestOtherEvaluations(requestCode, userId, start, 25, 2);
                break;
            default:
                break;
        }
    }
}
