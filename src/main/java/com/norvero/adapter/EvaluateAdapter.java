/*
 * Shows a list of Evaluation records in a RecyclerView, one list_item_evaluate row per entry, with
 * portrait, nickname, content and a formatted time. onCreateViewHolder inflates a row and looks up
 * its four views once, and onBindViewHolder reads the entry at the position and passes each field
 * to a holder setter. The type given to the constructor decides whether tapping a portrait opens
 * OtherInfoActivity for the entry's to-user id. The adapter keeps the caller's list reference, so
 * later changes to that list appear after the usual RecyclerView notify calls.
 */
package com.norvero.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.DraweeView;
import com.belvinia.youkong.Evaluation;
import com.norvero.R;
import com.norvero.activity.OtherInfoActivity;
import com.norvero.util.Utils;

import java.util.ArrayList;
import java.util.Date;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Evaluation> evaluations;
    /**
     * Mode flag from the caller, read only in setPortrait, where types 0 and 1 make the portrait
     * open a profile.
     */
    private int type;

    public EvaluateAdapter(Context context, ArrayList<Evaluation> evaluations, int type) {
        this.context = context;
        this.evaluations = evaluations;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_evaluate, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Evaluation evaluation = evaluations.get(position);
        holder.setPortrait(Uri.parse(evaluation.getUserImgUrl()), evaluation.getToUserId());
        holder.setNick(evaluation.getNick());
        holder.setContent(evaluation.getContent());
        // The action time is wrapped in a Date, so it is read as milliseconds since the epoch, and
        // Utils.getDate turns it into the shown text.
        holder.setTime(Utils.getDate(new Date(evaluation.getActionTime())));
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return evaluations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private DraweeView dv_portrait;
        private com.norvero.view.font.TextView tv_nick;
        private com.norvero.view.font.TextView tv_content;
        private com.norvero.view.font.TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            dv_portrait = (DraweeView) itemView.findViewById(R.id.dv_portrait);
            tv_nick = (com.norvero.view.font.TextView) itemView.findViewById(R.id.tv_nick);
            tv_content = (com.norvero.view.font.TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (com.norvero.view.font.TextView) itemView.findViewById(R.id.tv_time);
        }

        /**
         * userId is final so the anonymous listener can capture it; on a tap the listener passes
         * it as the "user_id" extra to OtherInfoActivity, started from the adapter's context.
         */
        public void setPortrait(Uri uri, final String userId) {
            // portraits open the user's profile only for adapter types 0 and 1
            if(type == 0 || type == 1) {
                dv_portrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OtherInfoActivity.class);
                        intent.putExtra("user_id", userId);
                        context.startActivity(intent);
                    }
                });
            }
            dv_portrait.setImageURI(uri);
        }

        public void setNick(String nick) {
            tv_nick.setText(nick);
        }

        public void setContent(String content) {
            tv_content.setText(content);
        }

        public void setTime(String time) {
            tv_time.setText(time);
        }
    }
}
