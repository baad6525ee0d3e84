/*
 * Shows Station entries in a RecyclerView, each row with a name and an optional letter header.
 * onBindViewHolder takes a section from the row's firstLetter and asks getPositionForSection for
 * the first row in that section. Only that row shows the header, so the data should be grouped by
 * first letter before setmData or updateList is called. Both setters replace the held list
 * reference and redraw every row, and row clicks go to an optional OnItemClickListener.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.garvoza.dzbus.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {


    /**
     * Starts empty so getItemCount returns 0 before any data is set; setmData and updateList
     * replace this reference rather than copy into it.
     */
    private List<Station> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public void setmData(List<Station> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    public SortAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_bus_station, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        final ViewHolder viewHolder = ((ViewHolder) holder);
        // The click lambda below captures this value, so a click reports the row's position as it
        // was at bind time.
        final int position = viewHolder.getAdapterPosition();
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its section. Example with firstLetter values
        // A, A, B: row 0 gives section 65 and first match 0, so it is shown. Row 1 also gets first
        // match 0, so it is hidden. Row 2 gives 66 and first match 2, so it is shown.
        if (position == getPositionForSection(section)) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            viewHolder.tvTag.setText(mData.get(position).firstLetter);
        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(view ->
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position));
        }
        viewHolder.tvName.setText(mData.get(position).stationName);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * 替换数据并刷新RecyclerView
     */
    public void updateList(List<Station> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the raw char code of firstLetter's first character, not uppercased; an empty
     * firstLetter throws StringIndexOutOfBoundsException.
     */
    private int getSectionForPosition(int position) {
        return mData.get(position).firstLetter.charAt(0);
    }

    /**
     * Linear scan comparing the uppercased first char of each entry with the uppercased section;
     * returns the first match, or -1 if none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).firstLetter;
            char firstChar = sortStr.toUpperCase().charAt(0);
            // Uppercasing both sides puts 'a' and 'A' rows in one section.
            if (firstChar == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTag;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tag_tv);
            tvName = itemView.findViewById(R.id.name_tv);
        }
    }


}
