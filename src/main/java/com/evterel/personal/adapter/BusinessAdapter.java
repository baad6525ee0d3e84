/*
 * Lists the ride services whose Config flags are on, in a fixed order, and opens
 * InvoiceListActivity with a type_flag for the tapped service. The constructor reads the flags
 * once, so the list reflects them as they stood when the adapter was built. Binding sets the label
 * and a click listener that maps the label text back to its flag string.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.personal.R;
import com.evterel.personal.activity.InvoiceListActivity;

import java.util.ArrayList;
import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {

    /**
     * Labels in display order; the label text is also the key for the type_flag lookup in
     * onBindViewHolder.
     */
    private List<String> businesses;

    private Context context;

    /**
     * With every flag off the list stays empty and no rows appear.
     */
    public BusinessAdapter(Context context) {
        this.context = context;
        businesses = new ArrayList<>();

        if (Config.KT_ZHUANCHE) {
            businesses.add("城内打车");
        }
        if (Config.KT_ZHUANXIAN) {
            businesses.add("城际专线");
        }
        if (Config.KT_CHUZUCHE) {
            businesses.add("出租车");
        }
        if (Config.KT_BAOCHE) {
            businesses.add("定制包车");
        }
        if (Config.KT_BANCHE) {
            businesses.add("客运班车");
        }
        if (Config.KT_ZUCHE) {
            businesses.add("包车租车");
        }
        if (Config.KT_GONGWU) {
            businesses.add("公务用车");
        }
        if (Config.KT_PINCHE) {
            businesses.add("城际拼车");
        }
        if (Config.KT_DINGZHI_BANCHE) {
            businesses.add("定制班车");
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item is inflated against parent for its layout params but not attached, which
        // RecyclerView requires.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_business_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String business = businesses.get(position);
        holder.business.setText(business);
        // The lambda captures this row's label. Each of the nine labels added in the constructor
        // has a matching branch; for example, tapping the taxi label sends "taxi". A new label
        // without a branch here would open the list with no type_flag.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, InvoiceListActivity.class);
            if (business.equals("城内打车")) {
                intent.putExtra("type_flag", "special");
            } else if (business.equals("城际专线")) {
                intent.putExtra("type_flag", "cityline");
            } else if (business.equals("出租车")) {
                intent.putExtra("type_flag", "taxi");
            } else if (business.equals("定制包车")) {
                intent.putExtra("type_flag", "chartered");
            } else if (business.equals("客运班车")) {
                intent.putExtra("type_flag", "country");
            } else if (business.equals("包车租车")) {
                intent.putExtra("type_flag", "rental");
            } else if (business.equals("公务用车")) {
                intent.putExtra("type_flag", "gongwu");
            } else if (business.equals("城际拼车")) {
                intent.putExtra("type_flag", "carpool");
            } else if (business.equals("定制班车")) {
                intent.putExtra("type_flag", "shuttlebus");
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    /**
     * Its itemView field hides the inherited one, and both point at the same row view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView business;
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            business = (TextView) itemView.findViewById(R.id.business);
        }
    }

}
