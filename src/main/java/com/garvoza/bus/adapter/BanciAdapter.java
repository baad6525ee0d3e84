/*
 * Shows one ticket_item row per schedule entry, with the line name, start station, a distance
 * label and the fare, and opens LineDetailActivity when a row is tapped. setBanciInfos swaps in a
 * new list together with the chosen start and end stations, so each tap sends the station pair
 * that was set with the current list. Until setBanciInfos is called, the list is empty and both
 * stations are null.
 */
package com.garvoza.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvoza.bus.R;
import com.garvoza.bus.activity.LineDetailActivity;
import com.garvoza.bus.entity.BanciInfo;
import com.garvoza.bus.entity.BusStation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BanciAdapter extends RecyclerView.Adapter<BanciAdapter.ViewHolder> {

    private Context context;
    private List<BanciInfo> banciInfos;
    private BusStation startStation, endStation;

    public BanciAdapter(Context context) {
        this.context = context;
        banciInfos = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it, and redraws every row at once.
     */
    public void setBanciInfos(List<BanciInfo> banciInfos, BusStation startStation, BusStation endStation) {
        this.banciInfos = banciInfos;
        this.startStation = startStation;
        this.endStation = endStation;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ticket_item, viewGroup,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final BanciInfo info = banciInfos.get(i);

        viewHolder.banciName.setText(info.lineName);
        viewHolder.currentStation.setText(info.startStation);
        long dis = info.dis;
        String disTxt;
        // A distance of exactly 1000 stays in metres, giving "距您1000m"; 1500 takes this branch,
        // and 1500 / 1000.0 = 1.5 is formatted as "距您1.5km".
        if (dis > 1000) {
            disTxt = "距您" + new DecimalFormat("#.0").format(dis / (double) 1000) + "km";
        } else {
            disTxt = "距您" + dis + "m";
        }
        viewHolder.distance.setText(disTxt);
        viewHolder.money.setText(String.valueOf(info.money));

        // Each bind sets a new listener that captures this row's info, so a recycled holder never
        // opens an earlier row. The start and end stations are read from the fields at click time.
        viewHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, LineDetailActivity.class);
            // BanciInfo travels as a Serializable extra, and its lineStations list goes with it.
            intent.putExtra("banciInfo", info);
            intent.putExtra("startStation", startStation);
            intent.putExtra("endStation", endStation);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return banciInfos.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binds reuse them instead of searching
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView banciName, money, currentStation, distance;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            banciName = itemView.findViewById(R.id.banci_name);
            money = itemView.findViewById(R.id.money);
            currentStation = itemView.findViewById(R.id.current_station);
            distance = itemView.findViewById(R.id.distance);
        }
    }
}
