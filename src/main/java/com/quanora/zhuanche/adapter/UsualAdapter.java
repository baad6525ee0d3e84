/*
 * Shows saved places in a RecyclerView, one row per UsualPositionBean, using the title and snippet
 * of its PoiItem. Every row shares one layout and BaseHolder. A tap hands that row's PoiItem to
 * the listener set through setItemClickListener.
 */
package com.quanora.zhuanche.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.UsualPositionBean;

import java.util.List;

public class UsualAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<UsualPositionBean> list;

    /**
     * Receives the tapped row's PoiItem. The listener is read at tap time, so it can be set after
     * rows are bound.
     */
    public interface OnItemClickListener{
        void onItemClick(PoiItem poiItem);
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list is kept by reference, so a change to it shows only after the caller notifies the
     * adapter.
     */
    public UsualAdapter(Context context, List<UsualPositionBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.activity_usual_position_item, parent, false);
        return new BaseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseHolder baseHolder = (BaseHolder) holder;
        // Each bind reads the bean at this position, so with three items the divider is hidden
        // only at position 2.
        PoiItem poiItem = list.get(position).poiItem;
        baseHolder.poiText.setText(poiItem.getTitle());
        baseHolder.addressText.setText(poiItem.getSnippet());
        // No line under the last row.
        baseHolder.usualPositionItemLine.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        baseHolder.root.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(poiItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class BaseHolder extends RecyclerView.ViewHolder {
        View root;
        TextView poiText;
        TextView addressText;
        View usualPositionItemLine;

        public BaseHolder(View itemView) {
            super(itemView);
            root = itemView;
            poiText = itemView.findViewById(R.id.poi);
            addressText = itemView.findViewById(R.id.address);
            usualPositionItemLine = itemView.findViewById(R.id.usual_position_item_line);
        }
    }
}
