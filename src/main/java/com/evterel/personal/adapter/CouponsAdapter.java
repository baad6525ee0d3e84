/*
 * Shows a list of coupons, greying out and disabling those whose spend threshold is above the
 * given amount, and reports taps on usable ones to an optional listener. Each row shows the value
 * and unit by coupon type, a service label, an expiry hint worked out from termOfValidity, a rule
 * line built from the threshold and cap, and the validity range. setList swaps in a whole new list
 * and redraws every row.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.CouonListBean;

import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.NotifityHolder> {
    /**
     * Optional; while it is unset, taps on usable coupons do nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(CouonListBean bean);
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private Context context;
    private List<CouonListBean> list;
    /**
     * Amount checked against each coupon's threshold; 0 turns the check off, so every coupon is
     * drawn as usable.
     */
    private double money;

    public CouponsAdapter(Context context, double money) {
        this.context = context;
        this.money = money;
        list = new ArrayList<>();
    }

    /**
     * The list passed in is kept, not copied, and getItemCount reads its size, so it must not be
     * null.
     */
    public void setList(List<CouonListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_coupon_item_2, parent, false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifityHolder holder, int position) {
        final CouonListBean data = list.get(position);
        if (data == null) {
            return;
        }
        // For example, with money 30 a coupon needing 50 is disabled, while with money 0 it stays
        // enabled. The listener is cleared explicitly because recycled holders may still carry one
        // from an earlier row.
        if (money != 0 && money < data.couponTypeVoucherSubtractionMoney ) {
            holder.rootView.setBackgroundResource(R.mipmap.ic_coupon_disable_bg);
            holder.rootView.setOnClickListener(null);
        } else {
            holder.rootView.setBackgroundResource(R.mipmap.ic_coupon_enable_bg);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(data);
                    }
                }
            });
        }
        // couponType 1 shows discount with the discount unit; every other type shows deductible
        // with the yuan unit.
        if (data.couponType == 1) {
            //折扣
            holder.couponNumberTv.setText(CommonUtil.d2s(data.discount));
            holder.typeTv.setText("折");
        } else {
            holder.couponNumberTv.setText(CommonUtil.d2s(data.deductible));
            holder.typeTv.setText("元");
        }

        // Only "special" gets the in-city label; every other serviceType gets the intercity one.
        if (data.serviceType.equals("special")) {
            holder.couponTypeTv.setText("城内打车券");
        } else {
            holder.couponTypeTv.setText("城际专线券");
        }

        // termOfValidity is in seconds, hence the * 1000L. Dividing the remaining milliseconds by
        // 86,400,000 (one day) and rounding down gives whole days. For example, 2.5 days left gives
        // 2, less than a full day left gives 0, and a few hours past expiry gives -1.
        int day = (int) Math.floorDiv(data.termOfValidity * 1000L - System.currentTimeMillis(), 86400000L);
        // itemView and rootView are the same view, so an expired coupon's disabled background
        // replaces the one set above.
        if (day < 0) {
            holder.overdueTv.setVisibility(View.VISIBLE);
            holder.overdueTv.setText("已过期");
            holder.itemView.setBackgroundResource(R.mipmap.ic_coupon_disable_bg);
        } else if (day > 10) {
            holder.overdueTv.setVisibility(View.GONE);
        } else {
            holder.overdueTv.setVisibility(View.VISIBLE);
            if (day == 0) {
                holder.overdueTv.setText("即将过期");
            } else {
                holder.overdueTv.setText(day + "天后过期");
            }
        }
        // Each part appears only when its value is non-zero, and a comma joins them when both do.
        // With both values zero the rule line is empty.
        String rule = "";
        if (data.couponTypeVoucherSubtractionMoney != 0 ) {
            rule = "满" + data.couponTypeVoucherSubtractionMoney + "可用";
        }
        if (data.couponTypeVoucherTopMoney != 0) {
            if (StringUtils.isNotBlank(rule)) {
                rule += ",";
            }
            rule += "最多抵扣" + data.couponTypeVoucherTopMoney + "元";
        }

        holder.couponRuleTv.setText(rule);
        // Both timestamps are seconds, converted to milliseconds and formatted as year.month.day.
        holder.useCouponDateTv.setText(TimeUtil.getTime("yyyy.MM.dd", data.receiveTime * 1000L) + " - " + TimeUtil.getTime("yyyy.MM.dd", data.termOfValidity * 1000L));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView couponNumberTv;
        TextView typeTv;
        TextView couponTypeTv;
        TextView overdueTv;
        TextView couponRuleTv;
        TextView useCouponDateTv;
        View rootView;

        public NotifityHolder(View view) {
            super(view);
            couponNumberTv = (TextView) view.findViewById(R.id.coupon_value);
            typeTv = (TextView) view.findViewById(R.id.unit);
            couponTypeTv = (TextView) view.findViewById(R.id.coupon_type);
            overdueTv = (TextView) view.findViewById(R.id.expire_date);
            couponRuleTv = (TextView) view.findViewById(R.id.rule);
            useCouponDateTv = (TextView) view.findViewById(R.id.date);
            rootView = view;
        }
    }

}
