/*
 * Lists Notice records as rows showing a formatted time and the notice content. The holder is an
 * inner class, so it reads the notice straight from the adapter's list by position instead of
 * being handed the record.
 */
package com.norvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvinia.youkong.Notice;
import com.norvero.R;
import com.norvero.util.Utils;

import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    private Context context;
    private List<Notice> notices;

    public NotificationAdapter(Context context, List<Notice> notices) {
        this.context = context;
        this.notices = notices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_notification, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the position is passed here, and setData fetches the notice from the outer list
        // itself.
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date_time;
        private SimpleDraweeView iv_icon;
        private TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date_time = (TextView) itemView.findViewById(R.id.tv_date_time);
            iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }

        /**
         * Any exception while reading or formatting the action time is printed and replaced by the
         * current time, so the time view still gets a date. Setting the content happens after the
         * try block, outside this handling.
         */
        public void setData(int position) {
            try {
                //set date time
                String time = Utils.getDate(new Date(notices.get(position).getActionTime()));
                tv_date_time.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
                String time = Utils.getDate(new Date());
                tv_date_time.setText(time);
            }
            tv_content.setText(notices.get(position).getContent());
        }
    }
}
