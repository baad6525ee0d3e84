/*
 * Shows one coach ticket. It reads orderId from the Intent, defaulting to 0, and fetches the order
 * through BusService. It fills the text views from the dzbus BusOrder response, while the status
 * constants it compares come from the bus BusOrder class. The pay button appears only in the
 * unpaid status. Paying goes through PayBaseActivity's dialog and back into paySuc. The static
 * paid method is also called by LineDetailActivity, so both screens end on the same success
 * screen.
 */
package com.garvoza.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.bus.R;
import com.garvoza.bus.entity.BusOrder;
import com.garvoza.dzbus.BusService;

import java.text.DecimalFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A coach ticket (extra orderId), as the pay-success screen and the order list open it; an unpaid
 * one is paid here through the pay dialog.
 */
@Route(path = "/bus/TicketDetailActivity")
public class TicketDetailActivity extends PayBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.bus_activity_ticket_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // With no extra, order 0 is requested.
        long orderId = getIntent().getLongExtra("orderId", 0);

        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("车票详情");
        toolbar.setLeftBack(v -> finish());

        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBusOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<com.garvoza.dzbus.entity.BusOrder>(this, true, false, order -> {
                    text(R.id.bus_ticket_status, statusText(order.status));
                    text(R.id.bus_line_name, order.lineName);
                    text(R.id.bus_route, order.startStationName + " - " + order.endStationName);
                    // bookTime is in seconds, so it is scaled to milliseconds for formatting.
                    text(R.id.bus_depart_time, TimeUtil.getTime("yyyy年MM月dd日 HH:mm", order.bookTime * 1000L));
                    text(R.id.bus_ticket_number, order.ticketNumber + "张");
                    text(R.id.bus_money, "￥" + new DecimalFormat("0.00").format(order.money));
                    text(R.id.bus_order_no, order.orderNo);
                    // A null driver name blanks the whole line, including any vehicle number. With
                    // the name "Li" and a null vehicle number, the line shows just "Li".
                    text(R.id.bus_driver, order.driverNickName == null ? "" : order.driverNickName
                            + (order.vehicleNo == null ? "" : " " + order.vehicleNo));
                    View pay = findViewById(R.id.bus_ticket_pay);
                    // The pay button is shown only for the unpaid status. Every other status, and
                    // an unknown one, hides it.
                    pay.setVisibility(order.status == BusOrder.CITY_COUNTRY_STATUS_PAY ? View.VISIBLE : View.GONE);
                    // The listener is set even while the button is hidden, but it can only be
                    // pressed in the unpaid status.
                    pay.setOnClickListener(v -> showPayDialog(order.orderId, order.money));
                })));
    }

    @Override
    protected void paySuc(long orderId) {
        paid(this, orderId);
    }

    /**
     * A paid ticket: the "operation succeeded" screen, which leads to its detail.
     */
    static void paid(Activity screen, long orderId) {
        Intent intent = new Intent(screen, OperationSucActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", "country");
        screen.startActivity(intent);
        screen.finish();
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * The coach statuses (bus BusOrder), and the cancelled status every bus order shares.
     */
    private static String statusText(int status) {
        // An unlisted status gives an empty label rather than an error.
        switch (status) {
            case BusOrder.CITY_COUNTRY_STATUS_PAY:
                return "未支付";
            case BusOrder.CITY_COUNTRY_STATUS_NEW:
                return "未开始";
            case BusOrder.CITY_COUNTRY_STATUS_RUNNING:
                return "行程中";
            case BusOrder.CITY_COUNTRY_STATUS_FINISH:
                return "已到达";
            case BusOrder.CITY_COUNTRY_STATUS_REVIEW:
                return "已评价";
            case BusOrder.CITY_COUNTRY_STATUS_INVALID:
                return "已失效";
            case com.garvoza.dzbus.entity.BusOrder.CITY_COUNTRY_STATUS_CANCEL:
                return "已取消";
            default:
                return "";
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
