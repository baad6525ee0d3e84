/*
 * Lists the chartered orders of one application by vehicle number in a RecyclerView, one
 * plant_item row each. Tapping a row's text builds a BaocheOrder holding only that order id,
 * serialises it with Gson and opens BaocheActivity with the JSON in the "baocheOrder" extra.
 * setList replaces the backing list by reference and rebinds every row.
 */
package com.garvoza.baoche.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvoza.baoche.R;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.entity.UseCarApply;
import com.garvoza.baoche.mvp.BaocheActivity;

import java.util.ArrayList;
import java.util.List;

public class PlantNoAdapter extends RecyclerView.Adapter<PlantNoAdapter.ViewHolder> {

    private Context context;
    private List<UseCarApply.CharteredOrderVo> list;

    public PlantNoAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * The list must not be null, since getItemCount calls size() on it.
     */
    public void setList(List<UseCarApply.CharteredOrderVo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.plant_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UseCarApply.CharteredOrderVo vo = list.get(position);
        holder.tv.setText(vo.vehicleNo);

        // The listener is set on the text view, not on the whole row, so only taps that land on
        // the text open the order.
        holder.tv.setOnClickListener((View view) -> {
            // Every other BaocheOrder field keeps its default of 0 or null, so the opened screen
            // receives an order with only its id set.
            BaocheOrder order = new BaocheOrder();
            order.orderId = vo.orderId;

            Intent intent = new Intent(context, BaocheActivity.class);
            intent.putExtra("baocheOrder", new Gson().toJson(order));
            context.startActivity(intent);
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
