/*
 * Shows one car-use application and lets the passenger cancel it while it is pending. Data flows
 * from getUseCarApply, which fetches the application on each resume and on matching broadcasts,
 * into the useCarApply field, and then into showByStatus, which fills the views. For status 1,
 * showByStatus also starts the countdown timer. Both cancel paths go through cancelApply, which
 * reads useCarApply's id and version, so it needs a completed fetch first. The timer is stopped on
 * pause and after a successful cancel, and the broadcast receiver lives from initViews until
 * onDestroy.
 */
package com.garvoza.rentcar.activity;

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
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.RentcarService;
import com.garvoza.rentcar.adapter.PlantNoAdapter;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one car-use application, identified by the "applyId" extra. It refetches on every resume
 * and on each RENTAL_CHANGE broadcast about it. While the application is pending (status 1), it
 * counts down to expireDate and cancels it automatically once that time passes.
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
    TextView hint_text;
    Button call_service;
    RecyclerView recyclerView;
    LinearLayout count_down_con;

    /**
     * Read from the intent extra and defaulting to 0 when absent. Both the broadcast filter and
     * every fetch compare against this value.
     */
    long applyId;
    /**
     * Latest application returned by the server, set only by a successful fetch. It stays null
     * until then.
     */
    UseCarApply useCarApply;
    PlantNoAdapter plantNoAdapter;
    /**
     * Expiry time in seconds, copied from the application in showByStatus and read by the timer
     * thread.
     */
    long expireDate;
    private Timer timer;
    private TimerTask timerTask;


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
        cancel_apply = findViewById(R.id.cancel_apply);
        call_service = findViewById(R.id.call_service);

        plantNoAdapter = new PlantNoAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(plantNoAdapter);

        // The same long value is used here, cast to int, as the id of the notification to clear.
        // Opening the detail screen therefore dismisses that application's notification.
        applyId = getIntent().getLongExtra("applyId", 0L);
        NotificationManager notificationManager = (NotificationManager) XApp
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel((int) applyId);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evterel.component.RENTAL_CHANGE");
        // The receiver is created and registered here and unregistered in onDestroy, so it
        // receives broadcasts for as long as the activity exists.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a change of the application shown refetches it. A broadcast without the
                // extra yields -1, which matches no application.
                long newApplyId = intent.getLongExtra("applyId", -1L);
                if (newApplyId == applyId) {
                    getUseCarApply(applyId);
                }
            }
        };

        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Runs after each successful fetch. It rebinds every field and sets which controls are visible
     * for status 1 (pending), 2 (handled) or 3 (cancelled). Any other status leaves the
     * status-specific views as they were.
     */
    private void showByStatus() {
        call_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(ApplyDetailActivity.this, useCarApply.companyPhone);
            }
        });
        start_addr.setText(useCarApply.startAddress);
        end_addr.setText(useCarApply.endAddress);
        // orderTime is in seconds, so it is multiplied by 1000 to give the milliseconds the
        // formatter expects.
        order_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", useCarApply.orderTime * 1000L));
        customer_name.setText(useCarApply.contacts);
        phone.setText(useCarApply.contactPhone);
        ride_number.setText(useCarApply.useNumber + "人");
        // Pending: shows the countdown, the hint and the cancel button. The cancel button asks for
        // confirmation in a dialog before calling cancelApply.
        if (useCarApply.status == 1) {
            status.setText("未处理");
            status.setTextColor(getResources().getColor(R.color.colorRed));

            count_down_con.setVisibility(View.VISIBLE);
            hint_text.setVisibility(View.VISIBLE);
            cancel_apply.setVisibility(View.VISIBLE);
            cancel_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = LayoutInflater.from(ApplyDetailActivity.this).inflate(R.layout.sure_cancel_dialog, null, false);
                    Button canelBtn = view.findViewById(R.id.btn_cancel);
                    Button confirmBtn = view.findViewById(R.id.btn_confirm);

                    final AlertDialog dialog = new AlertDialog.Builder(ApplyDetailActivity.this).setView(view).create();
                    canelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            cancelApply();
                        }
                    });
                    dialog.show();
                }
            });

            expireDate = useCarApply.expireDate;

            // expireDate is in seconds and currentTimeMillis is in milliseconds. For example, an
            // expireDate of 1000 compares as 1000000 ms. A pending application that has already
            // expired is cancelled at once, without waiting for a timer tick.
            if (expireDate * 1000 > System.currentTimeMillis()) {
                startTimer();
            } else {
                cancelApply();
            }

            // A pending application has no orders yet, so any plates shown before are cleared.
            plantNoAdapter.setList(new ArrayList<>());



        } else if (useCarApply.status == 2) {
            count_down_con.setVisibility(View.GONE);
            hint_text.setVisibility(View.GONE);
            cancel_apply.setVisibility(View.GONE);

            // A handled application lists its rental orders. When rentalOrderVos is null, the
            // adapter keeps its previous list.
            if (useCarApply.rentalOrderVos != null) {
                plantNoAdapter.setList(useCarApply.rentalOrderVos);
            }

            status.setText("已处理");
            status.setTextColor(getResources().getColor(R.color.colorAccent));
        } else if (useCarApply.status == 3) {
            plantNoAdapter.setList(new ArrayList<>());
            count_down_con.setVisibility(View.GONE);
            hint_text.setVisibility(View.GONE);
            cancel_apply.setVisibility(View.GONE);

            status.setText("已取消");
            status.setTextColor(getResources().getColor(R.color.colorSub));
        }
    }

    /**
     * Refetching on every resume also restarts the countdown that onPause stopped, because
     * showByStatus runs again for a pending application.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUseCarApply(applyId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
    }

    /**
     * Cancels any earlier timer first, so repeated fetches never leave two countdowns running.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Seconds until expiry. For example, with expireDate 5000 and a current time of
                // 4875000 ms, leftSec is 125. That shows as 02分05秒, since 125 / 60 is 2 and 125 %
                // 60 is 5.
                long leftSec = expireDate - System.currentTimeMillis() / 1000L;

                Log.e("leftSec", "leftSec-->" + leftSec);

                if (leftSec > 0) {
                    long leftMin = leftSec / 60;
                    long leftS = leftSec % 60;
                    // TimerTask runs on the Timer's own thread, so view updates are posted to the
                    // UI thread.
                    runOnUiThread(() -> {
                        count_time.setText((leftMin < 10 ? "0" + leftMin : "" + leftMin) + "分" +
                                (leftS < 10 ? "0" + leftS : "" + leftS) + "秒");
                    });
                } else {
                    // Once time is up, the timer stops before cancelling, so the cancel request is
                    // sent only once from this task.
                    cancelTimer();
                    cancelApply();
                }
            }
        };
        // The first tick comes one second after the timer starts, then one every second. Until
        // that first tick, count_time keeps whatever text it had.
        timer.schedule(timerTask, 1000L, 1000L);
    }

    /**
     * Safe to call repeatedly, because each field is nulled after it is cancelled. It is called
     * from pause, timer start, expiry and a successful cancel.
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

    private void getUseCarApply(long applyId) {

        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // showByStatus can touch views. The map step turns EmResult2<UseCarApply> into the bare
        // UseCarApply.
        Observable<UseCarApply> observable = ApiManager.getInstance()
                .createApi(Config.HOST, RentcarService.class)
                .applyDetail(applyId)
                .map(new HttpResultFunc2<>())


                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<UseCarApply>(this, true, true, useCarApply -> {
            ApplyDetailActivity.this.useCarApply = useCarApply;
            showByStatus();
        })));
    }

    /**
     * Sends status 3 with the application's current version. It reads useCarApply, so it must only
     * run after a fetch has filled that field.
     */
    final void cancelApply() {
        Observable<Object> observable = ApiManager.getInstance()
                .createApi(Config.HOST, RentcarService.class)
                .updateApply(useCarApply.id, 3, useCarApply.version)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, object -> {
            // On success, the countdown is stopped and the result screen opens with type 3 and the
            // application id passed as "orderId". This screen then finishes.
            cancelTimer();
            Intent intent = new Intent(ApplyDetailActivity.this, OperationSucActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("orderId", useCarApply.id);
            startActivity(intent);
            finish();
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
