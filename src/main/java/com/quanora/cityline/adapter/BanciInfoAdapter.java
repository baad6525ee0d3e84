/*
 * Binds a list of BanciInfo schedules to RecyclerView rows, one row per departure. The caller
 * fills the list through setBanciInfos and may register a click listener. onBindViewHolder works
 * out each row's accept time from its day, hour and minute lead, then styles the row by status: 1
 * is open for sale, 2 not running and 3 sold out. Only status 1 rows report clicks, so the
 * listener receives only schedules that can be booked.
 */
package com.quanora.cityline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.BanciInfo;

import java.util.ArrayList;
import java.util.List;

//线路详情
public class BanciInfoAdapter extends RecyclerView.Adapter<BanciInfoAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount works before data arrives; setBanciInfos stores the caller's
     * list by reference.
     */
    private List<BanciInfo> banciInfos;
    private Context context;
    private OnBanciItemClickListener listener;

    public void setListener(OnBanciItemClickListener listener) {
        this.listener = listener;
    }

    public BanciInfoAdapter(Context context) {
        banciInfos = new ArrayList<>();
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row; the list must not be null, since getItemCount
     * reads its size.
     */
    public void setBanciInfos(List<BanciInfo> banciInfos) {
        this.banciInfos = banciInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cityline_banci_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        BanciInfo banciInfo = banciInfos.get(i);

        // Rows are recycled, so both branches set visibility; a row marked showTitle carries the
        // line name as a header.
        if (banciInfo.showTitle) {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(banciInfo.lineName);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        // The listener is read at tap time, so one set after binding still fires; status is
        // checked again so only status 1 schedules are passed on.
        viewHolder.itemView.setOnClickListener(v -> {
            if (listener != null && banciInfo.status == 1)
                listener.onItemClick(banciInfo);
        });
        //班次出发时间
        viewHolder.outTime.setText(banciInfo.hour);
        // The accept time is the departure minus the lead, with the minutes turned into
        // milliseconds: hour 08:30 with minute 20 gives 08:10.
        long accTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banciInfo.day + " " + banciInfo.hour) - banciInfo.minute * 60 * 1000;

        viewHolder.acceptTime.setText(TimeUtil.getTime("HH:mm", accTime));
        viewHolder.money.setText(String.valueOf(banciInfo.ticket));

        viewHolder.leftTicket.setText("余票" + banciInfo.seats + "张");

        // Both branches set every colour, icon and visibility, because a recycled holder keeps
        // whatever the previous row left.
        if (banciInfo.status == 1) {
            viewHolder.acceptDot.setImageResource(R.drawable.cy_shape_hollow_circle_yellow);
            viewHolder.outDot.setImageResource(R.drawable.cy_shape_hollow_circle_green);

            viewHolder.acceptTxt.setTextColor(Color.parseColor("#EC8B00"));
            viewHolder.outTxt.setTextColor(Color.parseColor("#079A55"));

            viewHolder.acceptTime.setTextColor(Color.parseColor("#333333"));
            viewHolder.outTime.setTextColor(Color.parseColor("#333333"));

            viewHolder.unit.setTextColor(Color.parseColor("#E15E68"));
            viewHolder.money.setTextColor(Color.parseColor("#E15E68"));

            viewHolder.leftTicket.setTextColor(Color.parseColor("#000000"));

            viewHolder.errImg.setVisibility(View.GONE);

            // This must come after setOnClickListener, which itself makes the view clickable; the
            // later call here decides the final state.
            viewHolder.itemView.setClickable(true);
        } else {
            viewHolder.acceptDot.setImageResource(R.drawable.cy_shape_hollow_circle_gray);
            viewHolder.outDot.setImageResource(R.drawable.cy_shape_hollow_circle_gray);

            viewHolder.acceptTxt.setTextColor(Color.parseColor("#333333"));
            viewHolder.outTxt.setTextColor(Color.parseColor("#333333"));

            viewHolder.acceptTime.setTextColor(Color.parseColor("#333333"));
            viewHolder.outTime.setTextColor(Color.parseColor("#333333"));

            viewHolder.unit.setTextColor(Color.parseColor("#333333"));
            viewHolder.money.setTextColor(Color.parseColor("#333333"));

            viewHolder.leftTicket.setTextColor(Color.parseColor("#333333"));

            viewHolder.errImg.setVisibility(View.VISIBLE);

            // Swapping this with setOnClickListener would make closed rows clickable again, since
            // that call turns clickability back on.
            viewHolder.itemView.setClickable(false);

            // Status 2 shows the not-on-sale image and status 3 shows the no-tickets image.
            if (banciInfo.status == 2) {
                viewHolder.errImg.setImageResource(R.mipmap.ic_not_saling);
            } else if (banciInfo.status == 3) {
                viewHolder.errImg.setImageResource(R.mipmap.ic_no_tickets);
            }
        }
    }

    @Override
    public int getItemCount() {
        return banciInfos.size();
    }

    /**
     * Looks up the row's child views once for each inflated layout, so binding does no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView title;
        ImageView acceptDot;
        ImageView outDot;
        TextView acceptTxt;
        TextView outTxt;
        TextView acceptTime;
        TextView outTime;
        TextView unit;
        TextView money;
        TextView leftTicket;
        ImageView errImg;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            acceptDot = itemView.findViewById(R.id.accept_dot);
            outDot = itemView.findViewById(R.id.out_dot);
            acceptTxt = itemView.findViewById(R.id.accept_txt);
            outTxt = itemView.findViewById(R.id.out_txt);
            acceptTime = itemView.findViewById(R.id.accept_time);
            outTime = itemView.findViewById(R.id.out_time);
            unit = itemView.findViewById(R.id.unit);
            money = itemView.findViewById(R.id.money);
            leftTicket = itemView.findViewById(R.id.left_ticket);
            errImg = itemView.findViewById(R.id.err_img);
        }
    }
}
