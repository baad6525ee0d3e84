/*
 * Lists bus lines with their first and last departure times. Each row container is tagged with its
 * line id, so one shared click listener can tell which line was tapped.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.Busline;

import java.util.ArrayList;
import java.util.List;

public class QueryStationAdapter extends RecyclerView.Adapter<QueryStationAdapter.ViewHolder> {
    private Context context;
    private List<Busline> list;
    private View.OnClickListener onClickListener;

    public QueryStationAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setData(List<Busline> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_query_station_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QueryStationAdapter.ViewHolder holder, int position) {
        final Busline busline = list.get(position);
        holder.queryStationItemTvTitle.setText(busline.shortName);
        // firstHour and lastHour are seconds and are multiplied by 1000 to get milliseconds. A
        // value of 0 means no time, and placeholder text is shown instead of a clock time.
        if (busline.firstHour != 0) {
            holder.queryStationItemTvFrom.setText("早班 " + TimeUtil.getTime("HH:mm", busline.firstHour * 1000));
        } else {
            holder.queryStationItemTvFrom.setText("暂无早班时间");
        }
        if (busline.lastHour != 0) {
            holder.queryStationItemTvTo.setText("末班 " + TimeUtil.getTime("HH:mm", busline.lastHour * 1000));
        } else {
            holder.queryStationItemTvTo.setText("暂无末班时间");
        }
        // Tags the row with the line id, which the listener from setOnClickListener can read back
        // through getTag.
        holder.queryStationItemRl.setTag(busline.id);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView queryStationItemTvTitle;
        private TextView queryStationItemTvFrom;
        private TextView queryStationItemTvTo;
        private RelativeLayout queryStationItemRl;

        public ViewHolder(View view) {
            super(view);
            queryStationItemTvTitle = view.findViewById(R.id.query_station_item_tv_title);
            queryStationItemTvFrom = view.findViewById(R.id.query_station_item_tv_from);
            queryStationItemTvTo = view.findViewById(R.id.query_station_item_tv_to);
            queryStationItemRl = view.findViewById(R.id.query_station_item_rl);
            // The listener is attached only when a holder is created, so setOnClickListener must
            // be called before the list first builds its rows; holders made earlier never get it.
            if (onClickListener != null) {
                queryStationItemRl.setOnClickListener(onClickListener);
            }
        }
    }
}
