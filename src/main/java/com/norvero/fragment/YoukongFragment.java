/*
 * Shows a paged list of nearby users filtered by saved sex and distance settings, and lets the
 * user copy or buy a listed user's WeChat contact. A load starts in the no-argument
 * requestUsers(), which checks location permission and calls locate(); both location callbacks
 * then call requestUsers(0), which sends a 25-row page request whose listener merges pages into
 * onlineUsers and mirrors them into the adapter's list. Item clicks go to PaymentApi under request
 * codes 2 (copy), 3 (buy) and 4 (balance check). One shared listener dispatches on those codes,
 * using the clicked-item fields saved at click time.
 */
package com.norvero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.norvero.App;
import com.norvero.R;
import com.norvero.activity.BuyGoldActivity;
import com.norvero.activity.UserFiterActivity;
import com.norvero.adapter.YouKongAdapter;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.LeisureApi;
import com.norvero.oapi.OUserApi;
import com.norvero.oapi.PaymentApi;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.LocationUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.WeChatUtils;
import com.norvero.view.pullloadmore.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */

public class YoukongFragment extends BaseFragment implements View.OnClickListener {

    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    private ProgressBar progressBar;
    private View layout_load_failed;

    /**
     * The adapter holds this same list instance. It may first contain cached users, and every
     * successful response rebuilds it from onlineUsers.
     */
    private List<User> users = new ArrayList<>();
    /**
     * Accumulates the pages returned by the server; its size is the start index sent for the next
     * load-more request.
     */
    private List<User> onlineUsers = new ArrayList<>();//服务端在线用户列表
    private YouKongAdapter youKongAdapter;
    private LeisureApi leisureApi;
    private PaymentApi paymentApi;

    /**
     * Empty until a location fix arrives; a failed fix leaves the previous values in place, and
     * the request is still sent with them.
     */
    private String latitude = "";
    private String longitude = "";
    private LocationUtils locationUtils;

    /**
     * Set in the item click handler and read later by the payment callback, so each value belongs
     * to the most recently clicked row.
     */
    private String userIdClicked;

    /**
     * The filter values last sent to the server. Both start as null, so the first onResume always
     * finds a change and triggers a load.
     */
    private String sex;
    private String distance;

    private User itemUser;
    private String weChatIconUrlClicked;
    private String weChatPriceClicked;

    private int itemPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code 0 replaces the list (refresh) and 1 appends a page (load more).
        leisureApi = new LeisureApi(new BasicApi.HttpListener<List<User>>() {
            @Override
            public void onSuccess(int requestCode, Result<List<User>> result) {
                layout_load_failed.setVisibility(View.GONE);
                List<User> results = result.getResults();
                switch (requestCode) {
                    case 0://刷新
                        // Clearing only on refresh makes a refresh replace the rows while a
                        // load-more page is appended after them.
                        onlineUsers.clear();
                        break;
                    case 1://加载更多
                        break;
                }
                onlineUsers.addAll(results);
                // Rebuilding users from onlineUsers drops any cached rows once the first server
                // response arrives.
                users.clear();
                users.addAll(onlineUsers);
                youKongAdapter.notifyDataSetChanged();
                hideProgress();

                // A full page of 25 means more may follow; e.g. a page of 12 rows disables
                // load-more until a later full page enables it again.
                pullLoadMoreRecyclerView.setPushRefreshEnable(results.size() == 25);
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                // The failure layout is shown only when there is nothing to display; existing rows
                // stay visible and a toast suggests pulling to refresh.
                layout_load_failed.setVisibility(View.GONE);
                if (users.size() == 0) {
                    layout_load_failed.setVisibility(View.VISIBLE);
                } else {
                    ToastManager.showToast(getContext(), "网络错误，请尝试下拉刷新");
                }
                hideProgress();
            }
        });

        //定位回调
        locationUtils = new LocationUtils(App.getAppContext(), new LocationUtils.LocationListener() {
            @Override
            public void onSuccess(String locationLat, String locationLgt) {
                // Stopping on the first callback makes each locate() a one-shot fix.
                locationUtils.stopLocate();
                hideProgress();
                latitude = locationLat;
                longitude = locationLgt;
                requestUsers(0);
            }

            @Override
            public void onFailed(String info) {
                locationUtils.stopLocate();
                hideProgress();
                // Users are still requested after a failed fix, with whatever coordinates are
                // stored.
                requestUsers(0);
            }
        });

