/*
 * Shows a confirmation screen after an order action, then either closes it or routes to a
 * follow-up screen after a five-second countdown or a button press. The integer extra "type" picks
 * the headline and countdown suffix in initViews and the destination in doNext, and "orderType"
 * further splits types 1 and 2. A Timer ticking once a second drives the countdown, and finish
 * cancels it so no tick runs after the screen closes.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.R;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 操作成功页面
 */
public class OperationSucActivity extends RxBaseActivity {

    TextView hint1;

    TextView countDown;

    Button jump;

    /**
     * Countdown counter: it starts at 6 and the first tick is immediate, so the label shows 5, 4,
     * 3, 2, 1, and the tick after 1 calls doNext about five seconds after opening.
     */
    int time = 6;

    Timer timer;

    TimerTask timerTask;

    String orderType;

    long orderId;

    /**
     * The headline and the countdown suffix below are chosen from type; both stay empty for a type
     * outside 0 to 3.
     */
    String hin1 = "";

    String hint2 = "";

    int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel_suc;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("操作成功");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, so the second finish only repeats
        // cancelTimer, and Timer.cancel accepts repeated calls.
        finish();
    }

    @Override
    public void finish() {
        // Stopping the countdown before closing keeps a pending tick from calling doNext on a
        // screen that is already finishing.
        cancelTimer();
        super.finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getStringExtra("orderType");
        hint1 = findViewById(R.id.hint_1);
        countDown = findViewById(R.id.count_down);
        jump = findViewById(R.id.direct_jump_btn);

        if (type == 0) {
            hin1 = "订单取消成功";
            hint2 = "秒后自动返回订单列表";
        } else if (type == 1) {
            hin1 = "支付成功";
            hint2 = "秒后自动查看等车情况";
        } else if (type == 2) {
            hin1 = "下单成功";
            hint2 = "秒后自动返回订单列表";
        } else if (type == 3) {
            hin1 = "取消成功";
            hint2 = "秒后自动返回用车需求";
        }

        hint1.setText(hin1);

        jump.setOnClickListener(v -> doNext());

        timer = new Timer();
        // Runs on the Timer's own thread, so the label update is posted to the UI thread, while
        // doNext is called directly from this thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (time > 1) {
                    time--;
                    runOnUiThread(() -> {
                        countDown.setText(String.valueOf(time) + hint2);
                    });
                } else {
                    doNext();
                }
            }
        };
        // A delay of 0 makes the first tick fire at once, so "5" appears immediately rather than
        // after one second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Shared by the button and the final tick, and the timer is cancelled first so a later tick
     * cannot run this a second time. Types 0 and 3 just close. Type 1 opens a ticket detail or
     * carpool screen depending on orderType. Type 2 opens the chartered or rental apply list. The
     * carpool screen receives the order as Gson JSON that holds only the id.
     */
    final void doNext() {
        cancelTimer();
        if (type == 0) {
            finish();
        } else if (type == 1) {
            if (orderType.equals("country")) {
                //车次订单,跳转订单详情页
                ARouter.getInstance().build("/bus/TicketDetailActivity")
                        .withLong("orderId", orderId).navigation();
                finish();
            } else if (orderType.equals("carpool")) {
                //拼车订单
                QuanoraBaseOrder pincheOrder = new QuanoraBaseOrder();
                pincheOrder.id = orderId;
                ARouter.getInstance().build("/pinche/PincheActivity")
                        .withString("pincheOrder", new Gson().toJson(pincheOrder))
                        .navigation();
                finish();
            }
        } else if (type == 2) {
            if (orderType.equals("chartered")) {
                //包车订单
                ARouter.getInstance().build("/baoche/ApplyListActivity").navigation();
                finish();
            } else if (orderType.equals("rental")) {
                //租车订单
                ARouter.getInstance().build("/rentcar/ApplyListActivity").navigation();
                finish();
            }
        } else if (type == 3) {
            finish();
        }
    }

    private void cancelTimer() {
        timer.cancel();
        timerTask.cancel();
    }
}
