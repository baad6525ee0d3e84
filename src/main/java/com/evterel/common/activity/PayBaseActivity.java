/*
 * Base activity for paying an order through a bottom-sheet dialog that offers WeChat Pay, Alipay
 * or account balance. showPayDialog records the order id and builds the dialog, and each option
 * calls payOrder. payOrder asks the server to pay through the chosen channel, then passes the
 * returned data to the WeChat SDK or the Alipay SDK, or reports success directly for balance.
 * Subclasses see outcomes only through the empty paySuc and payFailed hooks. WeChat results arrive
 * as an EventBus event and Alipay results through handler, and both use the payOrderId stored by
 * showPayDialog.
 */
package com.evterel.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:支付
 */
public class PayBaseActivity extends RxBaseActivity {

    /**
     * Kept as a field so a second showPayDialog call is ignored while this dialog is visible.
     */
    protected Dialog payDialog;

    /**
     * Order id for the asynchronous WeChat and Alipay results, which carry no id of their own.
     */
    private long payOrderId;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registering lets wxPayResult receive WxPayEvent; it is paired with the unregister in
        // onDestroy so the bus releases this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 展示支付对话框
     *
     * @param orderId 订单id
     * @param balance 应付多少钱
     */
    public void showPayDialog(long orderId, double balance) {
        // Stored after the early return, so results arriving later use the order of the dialog
        // whose buttons were pressed.
        if (payDialog != null && payDialog.isShowing()) return;
        payOrderId = orderId;
        payDialog = new Dialog(this, R.style.PayBottomDialog);
        LinearLayout payLin = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_bottom_dialog, null);

        View wxPay = payLin.findViewById(R.id.wechat_pay_tv);
        View aliPay = payLin.findViewById(R.id.alipay_pay_tv);
        View yuePay = payLin.findViewById(R.id.yue_pay_tv);

        SharedPreferences mySharedPreferences = XApp.getMyPreferences();

        // Each channel defaults to shown when no preference is stored; a stored false hides that
        // option.
        if (!mySharedPreferences.getBoolean("SP_PAY_WX", true)) {
            wxPay.setVisibility(View.GONE);
        }
        if (!mySharedPreferences.getBoolean("SP_PAY_ZFB", true)) {
            aliPay.setVisibility(View.GONE);
        }
        if (!mySharedPreferences.getBoolean("SP_PAY_BALANCE", true)) {
            yuePay.setVisibility(View.GONE);
        }

        wxPay.setOnClickListener(v -> payOrder(orderId, "CHANNEL_APP_WECHAT"));
        aliPay.setOnClickListener(v -> payOrder(orderId, "CHANNEL_APP_ALI"));
        yuePay.setOnClickListener(v -> payOrder(orderId, "PAY_PASSENGER_BALANCE"));

        // Calls cancel rather than dismiss so the cancel listener below fires and reports failure.
        payLin.findViewById(R.id.btn_cancel).setOnClickListener(v -> payDialog.cancel());
        ((TextView) payLin.findViewById(R.id.money)).setText("¥" + balance);
        payDialog.setContentView(payLin);
        Window window = payDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // The dialog spans the full screen width, and its height is the content's measured height;
        // measure(0, 0) passes unspecified specs so the layout wraps its children.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        payLin.measure(0, 0);

        lp.height = payLin.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        window.setAttributes(lp);

        payDialog.setCanceledOnTouchOutside(true);
        // Fires for the cancel button, a touch outside, or the back key, and each of these is
        // reported as payFailed for this order.
        payDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                payFailed(orderId);
            }
        });
        payDialog.show();
    }

    /**
     * One server call serves all three channels, and payType decides how its response is used.
     */
    private void payOrder(long orderId, String payType) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST,
                CommonService.class)
                .payOrder(payType, orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(
                new MySubscriber<>(this, true, false, new HaveErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        try {
                            // A null body becomes an empty object, which Gson writes as {}, so the
                            // JSONObject parse still succeeds. Alipay then gets an empty URL from
                            // optString, and WeChat's getString calls throw inside launchWeixin.
                            if (o == null) {
                                o = new Object();
                            }

                            JSONObject jsonObject = new JSONObject(new Gson().toJson(o));

                            if (payType.equals("CHANNEL_APP_WECHAT")) {
                                launchWeixin(jsonObject);
                            } else if (payType.equals("CHANNEL_APP_ALI")) {
                                launchZfb(jsonObject.optString("ali_app_url"));
                            } else {
                                // For balance, a successful server response is the payment itself,
                                // so success is reported at once.
                                paySuc(orderId);
                            }
                        } catch (JSONException e) {
                            payFailed(orderId);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // Request errors also count as a failed payment for this order.
                        payFailed(orderId);
                    }
                })
        ));
    }

    protected void payFailed(long orderId) {

    }

    protected void paySuc(long orderId) {

    }

    /**
     * Delivered on the main thread when the WeChat payment flow reports back; payOrderId is used
     * because the event has no order id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent wxPayEvent) {
        if (wxPayEvent.isSuc()) {
            paySuc(payOrderId);
        } else {
            payFailed(payOrderId);
            Log.e("wxPayResult", "微信支付失败");
        }
    }

    /**
     * Maps the server's wx_ fields onto the SDK request. A missing key throws JSONException, which
     * is only logged here, so no hook is called on that path.
     */
    private void launchWeixin(JSONObject data) {
        try {
            PayReq request = new PayReq();
            request.appId = data.getString("wx_app_id");
            request.partnerId = data.getString("wx_mch_id");
            request.prepayId = data.getString("wx_pre_id");
            request.nonceStr = data.getString("wx_app_nonce");
            request.timeStamp = data.getString("wx_app_ts");
            request.packageValue = data.getString("wx_app_pkg");
            request.sign = data.getString("wx_app_sign");
            request.extData = "app data";

            com.evterel.component.utils.Log.e("wxPay", "正常调起支付");
            IWXAPI api = WXAPIFactory.createWXAPI(this, request.appId);
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void launchZfb(String data) {

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and passes the
        // raw result string to handler on the main thread.
        new Thread() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PayBaseActivity.this);
                String result = payTask.pay(data, true);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * Built in a field initializer on the activity's thread, so messages are handled on the main
     * looper. Only a resultStatus of "9000" counts as success; any other value calls payFailed.
     */
    Handler handler = new Handler((msg) -> {
        if (msg.what == 0) {
            String msgStr = (String) msg.obj;

            PayResult payResult = new PayResult(msgStr);

            String resultStatus = payResult.resultStatus;
            if (resultStatus.equals("9000")) {
                Toast.makeText(PayBaseActivity.this, "支付成功", Toast.LENGTH_SHORT)
                        .show();
                paySuc(payOrderId);
            } else {
                payFailed(payOrderId);
                Toast.makeText(PayBaseActivity.this, "支付失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return true;
    });
}
