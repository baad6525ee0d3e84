/*
 * Shows bus trips between the given start and end stops, one row per QueryBusListBean, with a
 * title strip naming both stops on the first row only. Each row is judged bookable or not from the
 * stop-sale time and the seat count. ChangeItem then sets the row's clickability, status icon and
 * colours to match. Taps on bookable rows go to the listener set with setListener.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.QueryBusListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QueryBusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<QueryBusListBean> list;
    private OnItemClickListener listener;
    private String startName, endName;
    /**
     * Formats prices with two decimals, so 12.5 becomes 12.50.
     */
    private final DecimalFormat format;

    public QueryBusAdapter(Context context, String startName, String endName) {
        this.context = context;
        list = new ArrayList<>();
        format = new DecimalFormat("0.00");
        this.startName = startName;
        this.endName = endName;
    }

    public void setData(List<QueryBusListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_query_bus_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final QueryBusListBean bean = list.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        // Only row 0 carries the title; other rows hide the strip so a recycled first row does not
        // keep it.
        if (position == 0) {
            holder.queryBusItemFlTop.setVisibility(View.VISIBLE);
            holder.queryBusItemTvTitle.setText("上车点:" + startName + " " + "下车点:" + endName);
        } else {
            holder.queryBusItemFlTop.setVisibility(View.GONE);
        }
        // Set before ChangeItem on purpose: setOnClickListener makes a view clickable again, so
        // the later setClickable(false) is what blocks taps on unbookable rows. With a null
        // listener, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(bean);
            }
        });
        //已过停售时间
        if (((System.currentTimeMillis()) >= ((bean.time - bean.stopSaleMinute * 60) * 1000L)) ) {
            holder.queryBusItemTvTicket.setText("0张");
            holder.queryBusItemIvStatus.setImageResource(R.mipmap.c_stop_sale);
            ChangeItem(holder, false);
        } else {
            // restrict 1 hides the seat count and shows that plenty remain. Otherwise the count is
            // shown, and 0 seats marks the trip sold out.
            if (bean.restrict == 1) {
                holder.queryBusItemTvTicket.setText("余票充足");
                ChangeItem(holder, true);
            } else {
                holder.queryBusItemTvTicket.setText(bean.seats + "张");
                if (bean.seats == 0) {
                    holder.queryBusItemIvStatus.setImageResource(R.mipmap.c_no_ticket);
                    ChangeItem(holder, false);
                } else {
                    ChangeItem(holder, true);
                }
            }
        }
        holder.queryBusItemTvPrise.setText("￥" + format.format(bean.ticket));
        holder.queryBusItemTvTime.setText(TimeUtil.getTime("HH:mm", bean.time * 1000L));
    }

    /**
     * Called from every branch, so a recycled row never keeps the previous row's state. The status
     * icon is hidden for bookable rows, so an image set just before is only seen on unbookable
     * ones.
     */
    private void ChangeItem(ViewHolder holder, boolean bookable) {
        holder.itemView.setClickable(bookable);
        holder.queryBusItemIvStatus.setVisibility(bookable ? View.GONE : View.VISIBLE);
        holder.queryBusItemTvTicket.setTextColor(ContextCompat.getColor(context, bookable ? R.color.colorGreen : R.color.colorDesc));
        holder.queryBusItemTvTime.setTextColor(ContextCompat.getColor(context, bookable ? R.color.colorGreen : R.color.colorDesc));
        holder.queryBusItemTvPrise.setTextColor(ContextCompat.getColor(context, bookable ? R.color.colorRed : R.color.colorDesc));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView queryBusItemIvStatus;
        FrameLayout queryBusItemFlTop;
        TextView queryBusItemTvTitle;
        TextView queryBusItemTvTime;
        TextView queryBusItemTvTicket;
        TextView queryBusItemTvPrise;

        public ViewHolder(View view) {
            super(view);
            queryBusItemIvStatus = view.findViewById(R.id.query_bus_item_iv_status);
            queryBusItemFlTop = view.findViewById(R.id.query_bus_item_fl_top);
            queryBusItemTvTitle = view.findViewById(R.id.query_bus_item_tv_title);
            queryBusItemTvTime = view.findViewById(R.id.query_bus_item_tv_time);
            queryBusItemTvTicket = view.findViewById(R.id.query_bus_item_tv_ticket);
            queryBusItemTvPrise = view.findViewById(R.id.query_bus_item_tv_prise);

        }
    }

    public interface OnItemClickListener {
        void onClick(QueryBusListBean bean);
    }
}
