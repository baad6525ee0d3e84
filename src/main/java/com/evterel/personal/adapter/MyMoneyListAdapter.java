/*
 * Shows a wallet transaction history in a RecyclerView, one row per MoneyListBean. setList
 * replaces the backing list and redraws all rows. onCreateViewHolder inflates a row, and
 * NotifityHolder resolves its three text views and root view once. onBindViewHolder maps the
 * record's type code to a payment-method label, signs and colors the amount, formats the time, and
 * wires a click on the row root to the optional listener set through setListener.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.MoneyListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for wallet rows. Clicks on a row reach the listener, if one is set, with the record id
 * and its position.
 */
public class MyMoneyListAdapter extends RecyclerView.Adapter<MyMoneyListAdapter.NotifityHolder> {
    private List<MoneyListBean> list;
    private Context context;

    public MyMoneyListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Stores the given list object itself, not a copy, and getItemCount reads its size, so it must
     * not be null. Every row is rebound afterwards.
     */
    public void setList(List<MoneyListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked record's id and the position the row was bound at.
         */
        void onClick(long rid, int pos);
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.money_list_item, parent, false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotifityHolder holder, final int position) {
        final MoneyListBean bean = list.get(position);
        // bean.type is compared with equals, so it must be non-null. The three WeChat channel
        // codes share one label, and any code not listed here falls through to the unknown-method
        // label.
        if (bean.type.equals("ADMIN_PASSENGER_RECHARGE")) {
            holder.itemMoneyListTypes.setText("后台充值");
        } else if (bean.type.equals("ALIPAY_PASSENGER_RECHARGE")) {
            holder.itemMoneyListTypes.setText("支付宝充值");
        } else if (bean.type.equals("WECHAT_PASSENGER_RECHARGE")) {
            holder.itemMoneyListTypes.setText("微信充值");
        } else if (bean.type.equals("CHANNEL_APP_ALI")) {
            holder.itemMoneyListTypes.setText("支付宝支付");
        } else if (bean.type.equals("CHANNEL_APP_WECHAT") || bean.type.equals("CHANNEL_PUBLIC_WECHAT") || bean.type.equals("CHANNEL_APPLET_WECHAT")) {
            holder.itemMoneyListTypes.setText("微信支付");
        } else if (bean.type.equals("PAY_PASSENGER_BALANCE")) {
            holder.itemMoneyListTypes.setText("余额支付");
        }else if (bean.type.equals("PASSENGER_ORDER_REFUND")){
            holder.itemMoneyListTypes.setText("订单退款");
        } else {
            holder.itemMoneyListTypes.setText("未知方式");
        }
        // Only strictly positive costs get an explicit "+" and the fixed color. Zero and negative
        // costs go to d2s unchanged and are shown in black. Each branch sets the color because
        // holders are recycled between rows.
        if (bean.cost > 0) {
            holder.itemMoneyListMoney.setText("+" + CommonUtil.d2s(bean.cost, "0.00"));
            holder.itemMoneyListMoney.setTextColor(Color.parseColor("#079a55"));
        } else {
            holder.itemMoneyListMoney.setText(CommonUtil.d2s(bean.cost, "0.00"));
            holder.itemMoneyListMoney.setTextColor(Color.parseColor("#000000"));
        }
        // A time of 0 is treated as absent, so the time view is not written for that record.
        if (bean.time != 0) {
            holder.itemMoneyListTime.setText(TimeUtil.YearMonHm(bean.time));
        }
        // The lambda captures this bean and the position at bind time. The listener field is read
        // only when the click happens, so a listener set after binding still receives clicks.
        holder.rootView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(bean.id, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list last passed to setList, or 0 before the first
        // call.
        return list.size();
    }

    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView itemMoneyListTypes;
        TextView itemMoneyListMoney;
        TextView itemMoneyListTime;
        View rootView;


        public NotifityHolder(View itemView) {
            super(itemView);
            // The three text views and the click target are resolved once per holder.
            itemMoneyListTypes = (TextView) itemView.findViewById(R.id.item_money_list_types);
            itemMoneyListMoney = (TextView) itemView.findViewById(R.id.item_money_list_money);
            itemMoneyListTime = (TextView) itemView.findViewById(R.id.item_money_list_time);
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }
}
