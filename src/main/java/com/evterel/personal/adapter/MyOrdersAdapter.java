/*
 * Lists a passenger's ride orders of several service kinds in a RecyclerView and opens a matching
 * screen when a row is tapped. onBindViewHolder reads the order's serviceType to choose a kind
 * label and a status label from getStatus. It then decides whether and which fee to show, and
 * fills in the creation time and the start and end addresses. In the row's click handler, the same
 * serviceType together with the order status chooses an ARouter route. Orders at a per-kind
 * finished status go to the evaluation screen; others go to a per-kind detail, payment or ticket
 * screen, usually passing the whole order serialized by Gson.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.MyOrderBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for order rows. There is no external click listener; each row navigates on its own
 * through ARouter paths.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.NotifityHolder> {
    private List<MyOrderBean> list;
    private Context context;

    public MyOrdersAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, not a copy. It must not be null because getItemCount
     * calls size() on it, and all rows are rebound afterwards.
     */
    public void setList(List<MyOrderBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_p_my_order_list, parent, false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotifityHolder holder, final int position) {
        // A null entry still counts in the row total. It is skipped here and its views are left
        // unchanged.
        final MyOrderBean bean = list.get(position);
        if (bean == null) {
            return;
        }
        // Each kind listed below sets both the kind label and the status label, and a null type
        // clears both. Statuses are looked up per kind, so the same number reads differently: 25
        // gives 前往目的地 for special but 已到达 for cityline.
        if (bean.serviceType != null) {
            if (bean.serviceType.equals("special")) {
                holder.orderBusinessTypeTv.setText("城内打车");
                holder.orderTypeTv.setText(getStatus("special", bean.status));
            } else if (bean.serviceType.equals("cityline")) {
                holder.orderBusinessTypeTv.setText("城际专线");
                holder.orderTypeTv.setText(getStatus("cityline", bean.status));
            } else if (bean.serviceType.equals("taxi")) {
                holder.orderBusinessTypeTv.setText("出租车");
                holder.orderTypeTv.setText(getStatus("taxi", bean.status));
            } else if (bean.serviceType.equals("chartered")) {
                holder.orderBusinessTypeTv.setText("定制包车");
                holder.orderTypeTv.setText(getStatus("chartered", bean.status));
            } else if (bean.serviceType.equals("rental")) {
                holder.orderBusinessTypeTv.setText("包车租车");
                holder.orderTypeTv.setText(getStatus("rental", bean.status));
            } else if (bean.serviceType.equals("country")) {
                // Country orders split on orderType. "custom" gets the custom-bus label and,
                // through the three-argument getStatus, the custom status table. Any other
                // orderType, including null, since TextUtils.equals accepts null, uses the regular
                // country table.
                if (TextUtils.equals(bean.orderType, "custom")) {
                    holder.orderBusinessTypeTv.setText("定制班车");
                } else {
                    holder.orderBusinessTypeTv.setText("客运班车");
                }
                holder.orderTypeTv.setText(getStatus("country", bean.status, TextUtils.equals(bean.orderType, "custom")));
            } else if (bean.serviceType.equals("carpool")) {
                holder.orderBusinessTypeTv.setText("城际拼车");
                holder.orderTypeTv.setText(getStatus("carpool", bean.status));
            } else if (bean.serviceType.equals("shuttlebus")) {
                holder.orderBusinessTypeTv.setText("定制班车");
                holder.orderTypeTv.setText(getStatus("shuttlebus", bean.status));
            } else if (bean.serviceType.equals("gongwu")) {
                holder.orderBusinessTypeTv.setText("公务用车");
                holder.orderTypeTv.setText(getStatus("gongwu", bean.status));
            }
        } else {
            holder.orderBusinessTypeTv.setText("");
            holder.orderTypeTv.setText("");
        }
        // Replacing null with "" lets the equals calls below and in the click lambda run without a
        // null check. The local is effectively final, so the lambda can capture it.
        String serviceType = bean.serviceType == null ? "" : bean.serviceType;
        if (serviceType.equals("special") || serviceType.equals("taxi")) {
            // Special and taxi orders show totalFee only from status 30 (到达目的地) upward. For
            // example, status 25 hides the amount and status 35 shows it. INVISIBLE keeps the
            // view's space, so the row height does not change.
            if (bean.status >= 30) {
                holder.orderMoneyTv.setVisibility(View.VISIBLE);
                if (bean.orderFee != null) {
                    holder.orderMoneyTv.setText("支付金额：" + bean.orderFee.totalFee + "元");
                }
            } else {
                holder.orderMoneyTv.setVisibility(View.INVISIBLE);
            }
        } else if (serviceType.equals("cityline") || serviceType.equals("carpool")) {
            // Cityline and carpool orders always show budgetFee, whatever their status.
            holder.orderMoneyTv.setVisibility(View.VISIBLE);
            if (bean.orderFee != null) {
                holder.orderMoneyTv.setText("支付金额：" + bean.orderFee.budgetFee + "元");
            }
        } else if (serviceType.equals("country")) {
            holder.orderMoneyTv.setVisibility(View.INVISIBLE);
        } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
            holder.orderMoneyTv.setVisibility(View.INVISIBLE);
        } else {
            // Shuttlebus, gongwu and typeless orders show no amount either.
            holder.orderMoneyTv.setVisibility(View.INVISIBLE);
        }
        // The time and both addresses are set for every non-null order, whatever its kind.
        holder.orderTimeTv.setText(TimeUtil.YearMonHm(bean.created));
        holder.orderStartTv.setText(bean.getStartSite().address);
        holder.orderEndTv.setText(bean.getEndSite().address);

        // A new handler is attached on each bind, replacing the previous one on this recycled
        // view. Shuttlebus, gongwu and empty types match no branch, so tapping those rows does
        // nothing.
        holder.itemView.setOnClickListener(view -> {
            if (serviceType.equals("special") || serviceType.equals("taxi")) {
                // Status 35 (settled) opens evaluation with the order id, the driver name and an
                // empty photo string. Any other status opens the kind's own screen with the whole
                // order as JSON under a kind-specific key.
                if (bean.status == 35) {
                    ARouter.getInstance().build("/common/EvaActivity")
                            .withLong("orderId", bean.id)
                            .withString("driverPhoto", "")
                            .withString("driverName", bean.driverName)
                            .navigation();
                } else {
                    if (serviceType.equals("special")) {
                        ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                                .withString("zhuancheOrder", new Gson().toJson(bean))
                                .navigation();
                    } else if (serviceType.equals("taxi")) {
                        ARouter.getInstance().build("/taxi/TaxiActivity")
                                .withString("taxiOrder", new Gson().toJson(bean))
                                .navigation();
                    }
                }
            } else if (serviceType.equals("cityline")) {
                // Cityline uses 25 as its evaluation trigger because 25 means arrived in its
                // table, whereas 35 there means refunded.
                if (bean.status == 25) {
                    ARouter.getInstance().build("/common/EvaActivity")
                            .withLong("orderId", bean.id)
                            .withString("driverPhoto", "")
                            .withString("driverName", bean.driverName)
                            .navigation();
                } else {
                    ARouter.getInstance().build("/cityline/CitylineActivity")
                            .withString("citylineOrder", new Gson().toJson(bean))
                            .navigation();
                }
            } else if (serviceType.equals("country")) {
                // For custom country orders, status 1 (unpaid) goes to the confirm-order screen
                // with key "order_id" and type 1. Every other status goes to BusActivity with the
                // order as JSON.
                if (TextUtils.equals(bean.orderType, "custom")) {
                    if (bean.status == 1) {
                        ARouter.getInstance().build("/dzbus/DZBusConfirmOrderActivity")
                                .withLong("order_id", bean.id)
                                .withInt("type", 1)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/dzbus/BusActivity")
                                .withString("busOrder", new Gson().toJson(bean))
                                .navigation();
                    }
                } else {
                    // Regular country orders use 15 (arrived) for evaluation. Every other status
                    // opens the ticket detail screen by id alone.
                    if (bean.status == 15) {
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", bean.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", bean.driverName)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/bus/TicketDetailActivity")
                                .withLong("orderId", bean.id)
                                .navigation();
                    }
                }
            } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
                // Chartered and rental orders share special's table, so 35 (settled) also triggers
                // evaluation for them.
                if (bean.status == 35) {
                    ARouter.getInstance().build("/common/EvaActivity")
                            .withLong("orderId", bean.id)
                            .withString("driverPhoto", "")
                            .withString("driverName", bean.driverName)
                            .navigation();
                } else {
                    if (serviceType.equals("chartered")) {
                        ARouter.getInstance().build("/baoche/BaocheActivity")
                                .withString("baocheOrder", new Gson().toJson(bean))
                                .navigation();
                    } else if (serviceType.equals("rental")) {
                        ARouter.getInstance().build("/rental/RentalActivity")
                                .withString("rentalOrder", new Gson().toJson(bean))
                                .navigation();
                    }
                }
            } else if (serviceType.equals("carpool")) {
                // Carpool status 1 (unpaid) goes to CreateInfoActivity with only the id. Every
                // other status opens PincheActivity with the full order as JSON.
                if (bean.status == 1) {
                    ARouter.getInstance().build("/pinche/CreateInfoActivity")
                            .withLong("orderId", bean.id)
                            .navigation();
                } else {
                    ARouter.getInstance().build("/pinche/PincheActivity")
                            .withString("pincheOrder", new Gson().toJson(bean))
                            .navigation();
                }
            }
        });
    }

    /**
     * When b is true, the custom-bus table is used. It adds statuses 6 and 8, both meaning waiting
     * to board. When b is false, the call passes to the two-argument version. For example, status
     * 8 gives 等待上车 with b true, but "" with b false, because the regular country table has no 8.
     */
    private String getStatus(String businessType, int status, boolean b) {
        if (b) {
            String msg = "";
            // 订单状态
            if (status == 1) {
                msg = "未支付";
            } else if (status == 5) {
                msg = "未开始";
            } else if (status == 6) {
                msg = "等待上车";
            } else if (status == 8) {
                msg = "等待上车";
            } else if (status == 10) {
                msg = "行程中";
            } else if (status == 15) {
                msg = "已到达";
            } else if (status == 20) {
                msg = "已评价";
            } else if (status == 25) {
                msg = "已失效";
            }
            return msg;
        } else {
            return getStatus(businessType, status);
        }

    }

    /**
     * Special, taxi, chartered and rental share one table, while cityline, country and carpool
     * each have their own. An unlisted status or kind returns "", never null, so the label is
     * cleared. For example, 30 gives 未评价 for carpool but 到达目的地 for special.
     */
    private String getStatus(String businessType, int status) {
        String msg = "";
        if (businessType.equals("special") || businessType.equals("taxi") || businessType.equals("chartered") || businessType.equals("rental")) {
            if (status == 1) {
                msg = "新订单";
            } else if (status == 5) {
                msg = "已派单";
            } else if (status == 10) {
                msg = "已接单";
            } else if (status == 15) {
                msg = "前往预约地";
            } else if (status == 20) {
                msg = "到达预约地";
            } else if (status == 25) {
                msg = "前往目的地";
            } else if (status == 30) {
                msg = "到达目的地";
            } else if (status == 35) {
                msg = "已结算";
            } else if (status == 40) {
                msg = "已评价";
            } else if (status == 45) {
                msg = "已销单";
            }
        } else if (businessType.equals("cityline")) {
            if (status == 1) {
                msg = "新订单";
            } else if (status == 5) {
                msg = "已支付";
            } else if (status == 10) {
                msg = "等待接人";
            } else if (status == 15) {
                msg = "等待出发";
            } else if (status == 20) {
                msg = "跳过执行";
            } else if (status == 25) {
                msg = "已到达";
            } else if (status == 30) {
                msg = "已评价";
            } else if (status == 35) {
                msg = "已退票";
            }
        } else if (businessType.equals("country")) {
            if (status == 1) {
                msg = "未支付";
            } else if (status == 5) {
                msg = "未开始";
            } else if (status == 10) {
                msg = "行程中";
            } else if (status == 15) {
                msg = "已到达";
            } else if (status == 20) {
                msg = "已评价";
            } else if (status == 25) {
                msg = "已失效";
            }
        } else if (businessType.equals("carpool")) {
            if (status == 1) {
                msg = "未支付";
            } else if (status == 5) {
                msg = "未开始";
            } else if (status == 10) {
                msg = "已指派";
            } else if (status == 15) {
                msg = "前往预约地";
            } else if (status == 20) {
                msg = "开始等待";
            } else if (status == 25) {
                msg = "执行中";
            } else if (status == 30) {
                msg = "未评价";
            } else if (status == 35) {
                msg = "已跳过";
            } else if (status == 40) {
                msg = "已评价";
            } else if (status == 45) {
                msg = "已取消";
            }
        }
        return msg;
    }


    @Override
    public int getItemCount() {
        // The row count is the size of the current list, including any null entries that binding
        // skips.
        return list.size();
    }

    /**
     * Holds the six text views for a row. rootView is the item view itself, the same object that
     * receives the click handler.
     */
    class NotifityHolder extends RecyclerView.ViewHolder {
        public TextView orderBusinessTypeTv;
        public TextView orderTypeTv;
        public TextView orderTimeTv;
        public TextView orderStartTv;
        public TextView orderEndTv;
        public TextView orderMoneyTv;

        View rootView;

        public NotifityHolder(View itemView) {
            super(itemView);
            orderBusinessTypeTv = itemView.findViewById(R.id.order_business_type_tv);
            orderTypeTv = itemView.findViewById(R.id.order_type_tv);
            orderTimeTv = itemView.findViewById(R.id.order_time_tv);
            orderStartTv = itemView.findViewById(R.id.order_start_tv);
            orderEndTv = itemView.findViewById(R.id.order_end_tv);
            orderMoneyTv = itemView.findViewById(R.id.order_money_tv);
            rootView = itemView;
        }
    }
}
