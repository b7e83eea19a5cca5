/*
 * Lists Order records as coin-change rows, with the memo as title, a signed and colored coin
 * amount, the formatted creation time and a status. onBindViewHolder hands the whole Order at the
 * position to setData, which does all the formatting. The theme and gold colors are resolved
 * through the adapter's context each time a row is bound.
 */
package com.norvero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinia.youkong.Order;
import com.norvero.R;
import com.norvero.util.Utils;

import java.util.Date;
import java.util.List;

public class GoldDetailAdapter extends RecyclerView.Adapter<GoldDetailAdapter.ViewHolder> {
    private Context context;
    private List<Order> orders;

    public GoldDetailAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_gold_detail, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(orders.get(position));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_gold;
        TextView tv_date_time;
        TextView tv_type;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_gold = (TextView) itemView.findViewById(R.id.tv_gold);
            tv_date_time = (TextView) itemView.findViewById(R.id.tv_date_time);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }

        public void setData(Order order) {
            tv_title.setText(order.getMemo());
            int gold = Integer.valueOf(order.getCoin());
            int colorId;
            // Positive amounts get the theme color and a leading "+". Zero and negative amounts
            // use the gold color with no added sign, because a negative int already prints its own
            // "-". So 50 shows "+50金币", -20 shows "-20金币" and 0 shows "0金币".
            if(gold > 0) {
                colorId = R.color.main_theme_color;
            } else {
                colorId = R.color.gold_color;
            }
            String sign;
            if(gold > 0) {
                sign = "+";
            } else {
                sign = "";
            }
            tv_gold.setTextColor(context.getResources().getColor(colorId));
            tv_gold.setText(sign + gold + "金币");
            // The creation time is read as epoch milliseconds by Date and formatted by
            // Utils.getDate, the same way the other list adapters format their times.
            tv_date_time.setText(Utils.getDate(new Date(order.getCreateTime())));
            String status = order.getStatus();
            // A null status clears the view, so a recycled row does not keep the status of an
            // earlier Order.
            if(status == null) {
                tv_type.setText("");
            } else {
                tv_type.setText(status);
            }
        }
    }
}
