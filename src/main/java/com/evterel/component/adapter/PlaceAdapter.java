/*
 * Feeds a RecyclerView with AMap PoiItem results, showing each row's title, snippet and a distance
 * label. Callers replace the whole list through setPoiList, which redraws every row. Binding fills
 * in an unknown distance from the last known location and stores it on the item. Row clicks go to
 * an optional listener, which is attached only if it was set before the row binds.
 */
package com.evterel.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.evterel.component.R;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.Holder> {

    private Context context;
    private List<PoiItem> poiList;

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public PlaceAdapter(Context context) {
        this.context = context;
        poiList = new ArrayList<>();
    }

    /**
     * The list is kept by reference and must not be null, since getItemCount calls size on it.
     */
    public void setPoiList(List<PoiItem> poiList) {
        this.poiList = poiList;
        notifyDataSetChanged();
    }

    @Override
    public PlaceAdapter.Holder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(PlaceAdapter.Holder holder, int position) {
        PoiItem poiItem = poiList.get(position);
        holder.poiText.setText(poiItem.getTitle());
        holder.addressText.setText(poiItem.getSnippet());
        // With no listener set, no click handler is attached during this bind.
        if (itemClickListener != null) {
            holder.root.setOnClickListener(view -> itemClickListener.onItemClick(poiItem));
        }

        // -1 marks an unknown distance. The straight-line metres from the last known location are
        // truncated to int and written back to the PoiItem, so later binds of the same item skip
        // this step.
        if (poiItem.getDistance() == -1) {
            poiItem.setDistance((int) MapUtil.getLineDistance(
                    new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude),
                    new LatLng(poiItem.getLatLonPoint().getLatitude(),
                            poiItem.getLatLonPoint().getLongitude())));
        }

        holder.distance.setVisibility(View.VISIBLE);
        // For example, 850 shows "850m", 12345 shows "12.3km", and a million or more shows
        // ">1000km".
        if (poiItem.getDistance() < 1000) {
            holder.distance.setText(poiItem.getDistance() + "m");
        } else if (poiItem.getDistance() >= 1000 && poiItem.getDistance() < 1000000) {
            DecimalFormat df = new DecimalFormat("#0.0");//格式化小数，不足的补0
            double sjl = poiItem.getDistance() / 1000.0;//米换算为公里
            holder.distance.setText(df.format(sjl) + "km");
        } else {
            holder.distance.setText(">1000km");
        }
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }


    public interface OnItemClickListener {
        void onItemClick(PoiItem poiItem);
    }

    /**
     * Finds the three text views and keeps the row root once per inflated row, so binding needs no
     * further lookups.
     */
    class Holder extends RecyclerView.ViewHolder {

        TextView poiText;
        TextView addressText;
        TextView distance;
        View root;

        Holder(View itemView) {
            super(itemView);
            this.root = itemView;
            poiText = itemView.findViewById(R.id.poi);
            addressText = itemView.findViewById(R.id.address);
            distance = itemView.findViewById(R.id.distance);
        }
    }
}
