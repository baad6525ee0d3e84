/*
 * Lists the vehicle plate numbers of chartered orders, one plant_item row each, and opens
 * RentalActivity for the tapped order. setList replaces the data and redraws all rows; a tap
 * builds a RentalOrder carrying only that order's id and hands it over as a JSON string extra.
 */
package com.garvoza.rentcar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;
import com.garvoza.rentcar.mvp.RentalActivity;

import java.util.ArrayList;
import java.util.List;

public class PlantNoAdapter extends RecyclerView.Adapter<PlantNoAdapter.ViewHolder> {

    /**
     * Starts empty and is replaced, not copied, by setList; a null list makes getItemCount throw.
     */
    private List<UseCarApply.CharteredOrderVo> list;
    private Context context;

    public PlantNoAdapter(Context context) {
        this.context = context;

        list = new ArrayList<>();
    }

    public void setList(List<UseCarApply.CharteredOrderVo> list) {
        this.list = list;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.plant_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final UseCarApply.CharteredOrderVo vo = list.get(position);

        viewHolder.tv.setText(vo.vehicleNo);
        // Only the plate TextView is clickable, not the whole row.
        viewHolder.tv.setOnClickListener(v -> {
            RentalOrder order = new RentalOrder();
            order.orderId = vo.orderId;

            Intent toRental = new Intent(context, RentalActivity.class);
            // Gson writes orderId under the key "id" and leaves out null fields, so for orderId 42
            // the extra holds "id":42 along with zero-valued numeric fields such as status 0.
            toRental.putExtra("rentalOrder", new Gson().toJson(order));
            context.startActivity(toRental);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);

            tv = itemView.findViewById(R.id.plant_no);
        }
    }
}
