/*
 * Lists users in a RecyclerView, one row each, showing avatar, nick, coin price and an action
 * button. onBindViewHolder hands each User to ViewHolder.setUI, which fills the views and wires
 * the clicks. The avatar opens OtherInfoActivity, and tapping the row opens a dialog through
 * WeChatUtils with the user's image, nick and WeChat id. The button's text, style and click depend
 * on the user's evaluation and state. Two of those clicks go through the adapter's goEvaluate and
 * goAskPayBack, which start WriteEvaluateActivity and ReportActivity with the user's ids.
 */
package com.norvero.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.belvinia.youkong.User;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.activity.OtherInfoActivity;
import com.norvero.activity.ReportActivity;
import com.norvero.activity.WriteEvaluateActivity;
import com.norvero.util.WeChatUtils;

import java.util.ArrayList;

/**
 * 微信列表Adapter
 */
public class WeChatListAdapter extends RecyclerView.Adapter<WeChatListAdapter.ViewHolder> {

    /**
     * Kept as an Activity rather than a plain Context because it also builds the AlertDialog and
     * starts the other activities.
     */
    private Activity activity;
    private ArrayList<User> users;

    public WeChatListAdapter(Activity activity, ArrayList<User> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(2130903140, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions map one-to-one to list indexes, so getItemCount is simply the list size.
        holder.setUI(users.get(position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private DraweeView dv_portrait;
        private TextView tv_nick;
        private TextView tv_price;
        private TextView btn_action;

        public ViewHolder(View itemView) {
            super(itemView);
            dv_portrait = (DraweeView) itemView.findViewById(R.id.dv_portrait);
            tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            btn_action = (TextView) itemView.findViewById(R.id.btn_action);
        }

        public void setUI(User user) {
            String url = user.getUserImgUrl();
            // The avatar is parsed and made clickable only when a URL is present; otherwise a
            // recycled row drops the previous user's image and click.
            if (!TextUtils.isEmpty(url)) {
                setPortrait(Uri.parse(url), user.getUserId());
            } else {
                dv_portrait.setImageURI(null);
                dv_portrait.setOnClickListener(null);
            }
            setNick(user.getNick());
            // The coin value is turned into text here; setPrice then adds the unit suffix.
            setPrice(user.getCoin().toString());
            setAction(user);
        }

        //设置头像
        public void setPortrait(Uri uri, final String userId) {
            dv_portrait.setImageURI(uri);
            // The listener captures this user's id. setUI replaces or clears it on every bind, so
            // a recycled row never opens the previous user.
            dv_portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OtherInfoActivity.class);
                    intent.putExtra("user_id", userId);
                    activity.startActivity(intent);
                }
            });
        }

        //设置昵称
        public void setNick(String nick) {
            tv_nick.setText(nick);
        }

        //设置价格
        public void setPrice(String price) {
            // Example: a coin value of 30 shows as "30金币".
            tv_price.setText(String.format("%s金币", price));
        }

        //设置底部的按钮
        public void setAction(final User user) {
            final String weChatId = user.getToWeixin();
            final String userImgUrl = user.getUserImgUrl();
            final String nick = user.getNick();

            // Set on every bind, so a recycled row always copies the current user's WeChat id,
            // never an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeChatUtils.showCopyWeChatDialog(activity, userImgUrl, nick, weChatId);
                }
            });

            final String userId = user.getUserId();

            int state = user.getState();
            CTLog.debug("state : " + state);
            CTLog.debug("evaluate : " + user.getEvaluation());
            // The evaluation string overrides the numeric state: "-1" maps to -3 and "0" maps to
            // -2. Any other value, null included, keeps getState. Example: state 0 with evaluation
            // "-1" shows the evaluate button, not the refund one.
            if ("-1".equals(user.getEvaluation())) {
                state = -3;
            } else if ("0".equals(user.getEvaluation())) {
                state = -2;
            }

            CTLog.debug("state : " + state);
            // The clickable cases -3, 0 and 4 share one text color and background, and the
            // inactive cases -2, 1, 2 and 3 share another. The inactive cases clear the click
            // listener so a recycled row loses the previous user's action. Any other state leaves
            // the button as its last bind set it.
            switch (state) {
                case -2:
                    btn_action.setText(activity.getString(2131034154));
                    btn_action.setTextColor(activity.getResources().getColor(2131427372));
                    btn_action.setBackgroundResource(2130837575);
                    btn_action.setOnClickListener(null);
                    break;
                case -3://评论
                    btn_action.setText(activity.getString(2131034205));
                    btn_action.setTextColor(activity.getResources().getColor(2131427373));
                    btn_action.setBackgroundResource(2130837576);
                    btn_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes both ids so the evaluation screen knows which user and which
                            // WeChat contact it is about.
                            goEvaluate(userId, weChatId);
                        }
                    });
                    break;
                case 0://返款
                    btn_action.setText(activity.getString(2131034155));
                    btn_action.setTextColor(activity.getResources().getColor(2131427373));
                    btn_action.setBackgroundResource(2130837576);
                    btn_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // State 0 is the one case that opens a refund request, through
                            // goAskPayBack with this user's id.
                            goAskPayBack(userId);
                        }
                    });
                    break;
                case 1:
                    btn_action.setText(activity.getString(2131034153));
                    btn_action.setTextColor(activity.getResources().getColor(2131427372));
                    btn_action.setBackgroundResource(2130837575);
                    btn_action.setOnClickListener(null);
                    break;
                case 2:
                    btn_action.setText("已退款");
                    btn_action.setTextColor(activity.getResources().getColor(2131427372));
                    btn_action.setBackgroundResource(2130837575);
                    btn_action.setOnClickListener(null);
                    break;
                case 3:
                    btn_action.setText(activity.getString(2131034152));
                    btn_action.setTextColor(activity.getResources().getColor(2131427372));
                    btn_action.setBackgroundResource(2130837575);
                    btn_action.setOnClickListener(null);
                    break;
                case 4:
                    btn_action.setText("申请退款");
                    btn_action.setTextColor(activity.getResources().getColor(2131427373));
                    btn_action.setBackgroundResource(2130837576);
                    btn_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { //提示已经错过申请退款
                            // For state 4 the button reads as a refund request, but a tap only
                            // shows a notice that the three-day refund window after purchase has
                            // passed. The empty neutral handler just lets the button close the
                            // dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("已错过申请退款的时间段（购买后3天内）");
                            builder.setNeutralButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    //评论操作
    public void goEvaluate(String userId, String weChatId) {
        // Public on the adapter so the holder's button can call it. It puts the user id under
        // "user_id" and the WeChat id under "we_chat_id".
        Intent intent = new Intent();
        intent.setClass(activity, WriteEvaluateActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("we_chat_id", weChatId);
        activity.startActivity(intent);

    }

    //申请退款操作
    public void goAskPayBack(String userId) {
        // The type is put as an int extra with value 2, and the user goes under "to_user_id".
        Intent intent = new Intent();
        intent.setClass(activity, ReportActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("to_user_id", userId);
        activity.startActivity(intent);

    }
}
