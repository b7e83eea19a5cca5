/*
 * Shows a ranked list of users in which the first two rows use special layouts. Row 0 shows the
 * top user alone, row 1 shows the second and third users side by side, and each later row holds
 * one user. getItemViewType marks rows 0 and 1, onCreateViewHolder picks a layout for each type,
 * and onBindViewHolder maps rows to list indexes, shifting by one from row 2 on because row 1
 * holds two users. Tapping a user opens OtherInfoActivity with that user's id.
 */
package com.norvero.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvinia.youkong.User;
import com.norvero.Log.CTLog;
import com.norvero.R;
import com.norvero.activity.OtherInfoActivity;

import java.util.List;

public class RankUserAdapter extends RecyclerView.Adapter<RankUserAdapter.ViewHolder> {
    private List<User> users;
    private Context context;
    private LayoutInflater layoutInflater;

    public RankUserAdapter(Context context, List<User> users) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows after 1 keep the default type from super, which is 0, and use list_item_rank.
        int type = super.getItemViewType(position);
        if (position == 0) {
            type = 1;
        } else if (position == 1) {
            type = 2;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = R.layout.list_item_rank;
        if (viewType == 1) {
            resource = R.layout.list_item_rank_one;
        } else if (viewType == 2) {
            resource = R.layout.list_item_rank_two_three;
        }
        View itemView = layoutInflater.inflate(resource, parent, false);
        ViewHolder holder = new ViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The type is recomputed from the position instead of read from the holder, and both come
        // from getItemViewType, so they agree.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            holder.setData(users.get(0), true);
        } else if (viewType == 2) {
            // second row shows the second and third users together
            if (users.size() >= 3) {
                holder.setSpecialData(users.get(1), users.get(2));
            } else {
                holder.setSpecialData(users.get(1));
            }
        } else {
            // Row r shows users.get(r + 1), so row 2 shows the fourth user, at index 3.
            holder.setData(users.get(position + 1), true);
        }
    }

    @Override
    public int getItemCount() {
        int size = users.size();
        // With three or more users, row 1 holds two users, so there is one row fewer than users
        // and 5 users give 4 rows. With 2 users the count stays 2 and row 1 shows the second user
        // alone. 1 user gives one row and 0 users give none.
        return size >= 3 ? size - 1 : size;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_person;
        private TextView tv_nick;
        private TextView tv_hot_count;
        private View list_item_2;
        private View list_item_3;
        private SimpleDraweeView iv_person3;
        private TextView tv_nick3;
        private TextView tv_hot_count3;

        /**
         * The views for the third user and for the two clickable halves are looked up only for
         * type 2. For other types they stay null, and only setData is used on those holders.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            iv_person = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tv_hot_count = (TextView) itemView.findViewById(R.id.tv_hot_count);
            if (viewType == 2) {
                list_item_2 = itemView.findViewById(R.id.list_item_2);
                list_item_3 = itemView.findViewById(R.id.list_item_3);
                iv_person3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_person3);
                tv_nick3 = (TextView) itemView.findViewById(R.id.tv_nick3);
                tv_hot_count3 = (TextView) itemView.findViewById(R.id.tv_hot_count3);
            }
        }

        /**
         * With clickable false no row-wide listener is set. setSpecialData relies on this so taps
         * go to the separate halves, each opening its own user.
         */
        public void setData(User user, boolean clickable) {
            iv_person.setImageURI(Uri.parse(user.getUserImgUrl()));
            tv_nick.setText(user.getNick());
            // getHotScore returns an object whose toString text is shown as the hot count.
            tv_hot_count.setText(user.getHotScore().toString());
            if (clickable) {
                final String userId = user.getUserId();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUser(userId);
                    }
                });
            }
        }

        /**
         * Starts OtherInfoActivity from the adapter's context with the id under the "user_id"
         * extra, the same extra EvaluateAdapter uses.
         */
        private void showUser(String userId) {
            CTLog.debug("userId = " + userId);
            Intent intent = new Intent(context, OtherInfoActivity.class);
            intent.putExtra("user_id", userId);
            context.startActivity(intent);
        }

        public void setSpecialData(User user2) {
            setData(user2, false);
            final String userId2 = user2.getUserId();
            list_item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUser(userId2);
                }
            });
            // Hiding the third half matters when a holder is reused, because one that earlier
            // showed three users would otherwise keep the old third user on screen.
            list_item_3.setVisibility(View.GONE);
        }

        public void setSpecialData(User user2, User user3) {
            setData(user2, false);
            final String userId2 = user2.getUserId();
            list_item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUser(userId2);
                }
            });
            // The third half is made visible again, because this holder may have been hidden by
            // the one-user overload.
            list_item_3.setVisibility(View.VISIBLE);
            iv_person3.setImageURI(Uri.parse(user3.getUserImgUrl()));
            tv_nick3.setText(user3.getNick());
            tv_hot_count3.setText(user3.getHotScore().toString());
            final String userId3 = user3.getUserId();
            list_item_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUser(userId3);
                }
            });
        }
    }
}