        paymentApi = new PaymentApi(new BasicApi.HttpListener<User>() {
            @Override
            public void onSuccess(int requestCode, Result<User> result) {
                switch (requestCode) {
                    case 2://复制微信号
                        // Only the contact id is fetched here; the row's purchase state is
                        // unchanged.
                        itemUser.setToWeixin(result.getData().getToWeixin());
                        WeChatUtils.showCopyWeChatDialog(getActivity(), itemUser.getUserImgUrl(),
                                itemUser.getNick(), itemUser.getToWeixin());
                        break;
                    case 3://购买微信号
                        ToastManager.showToast(getContext(), "购买成功");

                        User purchasedUser = result.getData();
                        itemUser.setWeixin(purchasedUser.getWeixin());
                        itemUser.setToWeixin(purchasedUser.getToWeixin());
                        // Purchase state 1 sends later clicks on this row straight to the copy
                        // path (code 2) instead of the balance check.
                        itemUser.setPurchaseState(1);
                        youKongAdapter.notifyItemChanged(itemPosition);
                        WeChatUtils.showCopyWeChatDialog(getActivity(), itemUser.getUserImgUrl(),
                                itemUser.getNick(), itemUser.getToWeixin());

                        break;
                    case 4://购买微信号，查询余额
                        // Compares the price saved at click time with the balance. E.g. price "30"
                        // and balance 20 opens the buy-gold dialog showing "20"; a balance of 50
                        // opens the purchase confirmation instead.
                        long balance = Long.valueOf(result.getData().getBalance());
                        if (Integer.valueOf(weChatPriceClicked) > balance) {
                            showBuyGoldDialog(balance + "");
                        } else {
                            showBuyWeChatDialog(weChatIconUrlClicked, weChatPriceClicked, userIdClicked);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                // Every payment failure, whatever its request code, is shown as the server's
                // message.
                ToastManager.showToast(getContext(), errorMsg);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youkong, container, false);
        setupTitleBar(view);
        setupList(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result of comparing the saved sex with 1 selects the default that readFilterSex
        // returns when no filter is stored.
        boolean isMale = 1 == SettingConfig.readSex();
        String sex = SettingConfig.readFilterSex(getContext(), isMale);
        String distance = SettingConfig.readFilterDistance(getContext());
        // Reloads only when a filter changed, e.g. after returning from the filter screen, so
        // plain resumes keep the current list.
        if (!sex.equals(this.sex) || !distance.equals(this.distance)) {
            this.sex = sex;
            this.distance = distance;
            requestUsers();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 11 is the request code used by both permission requests in requestUsers().
        if (requestCode == 11) {
            // request for our needed permission
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
            // locate() runs whether or not permission was granted; if the fix fails, the failure
            // callback still loads users.
            locate();
        }
    }

    /**
     * 检查权限
     *
     * @param permission android.permission.ACCESS_FINE_LOCATION
     */
    protected boolean checkPermission(String permission) {
        // Below Android M, permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermissionResult = getContext().checkSelfPermission(permission);
            if (checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //定位所在地址
    private String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Gates loading on location permission. The int overload below is what actually sends the
     * request, and it is reached only through the location callbacks.
     */
    private void requestUsers() {
        boolean canLocate = checkPermission(permission);
        if (canLocate) {
            locate();
        } else {
            // When a rationale is due, the system request is made directly; otherwise the
            // explanatory dialog runs first and its OK button makes the request.
            if (shouldShowRequestPermissionRationale(permission)) {
                requestPermissions(new String[]{permission}, 11);
            } else {
                showMessageOKCancel(getActivity(), "请授权开启定位来查看附近的人",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{permission}, 11);
                            }
                        });
            }
        }
    }

    /**
     * Cancel only dismisses the dialog, so no permission is requested and no load starts.
     */
    private void showMessageOKCancel(Activity activity, String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onDestroy() {
        // A pending location fix must not call back into a destroyed fragment.
        locationUtils.stopLocate();
        super.onDestroy();
    }

    /**
     * Stopping before starting keeps only one location session running, so repeated calls restart
     * it rather than stacking callbacks.
     */
    private void locate() {
        showProgress();
        locationUtils.stopLocate();
        locationUtils.startLocate();
    }

    /**
     * E.g. startIndex 0 sends request code 0 (refresh); after 25 rows, load-more sends start "25"
     * with count "25" and code 1. The filters are re-read and stored, which keeps the onResume
     * comparison current.
     */
    private void requestUsers(int startIndex) {
        int requestCode = 0;
        if (startIndex != 0) {
            requestCode = 1;
        }

        showProgress();
        boolean isMale = 1 == SettingConfig.readSex();
        sex = SettingConfig.readFilterSex(getContext(), isMale);
        distance = SettingConfig.readFilterDistance(getContext());

        leisureApi.requestUsers(requestCode, "" + startIndex, "25", sex, distance, longitude, latitude);
    }

    private void showProgress() {
        // The non-short-circuit | evaluates both checks. The central bar is hidden while a
        // pull-to-refresh or load-more gesture is in progress.
        if (pullLoadMoreRecyclerView.isRefresh() | pullLoadMoreRecyclerView.isLoadMore()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Ends the pull or load-more state; it is called on success, failure and both location
        // callbacks.
        pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    private void requestMoreUsers() {
        // The offset counts only server rows, not cached ones, because users is not used here.
        requestUsers(onlineUsers.size());
    }

    /**
     * Confirming the purchase sends request code 3 for the given user id; the price label is
     * display only.
     */
    public void showBuyWeChatDialog(String imgUrl, String wxPrice, final String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buy_wechat, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.image_view);
        simpleDraweeView.setImageURI(Uri.parse(imgUrl));
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(String.format("%s金币", wxPrice));

        view.findViewById(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                paymentApi.requestBuyWeChat(3, userId);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the current balance, and the purchase button opens the gold-buying screen.
     */
    public void showBuyGoldDialog(String currentGold) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buygold, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(String.format("%s金币", currentGold));

        view.findViewById(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent = new Intent(getActivity(), BuyGoldActivity.class);
                getActivity().startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setupList(View view) {
        // Cached users, if any, are shown before the first server response arrives; a recreated
        // view keeps the rows it already holds.
        List<User> cachedUsers = leisureApi.getCachedUsers();
        if (cachedUsers != null && users.isEmpty()) {
            users.addAll(cachedUsers);
        }
        // The adapter shares the users list, so the clear/addAll plus notify calls in the response
        // listener update the rows in place.
        youKongAdapter = new YouKongAdapter(getContext(), users);
        youKongAdapter.setItemClickListener(new YouKongAdapter.ItemClickListener() {
            @Override
            public void onItemClick(User u, int position) {
                // Unregistered users get the registration prompt and nothing else happens.
                if (OUserApi.isNeedShowReg(getActivity())) return;

                itemUser = u;
                itemPosition = position;
                weChatIconUrlClicked = u.getUserImgUrl();
                weChatPriceClicked = u.getWxPricing();

                userIdClicked = u.getUserId();
                // A row without a user id cannot be copied or bought, so the click stops with a
                // network hint.
                if (TextUtils.isEmpty(userIdClicked)) {
                    ToastManager.showToast(getContext(), "请检查网络");
                    return;
                }

                // A row already bought or priced "0" is copied directly (code 2); any other row
                // first checks the balance (code 4), which then opens the buy-gold or purchase
                // dialog.
                if (1 == u.getPurchaseState() || "0".equals(u.getWxPricing())) {
                    //1 已购买过  直接复制微信号
                    paymentApi.requestCopyAndOpenWeChat(2, u.getUserId());
                } else {
                    paymentApi.requestBalance(4);
                }
            }
        });

        pullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.id_pull_load_more_recyclerview);
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setDividerDrawable(getResources().getDrawable(android.R.drawable.divider_horizontal_dark));

        pullLoadMoreRecyclerView.setPullRefreshEnable(true);
        pullLoadMoreRecyclerView.setColorSchemeResources(R.color.colorPrimary);

        // Load-more starts enabled and is later switched by the page-size check in the response
        // listener.
        pullLoadMoreRecyclerView.setPushRefreshEnable(true);
        pullLoadMoreRecyclerView.setFooterViewText("加载中……");

        pullLoadMoreRecyclerView.setAdapter(youKongAdapter);
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the permission check and a new location fix before
                // reloading.
                requestUsers();
            }

            @Override
            public void onLoadMore() {
                requestMoreUsers();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.pb_global);
        layout_load_failed = view.findViewById(R.id.layout_load_failed);
        // Both buttons are handled by this fragment's onClick.
        view.findViewById(R.id.btn_retry).setOnClickListener(this);
        view.findViewById(R.id.tv_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the full permission and location path. Reset only starts a new fix, whose
        // callback reloads from the first page.
        switch (v.getId()) {
            case R.id.btn_retry:
                requestUsers();
                break;
            case R.id.tv_reset:
                locate();
                break;
        }
    }

    private void setupTitleBar(View view) {
        view.findViewById(R.id.layout_right_titlebar).setVisibility(View.GONE);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.fragment_youkong));
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title scrolls the list back to the top.
                pullLoadMoreRecyclerView.scrollToTop();
            }
        });

        view.findViewById(R.id.img_choose_persons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the filter screen also needs a registered user.
                if (OUserApi.isNeedShowReg(getActivity())) return;

                setupFilter();
            }
        });
    }

    private void setupFilter() {
        final Intent intent = new Intent(getContext(), UserFiterActivity.class);
        // Filters changed on that screen are noticed in onResume, which reloads when sex or
        // distance differs.
        startActivity(intent);
    }

}
