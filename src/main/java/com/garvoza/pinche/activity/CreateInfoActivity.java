/*
 * Shows an unpaid carpool order, counts down its payment window and leads on to payment,
 * cancellation or the trip flow. Each onResume reads "orderId" from the intent and fetches the
 * order again. The response is stored in the shared pincheOrder field, which the countdown task,
 * the pay button and paySuc then read. An order awaiting payment fills the views and starts a
 * one-second timer. Any other status hands the order to FlowActivity as JSON and closes this page.
 * onStop cancels the timer, and the next onResume starts it again through a fresh query.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.PincheOrder;
import com.garvoza.pinche.mvp.pinche.FlowActivity;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单创建信息及支付页面
 */
@Route(path = "/pinche/CreateInfoActivity")
public class CreateInfoActivity extends PayBaseActivity {
    /**
     * Set only in onNext of queryOrderInfo; startTimer and paySuc dereference it, so they rely on
     * a query having returned first.
     */
    PincheOrder pincheOrder;

    TextView startCity;
    TextView endCity;
    TextView timeZone;
    TextView startPlace;
    TextView endPlace;
    TextView inputPhone;
    TextView editNumber;
    TextView coupon;
    TextView inputRemark;
    TextView price;
    TextView leftTime;

    Button toPay;
    Button cancel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_pay;
    }

    @Override
    public void initToolBar() {
        CusToolbar mToolbar = findViewById(R.id.cus_toolbar);
        mToolbar.setTitle("待支付");
        mToolbar.setLeftBack(view -> finish());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        startCity = findViewById(R.id.start_city);
        endCity = findViewById(R.id.end_city);
        timeZone = findViewById(R.id.time_zone);
        startPlace = findViewById(R.id.start_place);
        endPlace = findViewById(R.id.end_place);
        inputPhone = findViewById(R.id.input_phone);
        editNumber = findViewById(R.id.edit_number);
        coupon = findViewById(R.id.coupon);
        inputRemark = findViewById(R.id.input_remark);
        price = findViewById(R.id.price);
        leftTime = findViewById(R.id.left_time);
        toPay = findViewById(R.id.to_pay);
        cancel = findViewById(R.id.cancel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to 0 when the extra is missing; querying on every resume picks up status
        // changes made on screens opened from here.
        long orderId = getIntent().getLongExtra("orderId", 0);
        queryOrderInfo(orderId);
    }

    @Override
    protected void paySuc(long orderId) {
        // Opens the success screen for a carpool order and closes this page, so back does not
        // return to an order that is already paid.
        Intent intent = new Intent(this, OperationSucActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("orderId", pincheOrder.orderId);
        intent.putExtra("orderType", "carpool");
        startActivity(intent);
        finish();
    }

    @Override
    protected void payFailed(long orderId) {

    }

    /**
     * Both the timer and its task are kept so cancelTimer can stop the thread and the task; null
     * in both means no countdown is running.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Cancels any earlier countdown first, since every resume re-queries and would otherwise stack
     * a new timer on the old one.
     */
    final void startTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {

                // Treats created as epoch seconds: created 1000 with payMinute 15 gives a deadline
                // of 1900, so at now 1275 leftSec is 625.
                long leftSec = pincheOrder.created + pincheOrder.payMinute * 60 - System.currentTimeMillis() / 1000;
                Log.e("leftSec", "leftSec-->" + leftSec);

                if (leftSec > 0) {
                    final long limit = leftSec / 60;
                    final long limitS = leftSec % 60;

                    // TimerTask runs on the timer's own thread, so the label is updated on the UI
                    // thread; 625 seconds shows as "10分25秒", and single digits are zero-padded.
                    CreateInfoActivity.this.runOnUiThread(() -> leftTime.setText((limit < 10 ? "0" + limit : limit) + "分" + (limitS < 10 ? "0" + limitS : limitS) + "秒"));
                } else {
                    // The timer is stopped before the dialog is posted, so the timeout dialog
                    // appears only once.
                    cancelTimer();
                    CreateInfoActivity.this.runOnUiThread(() -> {
                        leftTime.setText("支付已超时，请重新下单");
                        AlertDialog dialog = new AlertDialog.Builder(CreateInfoActivity.this)
                                .setMessage("支付已超时，请重新下单")
                                .setPositiveButton("确定", (dialogInterface, which) -> finish())
                                .create();

                        // Closes the page even when the dialog goes away without the button, such
                        // as through the back key.
                        dialog.setOnDismissListener(dialogInterface -> finish());

                        dialog.show();

                    });
                }
            }
        };
        // The first tick comes after one second, so until then the label keeps its layout text.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the page is hidden; it comes back only through the query in
        // onResume.
        cancelTimer();
    }

    /**
     * Can be called when nothing is running; clearing both fields lets startTimer and later calls
     * see that no countdown is active.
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

    private void queryOrderInfo(long orderId) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .map(new HttpResultFunc2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Any request error closes the page rather than leaving empty fields on screen.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, false, new HaveErrSubscriberListener<PincheOrder>() {
            @Override
            public void onError(int code) {
                finish();
            }

            @Override
            public void onNext(PincheOrder pincheOrder) {
                CreateInfoActivity.this.pincheOrder = pincheOrder;

                // Only the awaiting-payment status fills this form; every other status is sent to
                // FlowActivity below.
                if (pincheOrder.status == PincheOrder.PINCHE_STATUS_PAY) {
                    startCity.setText(pincheOrder.startStationName);
                    endCity.setText(pincheOrder.endStationName);
                    // bookTime is in seconds, so it is scaled to milliseconds for formatting; the
                    // server's slot text is appended after two spaces.
                    String day = TimeUtil.getTime("yyyy-MM-dd", pincheOrder.bookTime * 1000);
                    String hour = pincheOrder.timeSlot;
                    String time = day + "  " + hour;
                    timeZone.setText(time);

                    startPlace.setText(pincheOrder.startAddress);
                    endPlace.setText(pincheOrder.endAddress);
                    inputPhone.setText(pincheOrder.passengerPhone);
                    editNumber.setText(pincheOrder.ticketNumber + "");
                    coupon.setText("无");
                    inputRemark.setText(pincheOrder.orderRemark);
                    price.setText("￥" + pincheOrder.money);

                    startTimer();

                    // Listeners are set again on each successful query, and each call replaces the
                    // one set before.
                    toPay.setOnClickListener(view -> {
                        showPayDialog(pincheOrder.orderId, pincheOrder.money);
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CreateInfoActivity.this, CancelActivity.class);
                            intent.putExtra("orderId", pincheOrder.orderId);
                            intent.putExtra("orderType", "carpool");
                            // Request code 1014 is the one onActivityResult checks to close this
                            // page after a confirmed cancel.
                            startActivityForResult(intent, 1014);
                        }
                    });
                } else {
                    // Any status other than awaiting payment opens the trip flow screen with the
                    // whole order in place of this page, so back from it does not land here.
                    Intent intent = new Intent(CreateInfoActivity.this, FlowActivity.class);
                    intent.putExtra("pincheOrder", new com.google.gson.Gson().toJson(pincheOrder));
                    startActivity(intent);
                    finish();
                }
            }
        })));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the cancel screen closes the page; any other result leaves it,
        // and onResume queries the order again.
        if (resultCode == RESULT_OK && requestCode == 1014) {
            finish();
        }
    }
}
