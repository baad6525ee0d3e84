/*
 * Shows stations one row each, with a letter header on the first row of each letter group.
 * setStations swaps in the caller's list and redraws everything. onBindViewHolder decides the
 * header by asking getPositionForSection, a scan from the top, whether this row is the first with
 * its letter, so the headers come out right only when the caller has grouped the rows by letter.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stations sorted by firstLetter, the letter shown above the first row of each group. A tap
 * passes the shown station to the listener.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder> {

    public interface OnStationClickListener {
        void onStationClick(Station station);
    }

    private Context context;
    /**
     * Starts empty, so getItemCount and the letter search work before the first setStations.
     * setStations keeps the given list itself, not a copy.
     */
    private List<Station> stations = new ArrayList<>();
    private OnStationClickListener listener;

    public StationAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnStationClickListener listener) {
        this.listener = listener;
    }

    public void setStations(List<Station> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    /**
     * The first row whose letter is this one, or -1.
     */
    public int getPositionForSection(String letter) {
        for (int i = 0; i < stations.size(); i++) {
            // equalsIgnoreCase is false against a null letter, so rows without a letter never
            // match, and a letter with no row gives -1.
            if (letter.equalsIgnoreCase(stations.get(i).firstLetter)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pinche_station, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Station station = stations.get(position);
        String letter = station.firstLetter == null ? "" : station.firstLetter;
        // A null letter becomes an empty string, which no row matches, so those rows show no
        // header. For the letters A, A, B, row 2 shows B, and row 1 hides its tag because the
        // first A is row 0.
        if (position == getPositionForSection(letter)) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(letter);
        } else {
            holder.tag.setVisibility(View.GONE);
        }
        holder.name.setText(station.stationName);
        // The station is captured at bind time but the listener is read at tap time, so a listener
        // set later still gets taps.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onStationClick(station);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tag, name;

        ViewHolder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.tag_tv);
            name = itemView.findViewById(R.id.name_tv);
        }
    }
}
