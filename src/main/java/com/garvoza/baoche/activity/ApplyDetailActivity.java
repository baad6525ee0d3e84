/*
 * Loads one application with getUseCarApply, keeps it in useCarApply and redraws every view
 * through showByStatus, which picks a layout from the status value. For status 1 it either starts
 * a one-second Timer that updates count_time from expireDate or, if the deadline has already
 * passed, calls cancelApply at once. cancelApply needs useCarApply to be loaded, since it sends
 * that record's id and version. On success it opens OperationSucActivity and finishes. onPause
 * stops the timer, and the reload in onResume starts it again, because showByStatus runs once
 * more.
 */
package com.garvoza.baoche.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.common.activity.OperationSucActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.baoche.BaocheService;
import com.garvoza.baoche.R;
import com.garvoza.baoche.adapter.PlantNoAdapter;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one car-use application identified by the "applyId" extra. It reloads on every resume and
 * on a CHARTERED_CHANGE broadcast about it, and while the application is pending it counts down to
 * expiry and then cancels it.
 */
public class ApplyDetailActivity extends RxBaseActivity {

    TextView start_addr;
    TextView end_addr;
    TextView order_time;
    TextView customer_name;
    TextView phone;
    TextView ride_number;
    TextView status;
    TextView count_time;
    Button cancel_apply;
    RecyclerView recyclerView;
    PlantNoAdapter plantNoAdapter;
    LinearLayout count_down_con;
    TextView hint_text;
    Button call_service;

    /**
     * Null until the first response arrives; showByStatus, the call_service click and cancelApply
     * all dereference it.
     */
    UseCarApply useCarApply;
    /**
     * Created and cleared together with timerTask; cancelTimer nulls both, so a non-null timer
     * means a countdown is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Comes from the extra and is 0 when it is missing; it is also used as the notification id and
     * to match broadcasts.
     */
    long applyId;
    /**
     * In epoch seconds. The code multiplies it by 1000 to compare with milliseconds, or subtracts
     * now/1000 from it.
     */
    long expireDate;

    @Override
    public void initToolBar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("用车申请");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_apply_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        start_addr = findViewById(R.id.start_addr);
        end_addr = findViewById(R.id.end_addr);
        order_time = findViewById(R.id.order_time);
        customer_name = findViewById(R.id.customer_name);
        phone = findViewById(R.id.phone);
        ride_number = findViewById(R.id.ride_number);
        status = findViewById(R.id.status);
        count_time = findViewById(R.id.count_time);
        cancel_apply = findViewById(R.id.cancel_apply);
        recyclerView = findViewById(R.id.recycler_view);
        count_down_con = findViewById(R.id.count_down_con);
        hint_text = findViewById(R.id.hint_text);
        call_service = findViewById(R.id.call_service);

        plantNoAdapter = new PlantNoAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(plantNoAdapter);

