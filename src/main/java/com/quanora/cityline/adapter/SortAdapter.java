/*
 * Lists stations in a RecyclerView and puts a letter header on the first station of each letter
 * group. A station's section is the character code of the first character of its firstLetter.
 * getPositionForSection scans from the top for the first station whose uppercased first character
 * equals that code. The data should arrive already ordered by firstLetter, so that each group sits
 * together and gets one header.
 */
package com.quanora.cityline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanora.cityline.R;
import com.quanora.cityline.entity.Station;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Station> mData;

    public SortAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
    }

    public void setmData(List<Station> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cityline_station, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // Example with firstLetter values A, B, B: position 2 has section 66 ('B'), whose first
        // position is 1, so its tag is hidden; position 1 matches and shows B.
        int postion = viewHolder.getAdapterPosition();
        int sectionIndex = getSectionForPosition(postion);
        // show the letter tag only on the first station of each letter group
        if (postion == getPositionForSection(sectionIndex)) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            viewHolder.tvTag.setText(mData.get(postion).firstLetter);
        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }
        // The click lambda keeps the position read at bind time; a listener set after binding only
        // takes effect on rows bound later.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(viewHolder.itemView, postion));
        }
        viewHolder.tvName.setText(mData.get(postion).stationName);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Has the same effect as setmData: it stores the given list by reference and redraws all rows.
     */
    public void updateList(List<Station> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag, tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tag_tv);
            tvName = itemView.findViewById(R.id.name_tv);

        }
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns -1 when no station starts with that character; every firstLetter must be non-null
     * and non-empty, or charAt fails.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).firstLetter;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private int getSectionForPosition(int position) {
        return mData.get(position).firstLetter.charAt(0);
    }
}
