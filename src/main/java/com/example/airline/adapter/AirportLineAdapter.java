/*
 * Adapter for the airport line list. It starts with an empty list, so getItemCount is 0 until
 * setList is called. Each row shows the start and end station names. A tap opens the schedule
 * screen through ARouter, passing the row's station objects and today's date as a string.
 */
package com.example.airline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.utils.TimeUtil;
import com.example.airline.R;
import com.example.airline.pojo.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Replaced wholesale by setList, so the adapter reads the caller's list object directly.
     */
    private List<AirportLineBean> list;

    public AirportLineAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<AirportLineBean> list) {
        this.list = list;
        // A full refresh is used instead of per-item notifications, so every visible row is
        // rebound.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only one layout and holder type exist, and the view-type argument is ignored.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.main_item, viewGroup, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // This cast holds because onCreateViewHolder only ever returns ContentViewHolder.
        ContentViewHolder cViewHolder = (ContentViewHolder) viewHolder;
        AirportLineBean bean = list.get(i);

        // A null name skips setText, so the text view keeps whatever it held before.
        if (bean.startStation != null) {
            cViewHolder.mainItemTvStart.setText(bean.startStation);
        }
        if (bean.endStation != null) {
            cViewHolder.mainItemTvEnd.setText(bean.endStation);
        }

        // The lambda captures the bean bound at this moment, and rebinding the holder replaces the
        // listener.
        cViewHolder.itemView.setOnClickListener(v -> {
            ARouter.getInstance()
                    .build("/pinche/BanciInfoActivity")
                    .withSerializable("startStation", bean.startStationVo)
                    .withSerializable("endStation", bean.endStationVo)
                    .withString("day", TimeUtil.getTime("MM月dd日", System.currentTimeMillis()))
                    .navigation();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView mainItemTvStart;
        TextView mainItemTvEnd;

        public ContentViewHolder(View view) {
            super(view);
            mainItemTvStart = view.findViewById(R.id.main_item_tv_start);
            mainItemTvEnd = view.findViewById(R.id.main_item_tv_end);
        }
    }
}
