/*
 * Runs the second login step: it shows the phone number passed in the "phone" extra, sends the
 * user to ImageCodeActivity to request an SMS code, and then logs in with that code.
 * ImageCodeActivity returns a value that is kept in randomStr, and a 60-second countdown locks the
 * request button. On login, each field is RSA-encrypted with PUBLIC_KEY and Base64-encoded, then
 * sent through CommonService. A successful login stores the session in shared preferences and
 * reconnects MQTT. It then fetches the enabled payment types and opens HomeActivity, whether that
 * fetch succeeds or fails.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.PayType;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.Consumer;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.utils.RsaUtils;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentifyCodeActivity extends RxBaseActivity {

    /**
     * Public key in the text form RsaUtils.encryptByPublicKey takes; it is the same literal
     * ImageCodeActivity uses for its own request fields.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB";

    TextView mobile_tv;

    EditText identify_code_et;

    TextView get_identify_code_tv;

    Button login_btn;

    String phone;

    /**
     * Holds the value ImageCodeActivity returns after an SMS is sent, already encrypted there;
     * while it is empty, login shows a toast and sends nothing.
     */
    String randomStr = "";

    /**
     * Seconds left in the resend countdown; the timer thread decrements it, and the UI thread
     * reads it later when it sets the button text.
     */
    int count;

    private Timer timer;

    public final static String LOGIN_SUC = "com.evterel.common.LOGIN_SUC";

    private TimerTask timerTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_identify_code;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        phone = getIntent().getStringExtra("phone");

        mobile_tv = findViewById(R.id.mobile_tv);
        identify_code_et = findViewById(R.id.identify_code_et);
        get_identify_code_tv = findViewById(R.id.get_identify_code_tv);
        login_btn = findViewById(R.id.login_btn);

        mobile_tv.setText(phone);

        get_identify_code_tv.setOnClickListener(v -> {
            // Clearing the old value first means that if the captcha screen is left without a
            // result, login stays blocked instead of reusing an earlier value.
            randomStr = "";
            Intent intent = new Intent(this, ImageCodeActivity.class);
            intent.putExtra("phone", phone);
            // Request code 1011 is the only one onActivityResult accepts.
            startActivityForResult(intent, 1011);
        });

        login_btn.setOnClickListener(v -> login());
    }

    /**
     * Checks both preconditions in order: first that a code was requested (randomStr set), then
     * that the user typed one.
     */
    private void login() {
        if (StringUtils.isBlank(randomStr)) {
            ToastUtil.showMessage(this, "请先获取验证码");
            return;
        }
        String code = identify_code_et.getText().toString();
        if (StringUtils.isBlank(code)) {
            ToastUtil.showMessage(this, "请输入验证码");
            return;
        }
        try {
            // Each value is UTF-8 encoded, encrypted with PUBLIC_KEY and Base64-encoded; a failure
            // here or while building the request lands in the catch below, which only prints the
            // stack trace, so the tap has no visible effect.
            String rsaCompanyId = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(EmUtil.getCompanyId()).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaType = Base64Utils.encode(RsaUtils.encryptByPublicKey("channel".getBytes("UTF-8"), PUBLIC_KEY));
            String rsaPhone = Base64Utils.encode(RsaUtils.encryptByPublicKey(phone.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaCode = Base64Utils.encode(RsaUtils.encryptByPublicKey(code.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaMac = Base64Utils.encode(RsaUtils.encryptByPublicKey(MacUtils.getMobileMAC(this).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaIMEI = Base64Utils.encode(RsaUtils.encryptByPublicKey(MobileInfoUtil.getIMEI(this).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaIMSI = Base64Utils.encode(RsaUtils.encryptByPublicKey(MobileInfoUtil.getIMSI(this).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaLng = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(EmUtil.getLastLoc().longitude).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaLat = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(EmUtil.getLastLoc().latitude).getBytes("UTF-8"), PUBLIC_KEY));
            String rsaMobileModel = Base64Utils.encode(RsaUtils.encryptByPublicKey(Build.MODEL.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaCity = Base64Utils.encode(RsaUtils.encryptByPublicKey(EmUtil.getLastLoc().city.getBytes("UTF-8"), PUBLIC_KEY));
            // randomStr goes in unchanged as both the fifth and sixth arguments, because it
            // arrives already encrypted; the call runs on the io scheduler and its result is
            // delivered on the main thread.
            Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .login(rsaCompanyId, rsaType, rsaPhone, rsaCode, randomStr, randomStr, rsaMac, rsaIMEI, rsaIMSI, rsaLng, rsaLat, rsaMobileModel, rsaCity)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            mRxManager.add(observable.subscribe(new MySubscriber<Consumer>(this, true, true, consumer -> {
                // Saves the session: consumer.id under the key driverId, plus the login flag,
                // token, name and phone, all committed asynchronously by apply.
                SharedPreferences.Editor editor = XApp.getPreferencesEditor();
                editor.putLong("driverId", consumer.id);
                editor.putBoolean("isLogin", true);
                editor.putString("sp_token", consumer.token);
                editor.putString("passenger_name", consumer.name);
                editor.putString("passenger_phone", consumer.phone);
                editor.apply();
                // The existing MQTT connection is released and a new one created, so the reconnect
                // happens after the session values are stored.
                MqttManager.release();
                MqttManager.getInstance().creatConnect();
                // Payment types are fetched only after a successful login, so HomeActivity opens
                // only once the session has been saved.
                getPayType();
            })));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches which payment methods are enabled and saves each as a boolean under the SP_PAY keys;
     * both outcomes end in jump.
     */
    private void getPayType() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getPayType()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<PayType>(this, true, true,
                new HaveErrSubscriberListener<PayType>() {
                    @Override
                    public void onNext(PayType payType) {
                        SharedPreferences.Editor editor = XApp.getPreferencesEditor();
                        editor.putBoolean("SP_PAY_ZFB", payType.aliPay);
                        editor.putBoolean("SP_PAY_WX", payType.weChat);
                        editor.putBoolean("SP_PAY_BALANCE", payType.balance);
                        editor.apply();

                        jump();
                    }

                    @Override
                    public void onError(int code) {
                        // A failed fetch still finishes the login; in that case the SP_PAY keys
                        // are not written by this call.
                        jump();
                    }
                }
        )));
    }

    /**
     * CLEAR_TOP removes activities stacked above an existing HomeActivity, and finish removes this
     * screen, so Back does not return to the code entry.
     */
    private void jump() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1011 is used; if the captcha screen is cancelled,
        // randomStr stays empty as the click handler left it, and no countdown starts.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1011) {
                randomStr = data.getStringExtra("randomStr");
                startCountDown();
            }
        }
    }

    /**
     * Trace: count starts at 60, and the first tick runs at once and shows "59 s". After 60 ticks
     * count is 0, so the 61st tick, about 60 seconds in, cancels the timer and makes the button
     * clickable again.
     */
    private void startCountDown() {
        // Cancelling any running timer first stops two tasks from decrementing the same count,
        // which would happen if a new code were requested mid-countdown.
        cancelTimer();
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    count--;
                    // TimerTask runs on the Timer's own thread, so view changes are posted to the
                    // UI thread; the text reads count when the post runs, not when it was queued.
                    runOnUiThread(() -> {
                        get_identify_code_tv.setClickable(false);
                        get_identify_code_tv.setText(count + " s");
                    });
                } else {
                    cancelTimer();
                    runOnUiThread(() -> {
                        get_identify_code_tv.setText("获取验证码");
                        get_identify_code_tv.setClickable(true);
                    });
                }

            }
        };
        // A zero delay with a 1000 ms period makes the first tick fire immediately, then once per
        // second.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Can be called when nothing is scheduled; the null checks make it do nothing then, and
     * nulling the fields lets startCountDown create fresh ones.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
