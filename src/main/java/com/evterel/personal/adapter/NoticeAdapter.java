/*
 * Shows notices in RecyclerView rows inflated from p_notice_item, each row filled with a notice's
 * title, formatted creation time and text. The adapter starts with an empty list, and setList
 * swaps in a whole new list and triggers a full redraw. onBindViewHolder and getItemCount both
 * read that same list, so the row count and the positions being bound always stay in step.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the passenger's notices: title, time and text.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 until setList is called.
     */
    private List<NoticeBean> list;
    private Context context;

    public NoticeAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setList(List<NoticeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.p_notice_item, parent, false);
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(NoticeHolder holder, int position) {
        NoticeBean bean = list.get(position);
        holder.title.setText(bean.title);
        // The created value is passed to TimeUtil.YearMonHm as it is, and that helper does all the
        // formatting.
        holder.time.setText(TimeUtil.YearMonHm(bean.created));
        holder.content.setText(bean.content);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's three TextViews once when the row is inflated, so binding a row does no
     * further view lookups.
     */
    class NoticeHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView content;

        public NoticeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notice_title);
            time = itemView.findViewById(R.id.notice_time);
            content = itemView.findViewById(R.id.notice_content);
        }
    }
}