        applyId = getIntent().getLongExtra("applyId", 0L);
        // Removes any notification whose id is applyId narrowed to int, so ids beyond int range
        // are truncated before matching.
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel((int) applyId);
        }

        IntentFilter intentFilter = new IntentFilter("com.evterel.component.CHARTERED_CHANGE");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The -1 default differs from the 0 that applyId gets when its own extra is
                // missing, so a broadcast without the extra doesn't match an activity opened
                // without one.
                long newApplyId = intent.getLongExtra("applyId", -1L);
                if (newApplyId == applyId) {
                    getUseCarApply(applyId);
                }
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired across the
        // same lifecycle span.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void showByStatus() {
        start_addr.setText(useCarApply.startAddress);
        end_addr.setText(useCarApply.endAddress);
        // orderTime is in seconds, so it is scaled to milliseconds for formatting.
        order_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", useCarApply.orderTime * 1000L));
        customer_name.setText(useCarApply.contacts);
        phone.setText(useCarApply.contactPhone);
        ride_number.setText(useCarApply.useNumber + "人");

        // Set again on every reload; the lambda reads useCarApply at click time, so it dials the
        // phone from the latest response.
        call_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(ApplyDetailActivity.this, useCarApply.companyPhone);
            }
        });

        // Only the values 1, 2 and 3 are handled; any other status only refreshes the text fields
        // and leaves the rest as last drawn.
        if (useCarApply.status == 1) { //未处理
            status.setText("未处理");
            status.setTextColor(getResources().getColor(R.color.colorRed));
            count_down_con.setVisibility(View.VISIBLE);
            hint_text.setVisibility(View.VISIBLE);
            cancel_apply.setVisibility(View.VISIBLE);
            cancel_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View view = LayoutInflater.from(ApplyDetailActivity.this).inflate(R.layout.sure_cancel_dialog, null, false);
                    Button btn_cancel = view.findViewById(R.id.btn_cancel);
                    Button btn_confirm = view.findViewById(R.id.btn_confirm);
                    final AlertDialog alertDialog = new AlertDialog.Builder(ApplyDetailActivity.this)
                            .setView(view)
                            .create();
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            cancelApply();
                        }
                    });
                    alertDialog.show();
                }
            });
            // Comparing at load time lets an application that is already expired be cancelled
            // without any tick. For example, expireDate 1700 and now 1,700,000 ms gives 1,700,000
            // > 1,700,000, which is false, so reaching the deadline exactly counts as expired.
            expireDate = useCarApply.expireDate;
            long currentTime = System.currentTimeMillis();
            if (expireDate * 1000 > currentTime) {
                startTimer();
            } else {
                cancelApply();
            }
            // A pending application shows no plates, which clears any list left from an earlier
            // status.
            plantNoAdapter.setList(new ArrayList<>());
        } else if (useCarApply.status == 2) { //已处理
            count_down_con.setVisibility(View.GONE);
            cancel_apply.setVisibility(View.GONE);
            // When charteredOrderVos is null, the adapter keeps whatever list it held before.
            if (useCarApply.charteredOrderVos != null) {
                plantNoAdapter.setList(useCarApply.charteredOrderVos);
            }
            status.setText("已处理");
            status.setTextColor(getResources().getColor(R.color.colorAccent));
            hint_text.setVisibility(View.GONE);
        } else if (useCarApply.status == 3) { //已取消
            plantNoAdapter.setList(new ArrayList<>());
            count_down_con.setVisibility(View.GONE);
            cancel_apply.setVisibility(View.GONE);
            status.setText("已取消");
            status.setTextColor(getResources().getColor(R.color.colorSub));
            hint_text.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume is also what restarts the countdown that onPause stopped.
        getUseCarApply(applyId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
    }

    private void startTimer() {
        // Cancelling first means a reload during a countdown replaces the running timer instead of
        // adding a second one.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The time left is recomputed from the clock on each tick rather than decremented,
                // so late ticks don't drift. For example, 125 seconds left gives 2 minutes and 5
                // seconds, shown as "02分05秒".
                long currentTime = System.currentTimeMillis();
                long second = expireDate - (currentTime / 1000);
                Log.e("leftSec", "leftSec-->" + second);
                if (second > 0) {
                    long minuts = second / 60;
                    long sec = second % 60;
                    // The TimerTask runs on the Timer's own thread, so the view update is posted
                    // to the UI thread.
                    runOnUiThread(() -> count_time.setText((minuts < 10 ? "0" + minuts : minuts) + "分"
                            + (sec < 10 ? "0" + sec : sec) + "秒"));
                } else {
                    // Stopping first prevents later ticks from issuing more cancel requests. The
                    // request itself runs on the io scheduler, and its result arrives on the main
                    // thread.
                    cancelTimer();
                    cancelApply();
                }
            }
        };
        // The first tick comes after one second, so count_time keeps its previous text until then.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Each field is nulled after it is cancelled, so repeated calls do nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 获取用车申请详情
     */
    private void getUseCarApply(long id) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .applyDetail(id)
                .map(new HttpResultFunc2<UseCarApply>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<UseCarApply>(this, true, true, response -> {
            // Each response replaces the whole record and redraws every view, including restarting
            // the countdown when the status is 1.
            useCarApply = response;
            showByStatus();
        })));
    }

    /**
     * 取消申请
     */
    final void cancelApply() {
        // Sends status 3, the value that showByStatus renders as cancelled, together with the
        // loaded record's id and version.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .updateApply(useCarApply.id, 3, useCarApply.version)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, response -> {
            // The timer is stopped before leaving, because the expiry path may still be counting.
            cancelTimer();
            Intent intent = new Intent(ApplyDetailActivity.this, OperationSucActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("orderId", useCarApply.id);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so back from the success screen
            // doesn't return to the cancelled application.
            finish();
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
