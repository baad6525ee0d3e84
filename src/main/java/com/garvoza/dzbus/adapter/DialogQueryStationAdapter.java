/*
 * Lists stops for choosing one in a dialog, keeping one selected stop whose index is
 * choosePosition and whose bean has isSelected set. A tap clears the old selection, marks the
 * tapped stop and rebinds both rows. The last stop is the alighting point: it always shows the
 * down icon and ignores taps.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.StationBean;

import java.util.ArrayList;

public class DialogQueryStationAdapter extends RecyclerView.Adapter<DialogQueryStationAdapter.ViewHolder> {

    /**
     * Starts at 0. setChoosePosition only stores the index; it neither changes any bean's
     * isSelected nor rebinds rows.
     */
    private int choosePosition = 0; //记录选择的站点
    private ArrayList<StationBean> list;
    private Context context;

    public DialogQueryStationAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setChoosePosition(int choosePosition) {
        this.choosePosition = choosePosition;
    }

    public void setData(ArrayList<StationBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_query_station_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StationBean bean = list.get(position);
        // Captured at bind time, so the click handler uses the position the row had when it was
        // last bound.
        final int adapterPosition = holder.getAdapterPosition();
        holder.dialogQueryStationItemTvTitle.setText(bean.name);
        holder.dialogQueryStationItemTvSubtitle.setText(bean.address);
        holder.dialogQueryStationItemRl.setOnClickListener(v -> {
            if (adapterPosition != list.size() - 1) {  //最后一项为全程下车,不可选
                // Tapping the stop that is already selected does nothing, so the selection cannot
                // be cleared by tapping it.
                if (choosePosition == adapterPosition) return;
                StationBean stationBean = list.get(choosePosition);
                stationBean.isSelected = false;
                notifyItemChanged(choosePosition);
                bean.isSelected = !bean.isSelected;
                notifyItemChanged(adapterPosition);
                choosePosition = adapterPosition;
            }
        });

        // The last row gets the down icon whatever its isSelected says. Other rows show the up
        // icon only when selected and otherwise clear the image, so recycled views lose an old
        // icon.
        if (position == list.size() - 1) {
            holder.dialogQueryStationItemIv.setImageResource(R.mipmap.c_down_station);
        } else if (bean.isSelected) {
            holder.dialogQueryStationItemIv.setImageResource(R.mipmap.c_up_station);
        } else {
            holder.dialogQueryStationItemIv.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout dialogQueryStationItemRl;
        TextView dialogQueryStationItemTvTitle;
        TextView dialogQueryStationItemTvSubtitle;
        ImageView dialogQueryStationItemIv;

        public ViewHolder(View view) {
            super(view);
            dialogQueryStationItemRl = view.findViewById(R.id.dialog_query_station_item_rl);
            dialogQueryStationItemTvTitle = view.findViewById(R.id.dialog_query_station_item_tv_title);
            dialogQueryStationItemTvSubtitle = view.findViewById(R.id.dialog_query_station_item_tv_subtitle);
            dialogQueryStationItemIv = view.findViewById(R.id.dialog_query_station_item_iv);
        }
    }
}
