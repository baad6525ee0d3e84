/*
 * Shows the result screen after a bus order is paid or cancelled, then acts by itself after a
 * five-second countdown. initViews reads the order id and a type flag from the intent and picks
 * the texts for success or cancel. It then starts a Handler that re-posts itself once a second and
 * clicks the turn button when the count reaches zero, so the timed path and a manual tap both end
 * in onClick. On success onClick opens FlowActivity with a JSON BusOrder that holds only the order
 * id; otherwise it just finishes. onDestroy drops pending messages so the countdown stops with the
 * screen.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.activity.HomeActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.mvp.dzbus.FlowActivity;

public class DzBusPaySuccessActivity extends RxBaseActivity implements View.OnClickListener {

    private TextView tvTimeCountDown;
    /**
     * Seconds left on the countdown. initViews sets it to 5 and each tick decrements it, so it
     * ends at -1 after the last tick.
     */
    private int index;
    private long orderId;
    /**
     * Holds the intent's "type" extra; any value other than Success is handled as a cancel.
     */
    private int status;
    private TextView tvTurn;
    private Handler handler;

    /**
     * Values for the "type" extra, passed by callers as plain ints.
     */
    public static int Success = 0;
    public static int Cancel = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_bus_pay_success;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        orderId = getIntent().getLongExtra("orderId", 0);
        // A missing "type" extra defaults to Success.
        status = getIntent().getIntExtra("type", Success);

        tvTimeCountDown = findViewById(R.id.tv_time_count_down);
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        TextView tvStatus = findViewById(R.id.tv_status);
        tvTurn = findViewById(R.id.tv_turn);

        toolbar.setLeftBack(this);

        index = 5;

        String title;
        if (status == Success) {
            toolbar.setTitle("支付成功");
            title = "秒后自动查看等车情况";
            tvTurn.setText("查看订单详情");
            tvStatus.setText("支付成功");
        } else {
            tvStatus.setText("取消成功");
            toolbar.setTitle("订单已取消");
            title = "秒后自动返回主页";
            tvTurn.setText("返回主页");
        }

        tvTurn.setOnClickListener(this);

        // Countdown: ticks once a second, then triggers the turn button
        handler = new Handler(msg -> {
            // The text is set before the check, so the screen reads 5, 4, 3, 2, 1, 0 over about
            // five seconds, and the click fires while 0 is shown.
            tvTimeCountDown.setText(index + title);
            if (index == 0) {
                tvTurn.performClick();
            } else {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            index--;
            return true;
        });
        // The first tick runs at once rather than after a second.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing every pending message keeps a late tick from touching views or starting
            // FlowActivity after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs on every click path, success or cancel, before the screen decides where to go.
        ActManager.getInstance().finishTopFromTargetActivity(this, HomeActivity.class);
        if (v.getId() == R.id.tv_turn && status == Success) {
            Intent intent = new Intent(this, FlowActivity.class);
            // Only orderId is filled in; FlowActivity receives the order as a JSON string under
            // "busOrder".
            BusOrder order = new BusOrder();
            order.orderId = orderId;
            intent.putExtra("busOrder", new Gson().toJson(order));
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

}
