package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.component.entity.EvaInfo;

import java.util.List;

/**
 * Grid of checkable tags (rating tags, cancel reasons). Tapping a tag toggles its checked flag.
 */
public class EvaAdapter extends RecyclerView.Adapter<EvaAdapter.Holder> {

    private final Context context;
    private List<EvaInfo> evas;

    public EvaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list (kept by reference) in place of the previous one.
     */
    public void setEvas(List<EvaInfo> evas) {
        this.evas = evas;
        notifyDataSetChanged();
    }

    /**
     * The list shown, or null before the first setEvas.
     */
    public List<EvaInfo> getEvas() {
        return evas;
    }

    /**
     * The contents of the checked tags joined by ",", in list order; "" when none is checked.
     */
    public String getCheckItem() {
        StringBuilder builder = new StringBuilder();
        if (evas != null) {
            for (EvaInfo info : evas) {
                if (info.checked) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(info.content);
                }
            }
        }
        return builder.toString();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_eva_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EvaInfo info = evas.get(position);
        holder.tag.setText(info.content);
        holder.tag.setSelected(info.checked);
        holder.tag.setOnClickListener(v -> {
            info.checked = !info.checked;
            notifyItemChanged(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return evas == null ? 0 : evas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tag;

        Holder(View itemView) {
            super(itemView);
            tag = itemView.findViewById(R.id.eva_tag);
        }
    }
}
