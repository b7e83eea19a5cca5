/*
 * Shows a weekly ranking of users in a RecyclerView using three row layouts. The first row holds
 * the top user alone, the second row holds the next two users side by side, and every later row
 * holds one user. getItemViewType picks the layout for each position and onCreateViewHolder
 * inflates it. onBindViewHolder maps the row position back to an index in the shared users list;
 * getItemCount makes the list one row shorter once two users share a row. Tapping a user opens
 * OtherInfoActivity with that user's id.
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

public class RankWeekAdapter extends RecyclerView.Adapter<RankWeekAdapter.ViewHolder> {
    /**
     * Held by reference and read at bind time, so rows show whatever the list holds when they are
     * bound.
     */
    private List<User> users;
    private Context context;
    private LayoutInflater layoutInflater;
    public RankWeekAdapter(Context context,final List<User> users) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.users = users;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions other than 0 and 1 keep the base adapter's default type of 0, so they get the
        // single-user layout in onCreateViewHolder.
        int viewType = super.getItemViewType(position);
        if (position == 0) {
            viewType = 1;
        } else if(position == 1){
            viewType = 2;
        }
        return viewType;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        if(viewType == 1){
            // Each view type has its own layout. The type 2 layout must contain the second- and
            // third-slot views that the ViewHolder looks up for that type.
            itemView = layoutInflater.inflate(2130903137, viewGroup, false);
        }else if(viewType == 2){
            itemView = layoutInflater.inflate(2130903139, viewGroup, false);
        }else{
            itemView = layoutInflater.inflate(2130903138, viewGroup, false);
        }

        return new ViewHolder(itemView,viewType);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if(1 == viewType){//bind the first place data
            viewHolder.setData(users.get(0), true);
        }else if(2 == viewType){//bind 2 and 3 place data
            // The third place may be missing. With only two users the second row shows user 1
            // alone and hides the third slot.
            if(users.size()>=3){
                viewHolder.setSpecialData(users.get(1),users.get(2));
            }else{
                viewHolder.setSpecialData(users.get(1));
            }

        }else{//bind the rest place data
            // Rows from position 2 on skip one index because row 1 used two users. Example with 5
            // users: getItemCount gives 4, and positions 2 and 3 bind users 3 and 4.
            viewHolder.setData(users.get(position+1),true);
        }
    }

    @Override
    public int getItemCount() {
        // From three users up, users 1 and 2 share one row, so there is one row fewer than users.
        // With 0, 1 or 2 users each user has its own row; size 2 gives rows 0 and 1, the latter
        // showing only user 1.
        int itemCount = users.size();
        if(itemCount>=3){
            itemCount = itemCount -1;
        }
        return itemCount;
    }

    /**
     * Inner class, so its click handlers can use the adapter's context. The second- and third-slot
     * views are looked up only for view type 2; in other holders they stay null, and only setData
     * is called on those holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_person;
        private TextView tv_nick;
        private TextView tv_hot_count;
        private View list_item_2;
        private View list_item_3;
        private SimpleDraweeView iv_person3;
        private TextView tv_nick3;
        private TextView tv_hot_count3;
        public ViewHolder(View itemView,int viewType) {
            super(itemView);
            iv_person = (SimpleDraweeView) itemView.findViewById(R.id.iv_person);
            tv_nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tv_hot_count = (TextView) itemView.findViewById(R.id.tv_hot_count);
            if(viewType == 2){
                list_item_2 = itemView.findViewById(R.id.list_item_2);
                list_item_3 = itemView.findViewById(R.id.list_item_3);
                iv_person3 = (SimpleDraweeView) itemView.findViewById(R.id.iv_person3);
                tv_nick3 = (TextView) itemView.findViewById(R.id.tv_nick3);
                tv_hot_count3 = (TextView) itemView.findViewById(R.id.tv_hot_count3);
            }
        }

        /**
         * Fills the avatar, nick and hot score. When clickable is true, tapping the whole row
         * opens that user's profile. The second-place row passes false because there the tap is
         * wired to list_item_2 instead.
         */
        public void setData(User user,boolean clickable) {
            iv_person.setImageURI(Uri.parse(user.getUserImgUrl()));
            tv_nick.setText(user.getNick());
            tv_hot_count.setText(user.getHotScore().toString());
            if(clickable){
                final String userId = user.getUserId();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showUser(userId);
                    }
                });
            }
        }

        /**
         * Shared by every click in the holder: logs the id, then starts OtherInfoActivity with it
         * under "user_id".
         */
        private void showUser(String userId) {
            CTLog.debug("userId = "+userId);
            Intent intent = new Intent(context,OtherInfoActivity.class);
            intent.putExtra("user_id", userId);
            context.startActivity(intent);
        }

        public void setSpecialData(User user2) {
            setData(user2,false);
            final String userId2 = user2.getUserId();
            list_item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUser(userId2);
                }
            });
            // Hides the third slot so a holder earlier bound with two users shows no leftover
            // third user.
            list_item_3.setVisibility(View.GONE);
        }

        public void setSpecialData(User user2, User user3) {
            setData(user2,false);
            final String userId2 = user2.getUserId();
            list_item_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUser(userId2);
                }
            });
            // Shows the slot again in case the one-user variant hid it on an earlier bind.
            list_item_3.setVisibility(View.VISIBLE);
            iv_person3.setImageURI(Uri.parse(user3.getUserImgUrl()));
            tv_nick3.setText(user3.getNick());
            tv_hot_count3.setText(user3.getHotScore().toString());
            final String userId3 = user3.getUserId();
            list_item_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUser(userId3);
                }
            });
        }
    }
}
