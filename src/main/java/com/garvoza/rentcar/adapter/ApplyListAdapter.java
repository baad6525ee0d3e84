/*
 * Shows use-car applications in a RecyclerView, one apply_item row per UseCarApply. The list
 * starts empty, setList swaps in new data and redraws, onBindViewHolder fills a row from its
 * ViewHolder's cached text views, and tapping a row opens ApplyDetailActivity with that
 * application's id. The constructor's Context is what starts the detail screen.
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

import com.evterel.component.utils.TimeUtil;
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.activity.ApplyDetailActivity;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.ArrayList;
import java.util.List;

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.ViewHolder> {

    /**
     * Held by reference; setList replaces it wholesale and getItemCount reads its size, so a null
     * list would make getItemCount throw.
     */
    private List<UseCarApply> list;
    private Context context;

    public ApplyListAdapter(Context context) {
        this.context = context;

        list = new ArrayList<>();
    }

    public void setList(List<UseCarApply> list) {
        this.list = list;

        // Redraws every visible row, because nothing records which rows actually changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.apply_item,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final UseCarApply useCarApply = list.get(position);

        viewHolder.useNumber.setText("用车人数:" + useCarApply.useNumber + "人");
        viewHolder.orderStatus.setText(useCarApply.getStatusStr());
        // orderTime is multiplied by 1000 before formatting, so a stored 1600000000 is passed on
        // as 1600000000000.
        viewHolder.orderTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", useCarApply.orderTime * 1000));
        viewHolder.startTv.setText(useCarApply.startAddress);
        viewHolder.endTv.setText(useCarApply.endAddress);

        // A new listener is set on every bind, replacing the one left by a recycled holder; it
        // captures this row's final useCarApply, so the id sent is the one shown.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ApplyDetailActivity.class);
                intent.putExtra("applyId", useCarApply.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView useNumber;
        TextView orderStatus;
        TextView orderTime;
        TextView startTv;
        TextView endTv;

        public ViewHolder(View itemView) {
            super(itemView);

            useNumber = itemView.findViewById(R.id.order_business_type_tv);
            orderStatus = itemView.findViewById(R.id.order_type_tv);
            orderTime = itemView.findViewById(R.id.order_time_tv);
            startTv = itemView.findViewById(R.id.order_start_tv);
            endTv = itemView.findViewById(R.id.order_end_tv);
        }
    }
}
