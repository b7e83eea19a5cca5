/*
 * Shows another user's profile, loaded by the "user_id" intent extra. The screen has header
 * details, a horizontal photo strip, a pager of received evaluations and a bottom bar for buying
 * or opening that user's WeChat id. onCreate binds the views through setupToolbar and initHead,
 * then requestUserInfo sends request 0 and creates the feedback and payment APIs. setHeadInfo
 * stores the returned User in the user field; the WeChat, report and dialog paths read that field,
 * and it stays null until that reply arrives. The WeChat flow chains request codes: 1 fetches the
 * balance and picks a dialog, 3 buys, and 2 copies and opens.
 */
package com.norvero.activity;

import com.norvero.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belvinia.youkong.Result;
import com.belvinia.youkong.User;
import com.norvero.Log.CTLog;
import com.norvero.adapter.EvaluatePagerAdapter;
import com.norvero.adapter.PhotoAdapter;
import com.norvero.entity.PhotoItem;
import com.norvero.oapi.BasicApi;
import com.norvero.oapi.FeedBackApi;
import com.norvero.oapi.OUserApi;
import com.norvero.oapi.PaymentApi;
import com.norvero.oapi.SettingConfig;
import com.norvero.util.EventUtils;
import com.norvero.util.LocationUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;
import com.norvero.util.WeChatUtils;
import com.norvero.view.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OtherInfoActivity extends AppCompatActivity implements View.OnClickListener{

    //Below View of AppBarLayout
    private SimpleDraweeView simpleDraweeView;
    private TextView tv_nick;//昵称
    private TextView tv_sex;//性别
    private TextView tv_distance;//距离
    private TextView tv_star;//星座
    private TextView tv_age;//年龄
    private TextView tv_personal_info;//个人简介
    private View layout_photo;
    private RecyclerView recyclerView;//照片集合
    /**
     * Owned jointly with photoAdapter, which was built over this list. setHeadInfo clears and
     * refills it in place and never replaces it.
     */
    private List<PhotoItem> photoItems;
    private PhotoAdapter photoAdapter;

    private Toolbar toolbar;
    private TextView tv_title;

    private ViewPager viewPager;
    private EvaluatePagerAdapter pagerAdapter;

    //微信
    private View layout_bottom;
    private TextView tv_we_chat_name;//微信号
    private TextView tv_we_chat_price;//微信价格
    private TextView tv_we_chat_buy_open;//复制微信号 按钮

    private FeedBackApi feedBackApi;
    private PaymentApi paymentApi;

    /**
     * Null until request 0 succeeds with data. buyAndOpenWeChat and report check for null; the
     * payment callbacks and the buy dialog read it directly.
     */
    private User user;

    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * True while the profile request is pending; setProgressBar copies it onto the spinner.
     */
    private boolean showUserProgress = false;

    private TextView tv_tab_title;

    /**
     * Whether the personal info text is currently expanded; showMore flips it after each tap.
     */
    private boolean showMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_info);

        EventUtils.pageShow(getBaseContext());
        // setupToolbar calls initHead, so every view and the photo list exist before
        // requestUserInfo starts the request whose callbacks write to them.
        setupToolbar();
        setupCollapsingToolbar();

        requestUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(getBaseContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(getBaseContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_menu_other, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        if (item.getItemId() == R.id.report) {
            // Reporting only starts when isNeedShowReg returns false. The report item counts as
            // handled either way, so it never reaches the superclass.
            if (!OUserApi.isNeedShowReg(this))
                report();
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    private void requestUserInfo() {
        // Request code 0 is the only code this listener is given. Both outcomes clear
        // showUserProgress for that code and then re-sync the spinner.
        OUserApi oUserApi = new OUserApi(new BasicApi.HttpListener<User>() {
            @Override
            public void onSuccess(int requestCode, Result<User> result) {
                switch (requestCode) {
                    case 0:
                        // A null payload is ignored inside setHeadInfo, which leaves user null and
                        // the header empty.
                        setHeadInfo(result.getData());
                        showUserProgress = false;
                        break;
                }

                setProgressBar();
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                ToastManager.showToast(getBaseContext(), errorMsg);
                switch (requestCode) {
                    case 0:
                        showUserProgress = false;
                        break;
                }

                setProgressBar();
            }
        });
        showUserProgress = true;
        setProgressBar();

        // The extra is passed to getUser unchecked.
        final String userId = getIntent().getStringExtra("user_id");
        oUserApi.getUser(0, userId);

        // This uses the raw listener type; every report reply is toasted the same way, whatever
        // its request code.
        feedBackApi = new FeedBackApi(new BasicApi.HttpListener() {
            @Override
            public void onSuccess(int requestCode, Result result) {
                ToastManager.showToast(getBaseContext(), "举报成功");
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });

        // One listener serves all three WeChat steps, told apart by request code: 1 for balance, 2
        // for copy-and-open, 3 for buy.
        paymentApi = new PaymentApi(new BasicApi.HttpListener<User>() {
            @Override
            public void onSuccess(int requestCode, Result<User> result) {
                switch (requestCode) {
                    case 1:
                        // Balance and price arrive as strings and are parsed here. For example, a
                        // balance of "120" and a price of "50" opens the buy dialog, while a
                        // balance of "30" opens the buy-gold dialog showing 30.
                        long balance = Long.valueOf(result.getData().getBalance());
                        int weChatPrice = Integer.valueOf(user.getWxPricing());
                        if (weChatPrice <= balance) {
                            showBuyWeChatDialog(user.getUserImgUrl(), user.getWxPricing());
                        } else {
                            showBuyGoldDialog(balance);
                        }
                        break;
                    case 2:
                        // The code 2 reply carries the id to copy; it is stored on user before the
                        // dialog reads it.
                        user.setToWeixin(result.getData().getToWeixin());
                        EventUtils.pageOpenWeChat(getBaseContext());
                        WeChatUtils.showCopyWeChatDialog(OtherInfoActivity.this, user.getUserImgUrl(), user.getNick(), user.getToWeixin());
                        break;
                    case 3:
                        ToastManager.showToast(getBaseContext(), "购买成功");
                        EventUtils.pageBuyWeChatSuccess(getBaseContext());
                        User u = result.getData();
                        user.setWeixin(u.getWeixin());
                        user.setToWeixin(u.getToWeixin());
                        // Marks the purchase locally. setupWeChatState and the next
                        // buyAndOpenWeChat then treat the id as owned and go straight to request 2
                        // without refetching the profile.
                        user.setPurchaseState(1);

                        WeChatUtils.showCopyWeChatDialog(OtherInfoActivity.this, user.getUserImgUrl(), user.getNick(), user.getToWeixin());

                        setupWeChatState();
                        break;
                }
            }

            @Override
            public void onFailure(int requestCode, String errorMsg) {
                ToastManager.showToast(getBaseContext(), errorMsg);
            }
        });
    }

    private void setupWeChatState() {
        // Viewing your own profile hides both the WeChat bar and the distance; anyone else's
        // profile shows them.
        boolean isUserSelf = OUserApi.getUserId().equals(user.getUserId());
        int visibility = isUserSelf ? View.GONE : View.VISIBLE;

        layout_bottom.setVisibility(visibility);
        tv_distance.setVisibility(visibility);

        tv_we_chat_name.setText(String.format("微信号：%s", user.getWeixin()));

        // Owned, or free with price "0": the price is hidden and the button copies and opens.
        // Otherwise the price is shown in gold with a buy button. buyAndOpenWeChat uses the same
        // test, so the label always matches what the tap does.
        if (1 == user.getPurchaseState() || "0".equals(user.getWxPricing())) {
            tv_we_chat_price.setVisibility(View.GONE);
            tv_we_chat_buy_open.setText("复制并打开微信");
        } else {
            tv_we_chat_price.setText(user.getWxPricing() + "金币");
            tv_we_chat_buy_open.setText("购买");
        }
    }

    private void setProgressBar() {
        if (showUserProgress) {
            loadingProgressBar.show();
        } else {
            loadingProgressBar.hide();
        }
    }

    private void setHeadInfo(User user) {
        if (user == null) {
            return;
        }

        // Kept for the later WeChat, report and pager steps, which all read this field rather than
        // the parameter.
        this.user = user;

        simpleDraweeView.setImageURI(Uri.parse(user.getUserImgUrl()));
        tv_nick.setText(user.getNick());
        tv_title.setText(user.getNick());

        String sexStr = "保密";
        // Gender 0 shows female and 1 shows male; any other value keeps the secret ("保密") label.
        int sex = user.getGender();
        if (sex == 0) {
            sexStr = "女";
        } else if (1 == sex) {
            sexStr = "男";
        }
        tv_sex.setText(sexStr);

        String star = user.getConstellation();
        if (TextUtils.isEmpty(star)) {
            tv_star.setText("保密");
        } else {
            tv_star.setText(star);
        }

        int age = user.getAge();
        // An age of 0 is treated as not set and shown as secret.
        if (age == 0) {
            tv_age.setText("保密");
        } else {
            tv_age.setText(age + "岁");
        }

        tv_personal_info.setText(user.getPersonalInfo());

        // Distance in kilometres from the location LocationUtils has stored to the user's
        // coordinates. StringUtils formats the number, and "km" is appended.
        LatLng latLng = LocationUtils.readLatLng();
        float distance = LocationUtils.calculateLineDistance(user.getLat(), user.getLng(), latLng.latitude, latLng.longitude, LocationUtils.DistanceUnit.KM);
        String distanceStr = StringUtils.formatDistanceString(distance) + "km";
        tv_distance.setText(distanceStr);
        tv_distance.setVisibility(View.VISIBLE);

        List<PhotoItem> pictures = new ArrayList<>();
        // Photos arrive as one comma-separated URL string. Empty pieces are skipped, so "a,,b"
        // gives two photos and an empty string gives none.
        String[] pics = user.getPics().split(",");
        String url;
        for (int index = 0; index < pics.length; index ++) {
            url = pics[index];
            if (!TextUtils.isEmpty(url)) {
                pictures.add(new PhotoItem(url));
            }
        }
        // Refilled in place because photoAdapter holds this exact list. Visibility is set before
        // the adapter is notified.
        photoItems.clear();
        photoItems.addAll(pictures);
        setPhotoLayoutVisibility();
        photoAdapter.notifyDataSetChanged();

        tv_tab_title.setText(String.format("收到的评价(%s)", user.getEvaluationCount().toString()));

        long evaluationGood = user.getPositiveCount();
        long evaluationBad = user.getNegativeCount();
        // A new pager adapter is built on every successful load from the current counts and user
        // id, so this must run after this.user is assigned.
        setupViewPager(evaluationGood, evaluationBad);

        // The notice banner is hidden when the saved setting says it was dismissed. Passing null
        // works because closeWeChatNotice does not use its view argument.
        if (!SettingConfig.readShowWeChatNotice(this)) {
            closeWeChatNotice(null);
        }
        setupWeChatState();
    }

    private void setPhotoLayoutVisibility() {
        // Hides the whole strip when there are no photos; initHead also calls this while the list
        // is still empty.
        if (photoItems.size() > 0) {
            layout_photo.setVisibility(View.VISIBLE);
        } else {
            layout_photo.setVisibility(View.GONE);
        }
    }

    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // The collapsing layout's own title is turned off; tv_title is shown and hidden by scroll
        // position instead.
        collapsingToolbarLayout.setTitleEnabled(false);
    }

    private void setupViewPager(long good, long bad) {
        pagerAdapter = new EvaluatePagerAdapter(getBaseContext(), getSupportFragmentManager(), 1, good, bad, user.getUserId());

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        initHead();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The action bar title is blanked so it does not show alongside the custom tv_title.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_title = (TextView) findViewById(R.id.tv_title);
        AppBarLayout app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 (expanded) down to minus the total scroll range
                // (collapsed). For example, an offset of -210 with a range of 300 gives 0.7.
                int maxScroll = appBarLayout.getTotalScrollRange();

                float percentage = (float) Math.abs(verticalOffset) / maxScroll;
                CTLog.debug("percentage = " + percentage);

                handleAlphaOnTitle(percentage);

                handleToolbarTitleVisibility(percentage);
            }
        });
    }

    private void handleToolbarTitleVisibility(float percentage) {
        // At 70% collapsed or more, the nickname title shows and the navigation icon switches to
        // the clear icon; below that the back arrow returns.
        if (percentage >= 0.7f) {
            tv_title.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
        } else {
            tv_title.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
    }

    private void handleAlphaOnTitle(float percentage) {

    }

    private void initHead() {
        SimpleDraweeView person_background = (SimpleDraweeView) findViewById(R.id.person_background);
        // The placeholder is focused at top centre (x 0.5, y 0), so cropping keeps its top edge
        // visible.
        person_background.getHierarchy().setPlaceholderImageFocusPoint(new PointF(0.5f, 0.0f));

        tv_distance = (TextView) findViewById(R.id.tv_distance);

        simpleDraweeView = ((SimpleDraweeView) findViewById(R.id.person_icon));
        tv_nick = (TextView) findViewById(R.id.tv_nick);//昵称
        tv_sex = (TextView) findViewById(R.id.tv_sex);//性别
        tv_star = (TextView) findViewById(R.id.star);//星座
        tv_age = (TextView) findViewById(R.id.age);//年龄

        tv_personal_info = (TextView) findViewById(R.id.tv_personal_info);//个人简介
        // This activity's onClick toggles how many lines of this text are shown.
        tv_personal_info.setOnClickListener(this);
        photoItems = new ArrayList<>();
        photoAdapter = new PhotoAdapter(getBaseContext(), photoItems, false);
        photoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the photo viewer at the tapped position with every photo's Uri in strip
                // order, using type 0. Unregistered users are stopped by isNeedShowReg first.
                if (!OUserApi.isNeedShowReg(OtherInfoActivity.this)) {
                    Intent intent = new Intent(getBaseContext(), PhotoDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("photo_urls", getPhotoUrls());
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        layout_photo = findViewById(R.id.layout_photo);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 4));
        recyclerView.setAdapter(photoAdapter);
        setPhotoLayoutVisibility();

        tv_tab_title = (TextView) findViewById(R.id.tv_tab_title);

        //微信
        layout_bottom = findViewById(R.id.layout_bottom);
        tv_we_chat_name = (TextView) findViewById(R.id.tv_we_chat_name);
        tv_we_chat_price = (TextView) findViewById(R.id.tv_we_chat_price);
        tv_we_chat_buy_open = (TextView) findViewById(R.id.tv_we_chat_buy_open);

        loadingProgressBar = (ContentLoadingProgressBar) findViewById(R.id.progress_bar);
        // Hidden until requestUserInfo sets showUserProgress and calls setProgressBar.
        loadingProgressBar.hide();
    }

    /**
     * Collects the Uri of each photo in the order they appear in the strip, for the viewer intent.
     */
    private ArrayList<Uri> getPhotoUrls() {
        ArrayList<Uri> urls = new ArrayList<>();
        for (int i = 0; i < photoItems.size(); i ++) {
            urls.add(photoItems.get(i).getUri());
        }
        return urls;
    }

    public void showWeChatNotice(View view) {
        // Dismisses the banner for good before opening the browser page with type 1, so the banner
        // stays hidden on return and on later visits.
        closeWeChatNotice(null);

        Intent intent = new Intent(getBaseContext(), BrowserActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    public void closeWeChatNotice(View view) {
        // The choice is saved, so setHeadInfo hides the banner on later profile loads as well.
        SettingConfig.saveShowWeChatNotice(this, false);
        findViewById(R.id.layout_notice).setVisibility(View.GONE);
    }

    /**
     * Does nothing for users who still need to register or before the profile has loaded. Owned or
     * free ids go straight to request 2; otherwise request 1 fetches the balance, and its reply
     * decides which dialog to show.
     */
    public void buyAndOpenWeChat(View view) {
        if (OUserApi.isNeedShowReg(this))
            return;

        if (user == null)
            return;

        if (1 == user.getPurchaseState() || "0".equals(user.getWxPricing())) {
            paymentApi.requestCopyAndOpenWeChat(2, user.getUserId());
        } else {
            paymentApi.requestBalance(1);
        }
    }

    public void showBuyGoldDialog(long balance) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_buy_gold, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The title shows the current balance, which was too low for the price.
        tv_title.setText(String.format("%s金币", balance));

        view.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it does not linger behind the purchase screen.
                dialog.dismiss();

                Intent intent = new Intent(getBaseContext(), BuyGoldActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void showBuyWeChatDialog(String weChatIconUrl, String weChatPrice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_buy_we_chat, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.we_chat_icon);
        // The dialog shows the viewed user's avatar, passed in as weChatIconUrl.
        simpleDraweeView.setImageURI(Uri.parse(weChatIconUrl));

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(String.format("%s金币", weChatPrice));

        view.findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sends request 3. Its success stores the WeChat ids, marks the purchase and
                // refreshes the bottom bar.
                paymentApi.requestBuyWeChat(3, user.getUserId());
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void report() {
        // A null user means the profile has not loaded, so the user is asked to check the network
        // instead of being shown the list of reasons.
        if (user == null) {
            ToastManager.showToast(getBaseContext(), "请检查网络");
        } else {
            final String[] reportReasons = getResources().getStringArray(R.array.reports);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.str_evaluating).setItems(R.array.reports, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String reason = reportReasons[which];
                            // The chosen reason is sent as its text, looked up by index in the
                            // same array that fills the dialog list. Request code -1 does not
                            // matter, because the feedback listener ignores codes.
                            feedBackApi.report(-1, user.getUserId(), reason);
                        }
                    });
            builder.create().show();
        }
    }

    public void showMore() {
        CTLog.v("luffy", "showMore");
        // The first tap expands the text to 100 lines and the next collapses it to one,
        // alternating from there.
        if (showMore) {
            tv_personal_info.setMaxLines(1);
        } else {
            tv_personal_info.setMaxLines(100);
        }

        showMore = !showMore;
    }

    @Override
    public void onClick(View v) {
        // tv_personal_info is the only view that registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.tv_personal_info:
                showMore();
                break;
        }
    }
}
