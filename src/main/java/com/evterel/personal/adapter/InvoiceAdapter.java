/*
 * Shows the trips that can be invoiced, each with its time, paid amount, start and end addresses
 * and a selection mark. getSticky serves the same beans to a sticky-header decoration. Selection
 * state lives in each bean's isSelect flag. A row tap passes the id, the current position and the
 * whole list to the listener, then redraws the mark from isSelect, so a listener that toggles the
 * bean shows its change at once.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.decoration.StickyAdapter;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceListBean;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceHolder> implements StickyAdapter {
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(long id, int position, List<InvoiceListBean> list);
    }

    /**
     * Returns null when the list is null or the position is outside it, so the decoration can
     * safely ask about any index.
     */
    @Override
    public Sticky getSticky(int position) {
        if (list != null && position < list.size() && position >= 0) {
            return list.get(position);
        }
        return null;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private Context context;
    private List<InvoiceListBean> list;


    public InvoiceAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<InvoiceListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public InvoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_application_item, parent, false);
        return new InvoiceHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceHolder holder, int position) {
        final InvoiceListBean data = list.get(position);
        if (data == null) {
            return;
        }
        holder.tv_time.setText(TimeUtil.YearMonHm(data.created));
        // realPay is formatted to two decimal places, followed by the yuan unit.
        holder.tv_money.setText(CommonUtil.d2s(data.realPay, "0.00") + "元");
        holder.tv_start.setText(data.getStartSite().address);
        holder.tv_end.setText(data.getEndSite().address);
        if (data.isSelect()) {
            holder.iv_select.setImageResource(R.mipmap.p_choosed);
        } else {
            holder.iv_select.setImageResource(R.mipmap.p_unchoose);
        }
        // With no listener set, a tap neither reports the row nor redraws its mark.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, not the one captured when the row was
                    // bound.
                    listener.onClick(data.id, holder.getAdapterPosition(), list);
                    if (data.isSelect()) {
                        holder.iv_select.setImageResource(R.mipmap.p_choosed);
                    } else {
                        holder.iv_select.setImageResource(R.mipmap.p_unchoose);
                    }
                }
            }
        });

        // Holders are never recycled, so each bound row keeps its own holder and views.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class InvoiceHolder extends RecyclerView.ViewHolder {
        ImageView iv_select;
        TextView tv_time;
        TextView tv_money;
        TextView tv_start;
        TextView tv_end;

        public InvoiceHolder(View view) {
            super(view);
            iv_select = (ImageView) view.findViewById(R.id.iv_select_img);
            tv_time = (TextView) view.findViewById(R.id.in_time);
            tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_start = (TextView) view.findViewById(R.id.in_start_place);
            tv_end = (TextView) view.findViewById(R.id.in_end_place);
        }
    }
}
