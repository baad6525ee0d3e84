/*
 * Binds a list of AirLine entries to RecyclerView rows, each showing the start and end station
 * names, and passes a tapped row's entry to an optional OnAirLineItemClickListener. The list
 * starts empty, so getItemCount is 0 until setLines is called. setLines swaps in a new list and
 * redraws every row. The click lambda reads the listener field when the row is tapped rather than
 * when it is bound, so a listener set after binding still receives taps.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.AirLine;

import java.util.ArrayList;
import java.util.List;

public class AirLineAdapter extends RecyclerView.Adapter<AirLineAdapter.ViewHolder> {

    private Context               context;
    private List<AirLine>         lines;
    OnAirLineItemClickListener    listener;

    public void setListener(OnAirLineItemClickListener listener) {
        this.listener = listener;
    }

    public AirLineAdapter(Context context) {
        this.context = context;
        lines = new ArrayList<>();
    }


    public void setLines(List<AirLine> lines) {
        // Keeps the caller's list object itself rather than a copy, so later edits to it are only
        // drawn after another notify call.
        this.lines = lines;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's XML params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_air_line, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Held in a final local so the click lambda keeps the entry bound to this position at bind
        // time.
        final AirLine line = lines.get(position);
        holder.startStation.setText(line.startStation);
        holder.endStation.setText(line.endStation);

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(line);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView startStation, endStation;

        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            startStation = itemView.findViewById(R.id.start_station);
            endStation = itemView.findViewById(R.id.end_station);
        }
    }
}
