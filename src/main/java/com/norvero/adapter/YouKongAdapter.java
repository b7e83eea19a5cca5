/*
 * Lists users in a RecyclerView, one row each. A row shows the avatar, the nick with a gender
 * icon, age and star sign, and the distance from the location LocationUtils reads. It also shows a
 * personal sign and a WeChat price label. onBindViewHolder passes each User and its position to
 * ViewHolder.setData, which fills the views and sets two clicks. The WeChat area reports the user
 * and position to an optional ItemClickListener supplied by the owner, and the rest of the row
 * opens OtherInfoActivity.
 */
package com.norvero.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belvinia.youkong.User;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.activity.OtherInfoActivity;
import com.norvero.util.LocationUtils;
import com.norvero.util.StringUtils;
import com.norvero.util.ToastManager;

import java.util.List;

public class YouKongAdapter extends RecyclerView.Adapter<YouKongAdapter.ViewHolder> {
    private Context context;
    private List<User> users;

    public YouKongAdapter(Context context, List<User> list) {
        this.context = context;
        this.users = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2130903141, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(users.get(position), position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Optional; while null, taps on the WeChat area do nothing. It is read when a tap happens, so
     * setting it after rows are bound still takes effect.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static interface ItemClickListener {
        public void onItemClick(User user, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView iv_photo_head;
        private final TextView tv_nick;
        private final TextView tv_age;
        private final TextView tv_star;
        private final TextView tv_distance;
        private final TextView tv_personal_sign;
        private final View layout_we_chat;
        private final TextView tv_we_chat_buy_open;

        public ViewHolder(View view) {
            super(view);
            iv_photo_head = (SimpleDraweeView) view.findViewById(R.id.iv_photo_head);
            tv_nick = (TextView) view.findViewById(R.id.tv_nick);
            tv_age = (TextView) view.findViewById(R.id.tv_age);
            tv_star = (TextView) view.findViewById(R.id.tv_star);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            tv_personal_sign = (TextView) view.findViewById(R.id.tv_personal_sign);
            layout_we_chat = view.findViewById(R.id.layout_we_chat);
            tv_we_chat_buy_open = (TextView) view.findViewById(R.id.tv_we_chat_buy_open);
        }

        public void setData(final User user, final int position) {
            iv_photo_head.setImageURI(Uri.parse(user.getUserImgUrl()));
            tv_nick.setText(user.getNick());
            CTLog.debug("user.getGender() = " + user.getGender());
            int sex = user.getGender();
            Drawable genderIcon = null;
            // Genders 1 and 0 pick an icon. Any other value leaves it null, which also clears an
            // icon left by a reused row. The icon goes in the right-hand slot.
            if (1 == sex) {
                genderIcon = context.getResources().getDrawable(2130837659);
            } else if (sex == 0) {
                genderIcon = context.getResources().getDrawable(2130837658);
            }
            tv_nick.setCompoundDrawablesWithIntrinsicBounds(null, null, genderIcon, null);

            // Age and star sign show or hide together. A null or zero age hides both, and the else
            // branch makes them visible again for a recycled row that had hidden them.
            if (user.getAge() == null || user.getAge() == 0) {
                tv_age.setVisibility(View.GONE);
                tv_star.setVisibility(View.GONE);
            } else {
                tv_age.setVisibility(View.VISIBLE);
                tv_star.setVisibility(View.VISIBLE);

                tv_age.setText(user.getAge().toString());
                tv_star.setText(user.getConstellation());
            }

            // Straight-line distance in km from the location LocationUtils.readLatLng returns to
            // the user's lat/lng. StringUtils formats it and a "km" suffix is added.
            LatLng myLocation = LocationUtils.readLatLng();//我的位置
            float distanceKm = LocationUtils.calculateLineDistance(
                    user.getLat(), user.getLng(),
                    myLocation.latitude, myLocation.longitude,
                    LocationUtils.DistanceUnit.KM);

            String formattedDistance = StringUtils.formatDistanceString(distanceKm);

            String distance = formattedDistance + "km";
            tv_distance.setText(distance);

            tv_personal_sign.setText(user.getPersonalInfo());
            String price;
            CTLog.v("luffy", "user.getPurchaseState() = " + user.getPurchaseState());
            // A purchase state of 1 shows free whatever the pricing. Otherwise a pricing of "0"
            // shows free, and any other value gets the coin suffix, e.g. "20" becomes "20金币".
            if (1 == user.getPurchaseState()) {
                price = "免费";
            } else {
                if ("0".equals(user.getWxPricing())) {
                    price = "免费";
                } else {
                    price = user.getWxPricing() + "金币";
                }
            }
            // Passes the user together with the position captured when this row was bound.
            layout_we_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null){
                        itemClickListener.onItemClick(user,position);
                    }
                }
            });
            tv_we_chat_buy_open.setText(price);

            final String userId = user.getUserId();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty user id shows a toast instead of opening the profile, since there
                    // would be no id to pass as "user_id".
                    if (TextUtils.isEmpty(userId)) {
                        ToastManager.showToast(context, "请检查网络");
                    } else {
                        Intent intent = new Intent(context, OtherInfoActivity.class);
                        intent.putExtra("user_id", userId);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
