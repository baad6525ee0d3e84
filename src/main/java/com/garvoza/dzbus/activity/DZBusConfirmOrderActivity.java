/*
 * Runs in one of two modes chosen by the "type" extra: confirming a new bus booking built from a
 * serialized QueryBusListBean, or showing an already created order, fetched by "order_id", that is
 * waiting for payment. In confirm mode the passenger count drives a locally computed price (ticket
 * × num). Tapping pay checks the phone and calls createOrder, whose success reopens this same
 * activity in pay mode with the returned id and finishes the confirm-mode instance. In pay mode
 * getOrderDetail loads the BusOrder, and bindData fills the views and starts a once-per-second
 * Handler countdown over the remaining payment window; the pay button then calls showPayDialog.
 * The coupon picker and the cancel screen both report back through onActivityResult, which tells
 * them apart only by whether a "coupon_text" extra is present.
 */
package com.garvoza.dzbus.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EmojiWatcher;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.entity.QueryBusListBean;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/dzbus/DZBusConfirmOrderActivity")
public class DZBusConfirmOrderActivity extends PayBaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra; initViews treats any value other than CONFIRM_ORDER as pay mode.
     */
    public static final int CONFIRM_ORDER = 0; //确认订单界面
    public static final int PAY_ORDER = 1; //支付界面

    private CusToolbar cusToolbar;
    private TextView tvStartCity, tvEndCity, tvArriveTime, tvPassengerNum, tvCouponInfo;
    private TextView tvLookUserAgreement, tvRefuseTicketInfo, tvPassengerInfo, tvMoney, tvTimeCountDown, btnCancelOrder, tvEndAddress, tvStartAddress;
    private EditText edtPutPhoneNum, edtMark;
    private LinearLayout lyAgreement, llBottomAgreement, lyToCoupon, llBottomAction;
    private ImageView imgPassengerNumCon, imgPassengerNumAdd, ivAgreement;
    private Button btnToPay;

    private DecimalFormat decimalFormat;

    private QueryBusListBean listBean;

    /**
     * Changed only in confirm mode and never below 1; it is capped at listBean.seats unless
     * listBean.restrict is 1.
     */
    private int num;//乘车人数

    /**
     * Zero when the extra is absent, as in confirm mode; in pay mode it is the id sent to
     * getBusOrder and passed to CancelActivity.
     */
    private long orderId; //订单正在支付传入的orderId
    private int type;//界面类型0: 确认订单界面 1:待支付界面

    /**
     * Set in bindData and decremented by handler on each message, so it is meaningful only in pay
     * mode.
     */
    private long totalTime;     //剩余支付时间（秒）
    /**
     * Created only in pay mode and left null in confirm mode, which is why onDestroy checks it.
     */
    private Handler handler;

    /**
     * Null until getOrderDetail succeeds; until then the pay button does nothing in pay mode.
     */
    private BusOrder busOrder;

    private Dialog payDialog;

    @Override
    public int getLayoutId() {
        return R.layout.dzbus_activity_confirm_order;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // A missing extra yields 0, which is confirm mode.
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("order_id", 0);
        // Always two decimals, e.g. a ticket of 12.5 for 2 passengers is shown as 25.00.
        decimalFormat = new DecimalFormat("0.00");

        cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle(type == CONFIRM_ORDER ? R.string.confirm_order : R.string.wait_pay);

        tvStartCity = findViewById(R.id.tv_start_city);
        tvEndCity = findViewById(R.id.tv_end_city);
        tvArriveTime = findViewById(R.id.tv_arrive_time);
        edtPutPhoneNum = findViewById(R.id.edt_put_phone_num);
        imgPassengerNumCon = findViewById(R.id.img_passenger_num_con);
        tvPassengerNum = findViewById(R.id.tv_passenger_num);
        imgPassengerNumAdd = findViewById(R.id.img_passenger_num_add);
        tvCouponInfo = findViewById(R.id.tv_coupon_info);
        lyToCoupon = findViewById(R.id.ly_to_coupon);
        edtMark = findViewById(R.id.edt_mark);
        tvLookUserAgreement = findViewById(R.id.tv_look_user_agreement);
        tvRefuseTicketInfo = findViewById(R.id.tv_refuse_ticket_info);
        tvPassengerInfo = findViewById(R.id.tv_passenger_info);
        tvMoney = findViewById(R.id.tv_money);
        btnToPay = findViewById(R.id.btn_to_pay);
        lyAgreement = findViewById(R.id.ly_agreement);
        tvTimeCountDown = findViewById(R.id.tv_time_count_down);
        btnCancelOrder = findViewById(R.id.btn_cancel_order);
        ivAgreement = findViewById(R.id.iv_agreement);
        tvEndAddress = findViewById(R.id.tv_end_address);
        tvStartAddress = findViewById(R.id.tv_start_address);
        llBottomAgreement = findViewById(R.id.ll_bottom_agreement);
        llBottomAction = findViewById(R.id.ll_bottom_action);

        btnToPay.setOnClickListener(this);

        // The count, coupon and agreement listeners are registered only here, so those views do
        // not react to taps in pay mode.
        if (type == CONFIRM_ORDER) {
            imgPassengerNumCon.setOnClickListener(this);
            imgPassengerNumAdd.setOnClickListener(this);
            lyToCoupon.setOnClickListener(this);
            tvTimeCountDown.setVisibility(View.GONE);
            llBottomAction.setVisibility(View.VISIBLE);
            llBottomAgreement.setVisibility(View.VISIBLE);
            btnCancelOrder.setVisibility(View.GONE);
            imgPassengerNumCon.setVisibility(View.VISIBLE);
            imgPassengerNumAdd.setVisibility(View.VISIBLE);
            tvLookUserAgreement.setOnClickListener(this);
            tvRefuseTicketInfo.setOnClickListener(this);
            tvPassengerInfo.setOnClickListener(this);
            ivAgreement.setOnClickListener(this);
            num = 1;

            // Confirm mode requires this extra, because its fields are read right away without a
            // null check.
            listBean = (QueryBusListBean) getIntent().getSerializableExtra("queryBusListBean");
            tvStartCity.setText(listBean.startStationName);
            tvEndCity.setText(listBean.endStationName);
            tvStartAddress.setText(listBean.startAddress);
            tvEndAddress.setText(listBean.endAddress);
            // The agreement starts ticked, so the pay button is clickable from the start; onClick
            // toggles it.
            ivAgreement.setSelected(true);
            // time is in seconds and is multiplied by the long 1000L, so the milliseconds are
            // computed in long arithmetic and cannot overflow int.
            tvArriveTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", listBean.time * 1000L));

            // Prefills a stored phone number, or an empty string if none was ever saved.
            String phone = XApp.getMyPreferences().getString("passenger_phone", "");
            edtPutPhoneNum.setText(phone);
            edtPutPhoneNum.addTextChangedListener(new EmojiWatcher(edtPutPhoneNum));

            edtMark.addTextChangedListener(new EmojiWatcher(edtMark));

            setMoney();
        } else {
            btnCancelOrder.setOnClickListener(this);
            btnCancelOrder.setVisibility(View.VISIBLE);
            llBottomAction.setVisibility(View.GONE);
            llBottomAgreement.setVisibility(View.GONE);
            imgPassengerNumCon.setVisibility(View.GONE);
            imgPassengerNumAdd.setVisibility(View.GONE);

            tvTimeCountDown.setVisibility(View.VISIBLE);

            // TYPE_NULL stops keyboard input, so the order's stored phone and remark cannot be
            // edited in pay mode.
            edtPutPhoneNum.setInputType(InputType.TYPE_NULL);
            edtMark.setInputType(InputType.TYPE_NULL);

            // Each message first decrements, then either finishes the screen or reposts itself
            // 1000 ms later, so a single pending message keeps the countdown running.
            handler = new Handler(msg -> {
                totalTime--;
                if (totalTime <= 0) {
                    ToastUtil.showMessage(DZBusConfirmOrderActivity.this, "订单时效已过");
                    finish();
                } else {
                    // Whole minutes and leftover seconds, e.g. 125 gives 2 minutes 5 seconds.
                    long min = totalTime / 60;
                    long sec = totalTime % 60;
                    tvTimeCountDown.setText("剩余" + min + "分" + sec + "秒");
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                return true;
            });

            getOrderDetail();
        }
    }

    private void getOrderDetail() {
        // Results are delivered on the main thread because bindData writes to views.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBusOrder(orderId)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, true, new HaveErrSubscriberListener<BusOrder>() {
            @Override
            public void onNext(BusOrder busOrder) {
                DZBusConfirmOrderActivity.this.busOrder = busOrder;
                bindData();
            }

            // An error leaves the views unfilled and the countdown unstarted.
            @Override
            public void onError(int code) {

            }
        })));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every pending message stops the self-reposting countdown, so it cannot toast or
        // call finish after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void bindData() {
        tvStartCity.setText(busOrder.startStationName);
        tvEndCity.setText(busOrder.endStationName);

        // With two or more address entries, index 0 is the pickup and index 1 the drop-off;
        // otherwise both fall back to station names.
        if (busOrder.orderAddressVos.size() >= 2) {
            tvStartAddress.setText(busOrder.orderAddressVos.get(0).address);
            tvEndAddress.setText(busOrder.orderAddressVos.get(1).address);
        } else {
            tvStartAddress.setText(busOrder.startStationName);
            tvEndAddress.setText(busOrder.endStationName);
        }

        // The remark is written only when it is non-empty.
        if (!TextUtils.isEmpty(busOrder.orderRemark)) {
            edtMark.setText(busOrder.orderRemark);
        }

        tvArriveTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime * 1000L));
        edtPutPhoneNum.setText(busOrder.passengerPhone);
        tvPassengerNum.setText(String.valueOf(busOrder.ticketNumber));
        tvMoney.setText("¥" + busOrder.money);

        // All values are in seconds: e.g. payMinute 15, created 1000 and now 1300 give 900 + 1000
        // − 1300 = 600 s left.
        totalTime = busOrder.payMinute * 60 + busOrder.created - System.currentTimeMillis() / 1000;

        // When the window has already passed, this path only shows a toast and the screen stays
        // open, unlike the handler path, which finishes.
        if (totalTime <= 0) {
            ToastUtil.showMessage(this, "订单付款时效已过");
        } else {
            // The first message is sent at once; because the handler decrements before it
            // displays, the first value shown is one second below the computed value.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Maps the tapped view to a page title and an article key; any other id leaves both empty. The
     * page URL combines H5_HOST, articleName and APP_KEY.
     */
    private void jumpToWeb(int id) {
        String title = "";
        String articleName = "";
        if (id == R.id.tv_passenger_info) {
            title = "乘客须知";
            articleName = "passengerCreateCountryOrderNotes";
        }
        if (id == R.id.tv_refuse_ticket_info) {
            title = "退票须知";
            articleName = "passengerCountryRefund";
        }
        if (id == R.id.tv_look_user_agreement) {
            title = "用户服务协议";
            articleName = "passengerCreateCountryOrderService";
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=" + articleName + "&appKey=" + Config.APP_KEY);
        startActivity(intent);
    }

    /**
     * The id is tested by separate if blocks, and each id matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_passenger_info ||
                id == R.id.tv_refuse_ticket_info ||
                id == R.id.tv_look_user_agreement) {
            jumpToWeb(id);
        }

        // The picker gets the undiscounted total (ticket × num) and request code 597; its
        // "coupon_text" result is handled in onActivityResult.
        if (id == R.id.ly_to_coupon) {
            ARouter.getInstance().build("/personal/SelectCouponActivity")
                    .withString("serviceType", "special")
                    .withDouble("money", listBean.ticket * num)
                    .navigation(this, 597);
        }

        if (id == R.id.img_passenger_num_con) {
            if (num > 1) {
                num--;
            }

            setMoney();
        }

        if (id == R.id.img_passenger_num_add) {
            // A restrict value of 1 removes the seat cap; any other value stops at listBean.seats.
            if (listBean.restrict == 1) {
                num++;
            } else {
                if (num < listBean.seats) {
                    num++;
                }
            }

            setMoney();
        }

        if (id == R.id.btn_cancel_order) {
            cancelOrder();
        }

        if (id == R.id.btn_to_pay) {
            if (type == CONFIRM_ORDER) {
                // The phone must be non-empty, must differ from the literal prompt string and must
                // pass CommonUtil.isMobileNO before an order is created.
                if (TextUtils.isEmpty(edtPutPhoneNum.getText())
                        || TextUtils.equals("请输入电话", edtPutPhoneNum.getText())) {
                    ToastUtil.showMessage(this, "请输入乘车人电话号码!");
                    return;
                }
                if (!CommonUtil.isMobileNO(edtPutPhoneNum.getText().toString())) {
                    ToastUtil.showMessage(this, "请输入正确的手机号码!");
                    return;
                }
                createOrder();
            } else {
                if (busOrder != null) {
                    showPayDialog(busOrder.orderId, busOrder.money);
                }
            }
        }

        // Unticking greys out the pay button and makes it unclickable, so neither createOrder nor
        // the pay dialog can be reached until it is ticked again.
        if (id == R.id.iv_agreement) {
            if (ivAgreement.isSelected()) {
                ivAgreement.setSelected(false);
                ivAgreement.setImageResource(R.mipmap.c_quanquan_grey);
                btnToPay.setBackgroundResource(R.drawable.shape_grey_btn);
                btnToPay.setClickable(false);
            } else {
                ivAgreement.setSelected(true);
                ivAgreement.setImageResource(R.mipmap.c_confirm);
                btnToPay.setBackgroundResource(R.drawable.shape_green_btn);
                btnToPay.setClickable(true);
            }
        }
    }

    /**
     * Request code 100; onActivityResult reads the returned result.
     */
    private void cancelOrder() {
        Intent intent = new Intent(this, CancelActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", "country");
        startActivityForResult(intent, 100);
    }

    private void setMoney() {
        tvPassengerNum.setText(String.valueOf(num));
        tvMoney.setText("¥" + decimalFormat.format(listBean.ticket * num));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. A result carrying "coupon_text" updates the coupon label,
        // and any other OK result, including one with null data, opens the success screen in
        // Cancel mode and finishes this one. A "coupon_text" that is present but empty changes
        // nothing.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("coupon_text") != null) {
                String couponText = data.getStringExtra("coupon_text");
                if (!TextUtils.isEmpty(couponText)) {
                    tvCouponInfo.setText(couponText);
                }
            } else {
                Intent intent = new Intent(this, DzBusPaySuccessActivity.class);
                intent.putExtra("type", DzBusPaySuccessActivity.Cancel);

                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Sends the current num, phone and remark together with the line's ids. On success it
        // opens a pay-mode instance with the returned id, then finishes this confirm-mode
        // instance.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .createOrder(listBean.startId,
                        listBean.endId,
                        listBean.id,
                        "passenger",
                        listBean.lineId,
                        num,
                        edtPutPhoneNum.getText().toString(),
                        edtMark.getText().toString(),
                        "custom")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<Long>() {
                    @Override
                    public void onNext(Long orderId) {
                        ActManager.getInstance().finishTopFromTargetActivity(DZBusConfirmOrderActivity.this, HomeActivity.class);
                        Intent intent = new Intent(DZBusConfirmOrderActivity.this, DZBusConfirmOrderActivity.class);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("type", PAY_ORDER);
                        startActivity(intent);
                        finish();
                    }
                })));
    }

    @Override
    protected void paySuc(long orderId) {
        super.paySuc(orderId);

        Intent intent = new Intent(this, DzBusPaySuccessActivity.class);
        intent.putExtra("type", DzBusPaySuccessActivity.Success);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
