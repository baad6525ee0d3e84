/*
 * Renders BanciInfo time slots as rows with an optional line-name header, a price and a start–end
 * time range, and hands the tapped slot to an OnBanciItemClickListener. Whether a header shows
 * comes only from each entry's showTitle flag. The list's producer computes that flag, and the
 * adapter does no grouping of its own. setBanciInfos replaces the whole list and redraws. The
 * listener is read at tap time.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.BanciInfo;

import java.util.ArrayList;
import java.util.List;

public class BanciInfoAdapter extends RecyclerView.Adapter<BanciInfoAdapter.ViewHolder> {

    private Context               context;
    private List<BanciInfo>       banciInfos = new ArrayList<>();
    private OnBanciItemClickListener listener;

    public void setListener(OnBanciItemClickListener listener) {
        this.listener = listener;
    }

    public BanciInfoAdapter(Context context) {
        this.context = context;
    }

    public void setBanciInfos(List<BanciInfo> banciInfos) {
        this.banciInfos = banciInfos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pinche_banci_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final BanciInfo info = banciInfos.get(position);
        // Both branches set visibility because a recycled holder may still carry the header state
        // of an earlier row.
        if (info.showTitle) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(info.lineName);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        // The price is the sign ￥ followed by the double's default text, so 12.0 shows as ￥12.0.
        holder.price.setText("￥" + info.price);
        // Start and end times are each formatted with the HH:mm pattern and joined by " - ", e.g.
        // 08:00 - 09:30.
        holder.timeZone.setText(TimeUtil.getTime("HH:mm", info.startTime) + " - " + TimeUtil.getTime("HH:mm", info.endTime));

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banciInfos.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, timeZone, price;

        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            title = itemView.findViewById(R.id.title);
            timeZone = itemView.findViewById(R.id.time_zone);
            price = itemView.findViewById(R.id.price_text);
        }
    }
}
