/*
 * Shows a list of use-car applications in a RecyclerView, one apply_item row per entry, and opens
 * ApplyDetailActivity for a tapped row. The list starts empty and is replaced as a whole by
 * setList, which triggers a full rebind. onBindViewHolder reads the entry at its position, fills
 * the five text views that ViewHolder looked up once, and attaches a click listener that passes
 * the entry's id as the "applyId" extra.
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

import com.evterel.component.utils.TimeUtil;
import com.garvoza.baoche.R;
import com.garvoza.baoche.activity.ApplyDetailActivity;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.ArrayList;
import java.util.List;

public class ApplyListAdapter extends RecyclerView.Adapter<ApplyListAdapter.ViewHolder> {

    private List<UseCarApply> list;
    private Context context;

    public ApplyListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * The list is kept by reference, not copied, and must not be null because getItemCount calls
     * size() on it.
     */
    public void setList(List<UseCarApply> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.apply_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UseCarApply useCarApply = list.get(position);
        holder.useNumber.setText("用车人数:" + useCarApply.useNumber + "人");
        holder.orderStatus.setText(useCarApply.getStatusStr());
        // orderTime is multiplied by 1000 before formatting, so it is read as seconds and turned
        // into milliseconds, e.g. 1500000000 becomes 1500000000000.
        holder.orderTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", useCarApply.orderTime * 1000));
        holder.startTv.setText(useCarApply.startAddress);
        holder.endTv.setText(useCarApply.endAddress);

        // A fresh listener is set on every bind, so a recycled row always opens the application
        // now bound to it rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            // The view ids differ from the field names: useNumber is bound to
            // order_business_type_tv and orderStatus to order_type_tv.
            useNumber = itemView.findViewById(R.id.order_business_type_tv);
            orderStatus = itemView.findViewById(R.id.order_type_tv);
            orderTime = itemView.findViewById(R.id.order_time_tv);
            startTv = itemView.findViewById(R.id.order_start_tv);
            endTv = itemView.findViewById(R.id.order_end_tv);
        }
    }
}
