/*
 * Fills a profile screen from a User object and opens a matching activity for each tapped row.
 * onCreateView inflates the layout and resolves the sex labels. onViewCreated then creates UserApi
 * with its result listener, and initLayout looks up the views and does a first refreshLayout.
 * Every onResume repaints from the cache and asks UserApi.getUserInfo for fresh data under request
 * code 1, and the success callback repaints again. Each refreshLayout first refills the shared
 * user field from the cache, so the views show the cached copy as of that call.
 */
package com.norvero.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.activity.EditWeiXinPriceActivity;
import com.norvero.activity.EvaluateListActivity;
import com.norvero.activity.GoldActivity;
import com.norvero.activity.MineInfoActivity;
import com.norvero.activity.NotificationActivity;
import com.norvero.activity.PhotoActivity;
import com.norvero.activity.SettingActivity;
import com.norvero.activity.WeChatListActivity;
import com.norvero.api.ApiResult;
import com.norvero.api.ApiReturnResultListener;
import com.norvero.api.UserApi;
import com.norvero.entity.User;
import com.norvero.util.StringUtils;
import com.norvero.util.Utils;
import com.norvero.view.font.TextView;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    UserApi userApi;
    /**
     * Single User instance reused for every cache read and network fetch.
     */
    User user = new User();
    private View rootView;

    /**
     * Sex labels are resolved once in onCreateView so setSex can run without reading resources.
     */
    private String str_female, str_male, str_sex_secrecy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_mine, container, false);
        // getString needs the fragment attached to an activity, so a detached fragment falls back
        // to literal labels.
        if (isAdded()) {
            str_female = getString(R.string.sex_female);
            str_male = getString(R.string.sex_male);
            str_sex_secrecy = getString(R.string.sex_secrecy);
        } else {
            str_female = "女";
            str_male = "男";
            str_sex_secrecy = "保密";
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userApi = new UserApi(getActivity());
        userApi.setReturnResultListener(new ApiReturnResultListener() {
            @Override
            public <T> void onReturnSucceedResult(int reCode, ApiResult<T> result) {
                switch (reCode) {
                    case 1:
                        // The response can arrive after the fragment is detached. refreshLayout
                        // calls getString, which would then fail, so the repaint is skipped.
                        if (isAdded()) {
                            refreshLayout();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public <T> void onReturnFailResult(int reCode, ApiResult<T> result) {

            }
        });
        initLayout();
    }

    @Override
    protected void onResumeFragment() {
        super.onResumeFragment();
        CTLog.debug("onResumeFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        CTLog.debug("onResume");
        // Repaints from the cache first so the screen is filled before the network reply. This
        // relies on onViewCreated having already set userApi and the views.
        refreshLayout();
        // Request code 1 is the only code the success listener acts on.
        userApi.getUserInfo(1, user);
    }

    SimpleDraweeView ivPortrait;
    TextView tvNick, tvSex, tvPrice, tvGold, tv_photo, tv_notice, tv_weixin, tv_comment;

    /**
     * Must run after rootView is inflated. Every view field it sets is read by refreshLayout and
     * setSex.
     */
    private void initLayout() {
        rootView.findViewById(R.id.rl_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ll_top).setOnClickListener(this);
        rootView.findViewById(R.id.rl_photo).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gold).setOnClickListener(this);
        rootView.findViewById(R.id.rl_price).setOnClickListener(this);
        rootView.findViewById(R.id.rl_notice).setOnClickListener(this);
        rootView.findViewById(R.id.rl_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.rl_comment).setOnClickListener(this);

        ivPortrait = (SimpleDraweeView) rootView.findViewById(R.id.iv_portrait);
        tvNick = (TextView) rootView.findViewById(R.id.tv_nick);
        tvSex = (TextView) rootView.findViewById(R.id.tv_sex);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        tvGold = (TextView) rootView.findViewById(R.id.tv_gold);
        tv_photo = (TextView) rootView.findViewById(R.id.tv_photo);
        tv_notice = (TextView) rootView.findViewById(R.id.tv_notice);
        tv_weixin = (TextView) rootView.findViewById(R.id.tv_weixin);
        tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);

        refreshLayout();
    }

    private void refreshLayout() {
        UserApi.getCacheUserInfo(user);
        tvNick.setText(user.getNick());
        setSex();
        if (StringUtils.isNotEmpty(user.getUserImgUrl())) {
            // Images from the own image host are requested in a size fitted to the screen
            if (user.getUserImgUrl().contains("photos.example")) {
                ivPortrait.setImageURI(Uri.parse(Utils.getFitScreenImageUrl(user.getUserImgUrl(), Utils.d2p(57))));
            } else {
                ivPortrait.setImageURI(Uri.parse(user.getUserImgUrl()));
            }
        }
        // Price and balance become strings by concatenation, and the price gets the currency
        // suffix from resources.
        tvPrice.setText(user.getWxPricing() + getString(R.string.yuan));
        tvGold.setText(user.getBalance() + "");
        // Shows the value Utils.countStr returns for the pics string and the separator "," over a
        // fixed 8, for example "3/8".
        String photo = String.format("%s/8", Utils.countStr(user.getPics(), ","));
        tv_photo.setText(photo);
        tv_notice.setText(user.getNoticeCount());
        tv_weixin.setText(user.getBuyWeixinCount() + "");
        tv_comment.setText(user.getEvaluationCount());
    }

    private void setSex() {
        String sex = "";
        // Gender 0 maps to the female label, 1 to male, and any other value to the secrecy label.
        if (user.getGender() == 0) {
            sex += str_female;
        } else if (user.getGender() == 1) {
            sex += str_male;
        } else {
            sex += str_sex_secrecy;
        }
        // Age and constellation are appended only when present. For example, gender 1, age 25 and
        // an empty constellation give the male label followed by " 25岁".
        if (user.getAge() > 0) {
            sex += " " + user.getAge() + "岁";
        }
        if (StringUtils.isNotEmpty(user.getConstellation())) {
            sex += " " + user.getConstellation();
        }
        tvSex.setText(sex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting: {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_top:{
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_photo:{
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.ll_gold: {
                Intent intent = new Intent(getActivity(), GoldActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_price: {
                Intent intent = new Intent(getActivity(), EditWeiXinPriceActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_notice: {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_weixin: {
                Intent intent = new Intent(getActivity(), WeChatListActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_comment: {
                Intent intent = new Intent(getActivity(), EvaluateListActivity.class);
                // The evaluation list receives the user's positive and negative counts as extras
                // under key_good and key_bad.
                intent.putExtra("key_good", user.getPositiveCount());
                intent.putExtra("key_bad", user.getNegativeCount());
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }
}
