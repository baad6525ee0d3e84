/*
 * Shows an image captcha and, once the user enters it, asks the server to send an SMS login code
 * to the phone from the "phone" extra. Each captcha load creates a new 16-character randomStr, and
 * that string is part of the image URL. On success it saves the plain randomStr in preferences,
 * returns its encrypted form to the caller as the "randomStr" result extra, and closes. On failure
 * it loads a fresh captcha.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.RsaUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CodeInput;

import kotlin.Unit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageCodeActivity extends RxBaseActivity {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB";

    ImageView image_code_iv;

    TextView click_refresh;

    CodeInput input_code;

    private String phone;

    /**
     * Names the current captcha on the server; loadImage replaces it on every load, so it always
     * matches the image on screen.
     */
    private String randomStr;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_image_code;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        phone = getIntent().getStringExtra("phone");

        image_code_iv = findViewById(R.id.image_code_iv);
        click_refresh = findViewById(R.id.common_refresh_code);
        input_code = findViewById(R.id.input_code);


        loadImage();

        click_refresh.setOnClickListener(v -> loadImage());

        // CodeInput takes a Kotlin function, so the lambda must return Unit.INSTANCE; it receives
        // the full typed code.
        input_code.setOnCodeListener(s -> {
            sendSms(s);
            return Unit.INSTANCE;
        });
    }

    private void loadImage() {
        // A new string per load pairs each captcha image with the value later sent in sendSms.
        randomStr = EmUtil.getRandomString(16);

        RequestOptions options = new RequestOptions()
                .placeholder(R.color.image_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Because the URL ends with randomStr, every refresh has a new URL and thus a new cache
        // key, so DiskCacheStrategy.ALL cannot serve an earlier captcha.
        Glide.with(this).load(Config.HOST + "api/v1/public/app/captcha/code/" + randomStr)
                .apply(options)
                .into(image_code_iv);
    }

    /**
     * Sends the typed captcha along with randomStr, so the server can check the input against the
     * image it served.
     */
    private void sendSms(String imgCode) {
        try {
            // Fields are UTF-8 encoded, RSA-encrypted and Base64-encoded; any exception is only
            // printed, so the user sees nothing and stays on this screen.
            String rsaImgCode = Base64Utils.encode(RsaUtils.encryptByPublicKey(imgCode.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaPhone = Base64Utils.encode(RsaUtils.encryptByPublicKey(phone.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaCode = Base64Utils.encode(RsaUtils.encryptByPublicKey(randomStr.getBytes("UTF-8"), PUBLIC_KEY));
            String rsaType = Base64Utils.encode(RsaUtils.encryptByPublicKey("PASSENGER_LOGIN_CODE".getBytes("UTF-8"), PUBLIC_KEY));
            String rsaSendWay = Base64Utils.encode(RsaUtils.encryptByPublicKey("1".getBytes("UTF-8"), PUBLIC_KEY));
            String rsaCompanyId = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(EmUtil.getCompanyId()).getBytes("UTF-8"), PUBLIC_KEY));

            Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .sendSms(rsaImgCode, rsaPhone, rsaCode, rsaType, rsaSendWay, rsaCompanyId)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            mRxManager.add(observable.subscribe(new MySubscriber<Object>(this, true, true, new HaveErrSubscriberListener<Object>() {
                @Override
                public void onNext(Object o) {
                    ToastUtil.showMessage(ImageCodeActivity.this, "验证码已发送，请注意查收");
                    // The plain randomStr is stored under aes_password, while the caller receives
                    // only the encrypted rsaCode.
                    XApp.getPreferencesEditor().putString("aes_password", randomStr).apply();

                    Intent intent = new Intent();
                    // IdentifyCodeActivity keeps this extra and passes it as is in its login
                    // request.
                    intent.putExtra("randomStr", rsaCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(int code) {
                    // After any error, a new captcha and randomStr are loaded, so the next attempt
                    // uses a fresh image.
                    loadImage();
                }
            })));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
