/*
 * Shows invoice requests in a RecyclerView, one row per InvoiceRecordBean. The list starts empty
 * and is replaced wholesale through setList, which redraws every row. onCreateViewHolder inflates
 * the row layout, and NotifityHolder looks up its views once per row. onBindViewHolder then only
 * writes the amount, request time, remark and a status marker into those cached views.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for invoice rows. The stored context is used only to resolve the color of the pending
 * label.
 */
public class InvoiceRecordListAdapter extends RecyclerView.Adapter<InvoiceRecordListAdapter.NotifityHolder> {
    private List<InvoiceRecordBean> list;
    private Context context;

    public InvoiceRecordListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, not a copy, and getItemCount calls size() on it, so
     * it must not be null. notifyDataSetChanged rebinds all rows because no finer-grained change
     * is known.
     */
    public void setList(List<InvoiceRecordBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Callback shape taking a record id and the adapter position of the row.
         */
        void onClick(long rid, int pos);
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_record_item, parent, false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotifityHolder holder, final int position) {
        // A null entry still counts in getItemCount. It is skipped here, and the row's views are
        // not touched.
        final InvoiceRecordBean bean = list.get(position);
        if (bean == null) {
            return;
        }
        //发票金额
        holder.inRecordMoney.setText(CommonUtil.d2s(bean.invoiceFee, "0.00") + "元");
        //发票申请时间
        holder.inRecordTime.setText(TimeUtil.YearMonHm(bean.created));
        //发票备注
        if (bean.remark != null) {
            // A null remark is written as empty text so that a recycled row cannot keep another
            // record's remark.
            holder.inRecordRemark.setText(bean.remark);
        } else {
            holder.inRecordRemark.setText("");
        }
        /**
         * 发票状态
         * 1 发起申请
         * 2 已开好
         * 其他 被拒
         */
        // Every branch sets both markers and the label, as holders are recycled between statuses.
        if (bean.status == 1) {
            // Status 1 shows the label as pending in the wallet_money color and hides the issued
            // image.
            holder.inRecordWaiteOpen.setVisibility(View.VISIBLE);
            holder.inRecordWaiteOpen.setText("待开票");
            holder.inRecordWaiteOpen.setTextColor(ContextCompat.getColor(context, R.color.wallet_money));
            holder.inRecordOpened.setVisibility(View.GONE);
        } else if (bean.status == 2) {
            // Status 2 relies on the image alone. The label is hidden, so whatever text it last
            // held does not show.
            holder.inRecordWaiteOpen.setVisibility(View.GONE);
            holder.inRecordOpened.setVisibility(View.VISIBLE);
        } else {
            // Any other value, including 0 or a negative number, is shown as rejected in red. Text
            // and color are set again here because a status-1 binding may have changed them on
            // this recycled holder.
            holder.inRecordWaiteOpen.setVisibility(View.VISIBLE);
            holder.inRecordOpened.setVisibility(View.GONE);
            holder.inRecordWaiteOpen.setText("被拒");
            holder.inRecordWaiteOpen.setTextColor(Color.parseColor("#ff0000"));
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the current list directly, so it changes only after setList or
        // direct edits to that same list.
        return list.size();
    }

    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView inRecordMoney;
        TextView inRecordWaiteOpen;
        TextView inRecordTime;
        TextView inRecordRemark;
        ImageView inRecordOpened;
        View rootView;


        public NotifityHolder(View itemView) {
            super(itemView);
            // Views are resolved once when the holder is created, so binding does no view lookups.
            inRecordMoney = (TextView) itemView.findViewById(R.id.in_record_money);
            inRecordWaiteOpen = (TextView) itemView.findViewById(R.id.in_record_waite_open);
            inRecordTime = (TextView) itemView.findViewById(R.id.in_record_time);
            inRecordRemark = itemView.findViewById(R.id.in_record_remark);
            inRecordOpened = itemView.findViewById(R.id.in_record_opened);
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }
}
