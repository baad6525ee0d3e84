/*
 * Drives the passenger login flow under Robolectric against the harness's server, which records
 * every request so tests can check paths and parameters afterwards. Each test gets a fresh
 * AppHarness and an ARouter logger that captures warnings, and tearDown puts back a plain logger
 * before closing the harness. The main test walks agreement page, captcha, SMS code and home, then
 * checks the stored session, the agreed AES key and routing. The others cover an encrypted reply
 * that must not be logged, a ten-digit phone number and a failed SMS send.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.KeyGsonConverterFactory;
import com.evterel.component.utils.AesUtil;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.Req;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The captcha image is requested at this prefix plus a per-request key; captchaKeys keeps the
     * suffix, so CAPTCHA + "k1" yields "k1".
     */
    private static final String CAPTCHA = "/api/v1/public/app/captcha/code/";

    private AppHarness host;
    /** ARouter's warnings: a path it has no route for is reported here by name. */
    private final List<String> routerWarnings = new ArrayList<>();

    @Before
    public void setUp() {
        host = new AppHarness();
        host.grantStartPermissions();
        // Capturing warnings lets assertRouted accept a route ARouter reports as unmatched;
        // tearDown swaps in a new logger so this one, holding this test's list, is dropped.
        ARouter.setLogger(new DefaultLogger("ARouter::") {
            @Override
            public void warning(String tag, String message) {
                routerWarnings.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        ARouter.setLogger(new DefaultLogger("ARouter::"));
        host.close();
    }

    /**
     * Nothing in setUp signs in, and this relies on the home's left icon leading to the login
     * screen.
     */
    private LoginActivity openLogin() {
        HomeActivity home = host.startToHome();
        home.findViewById(R.id.left_icon).performClick();
        return host.follow(LoginActivity.class);
    }

    /** Opens the captcha screen from the code screen and waits until its image is shown. */
    private ImageCodeActivity openCaptcha(IdentifyCodeActivity identify) {
        identify.findViewById(R.id.get_identify_code_tv).performClick();
        ImageCodeActivity imageCode = host.follow(ImageCodeActivity.class);
        waitForCaptcha(imageCode, 1);
        return imageCode;
    }

    private void waitForCaptcha(ImageCodeActivity imageCode, int count) {
        ImageView image = imageCode.findViewById(R.id.image_code_iv);
        // Both conditions are needed: the request count proves a fresh captcha was fetched (2
        // after a refresh), and the BitmapDrawable proves its image reached the view.
        AppHarness.waitFor("captcha " + count, () -> captchaKeys().size() == count
                && image.getDrawable() instanceof BitmapDrawable);
    }

    private List<String> captchaKeys() {
        List<String> keys = new ArrayList<>();
        for (Req r : host.server.requests()) {
            if (r.path.startsWith(CAPTCHA)) {
                keys.add(r.path.substring(CAPTCHA.length()));
            }
        }
        return keys;
    }

    /**
     * The last match wins, so with repeated calls the newest parameters are checked; no match
     * fails with pathEnd as the message.
     */
    private Req lastRequest(String pathEnd) {
        Req found = null;
        for (Req r : host.server.requests()) {
            if (r.path.endsWith(pathEnd)) {
                found = r;
            }
        }
        assertNotNull(pathEnd, found);
        return found;
    }

    /** ARouter was asked for the path: it started the screen behind it, or reported it unmatched. */
    private void assertRouted(String path, String screen) {
        boolean started = false;
        Intent i;
        // Every started intent is drained, and none may be the login screen, which is where a
        // signed-out tap on the left icon goes.
        while ((i = shadowOf(host.app).getNextStartedActivity()) != null) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            assertNotEquals(LoginActivity.class.getName(), name);
            started |= screen.equals(name);
        }
        boolean reported = false;
        for (String w : routerWarnings) {
            reported |= w.contains("[" + path + "]");
        }
        // Either outcome counts: a started screen or an "[path]" warning both show the tap went
        // through ARouter rather than to login.
        assertTrue(path, started || reported);
    }

    @Test
    public void loginFromHomeEndsOnALoggedInHome() {
        LoginActivity login = openLogin();

        login.findViewById(R.id.service_tv).performClick();
        WebActivity agreement = host.follow(WebActivity.class);
        assertEquals(host.server.h5Url() + "#/protocol?articleName=passengerLogin&appKey=" + Config.APP_KEY,
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

        ((EditText) login.findViewById(R.id.input_mobile_et)).setText("13800138000");
        login.findViewById(R.id.next_step_btn).performClick();
        IdentifyCodeActivity identify = host.follow(IdentifyCodeActivity.class);
        ImageCodeActivity imageCode = openCaptcha(identify);

        ((EditText) imageCode.findViewById(R.id.input_code)).setText("4711");
        // No button is pressed: the test relies on the typed code alone triggering the send, and
        // the screen finishing marks success.
        AppHarness.waitFor("send_sms", imageCode::isFinishing);
        SharedPreferences prefs = XApp.getMyPreferences();
        // The key from the captcha's request path becomes the stored AES password, e.g. a captcha
        // fetched at CAPTCHA + "k1" leaves aes_password "k1".
        String key = captchaKeys().get(0);
        assertEquals(key, prefs.getString("aes_password", null));
        // The captcha screen's result goes back to the code screen, which then starts its resend
        // countdown.
        AppHarness.returnResult(imageCode, imageCode.getIntent(), identify);
        TextView resend = identify.findViewById(R.id.get_identify_code_tv);
        // Accepting 59 s or 58 s keeps a tick between start and check from failing the test.
        AppHarness.waitFor("countdown", () -> resend.getText().toString().matches("5[89] s"));

        ((EditText) identify.findViewById(R.id.identify_code_et)).setText("860412");
        identify.findViewById(R.id.login_btn).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        // CLEAR_TOP on the home intent together with the finishing code screen shows the login
        // screens leave the back stack.
        assertTrue((home.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(identify.isFinishing());
        // The login request must carry exactly 13 parameters.
        assertEquals(13, lastRequest("/login/passenger/login").params.size());
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals(10086, prefs.getLong("driverId", 0));
        assertEquals("stand-in-token-10086", prefs.getString("sp_token", null));
        assertEquals("测试乘客", prefs.getString("passenger_name", null));
        assertEquals("13800138000", prefs.getString("passenger_phone", null));
        lastRequest("/config/payment");
        assertTrue(prefs.getBoolean("SP_PAY_ZFB", false));
        assertTrue(prefs.getBoolean("SP_PAY_WX", false));

        // Later AES requests are read by the server with the key the captcha step agreed on.
        assertEquals(key, host.server.aesKey());
        // onErrorReturn keeps a failed reply from throwing, since only the request matters: the
        // server can read orderId "77" from it only with the agreed key.
        ApiManager.getInstance().createApi(Config.HOST, CommonService.class).getWeiyuejin(77L)
                .onErrorReturn(e -> null).toBlocking().first();
        assertEquals("77", lastRequest("/order/cancel/fee").params.get("orderId"));

        home.findViewById(R.id.left_icon).performClick();
        assertRouted("/personal/MineCenterActivity", "com.evterel.personal.activity.MineCenterActivity");
        RecyclerView grid = home.findViewById(R.id.business_recycler);
        // The grid fills asynchronously; index 1 is expected to be the taxi tile.
        AppHarness.waitFor("services", () -> grid.getChildCount() > 1);
        View taxiTile = grid.getChildAt(1);
        assertEquals("出租车", ((TextView) taxiTile.findViewById(R.id.select_tv)).getText().toString());
        taxiTile.performClick();
        assertRouted("/taxi/TaxiActivity", "com.quanora.taxi.mvp.TaxiActivity");
    }

    @Test
    public void encryptedAnswerIsReadWithTheAgreedKeyAndNotLogged() throws Exception {
        // Storing the same key that encrypts the answer below lets the converter decrypt it.
        XApp.getPreferencesEditor().putString("aes_password", "0123456789abcdef").apply();
        String answer = "{\"code\":1,\"message\":\"ok\",\"data\":{\"passengerPhone\":\"13800138000\"}}";
        List<String> okhttpLog = new ArrayList<>();
        Logger okhttp = Logger.getLogger(OkHttpClient.class.getName());
        // OkHttp logs through java.util.logging under OkHttpClient's class name; this handler
        // collects those messages and is removed in finally so later tests see the logger
        // unchanged.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                okhttpLog.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        okhttp.addHandler(handler);
        try {
            JsonObject read = (JsonObject) KeyGsonConverterFactory.create()
                    .responseBodyConverter(JsonObject.class, new Annotation[0], null)
                    .convert(ResponseBody.create(null, AesUtil.aesEncrypt(answer, "0123456789abcdef")));
            assertEquals("13800138000", read.getAsJsonObject("data").get("passengerPhone").getAsString());
        } finally {
            okhttp.removeHandler(handler);
        }
        // The phone number must appear neither in Android log output captured by ShadowLog nor in
        // OkHttp's log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("13800138000"));
        }
        for (String line : okhttpLog) {
            assertFalse(line, line.contains("13800138000"));
        }
    }

    @Test
    public void tenDigitPhoneIsRefused() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.input_mobile_et)).setText("1380013800");
        login.findViewById(R.id.next_step_btn).performClick();

        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void failedSendSmsLoadsANewCaptcha() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.input_mobile_et)).setText("13800138000");
        login.findViewById(R.id.next_step_btn).performClick();
        ImageCodeActivity imageCode = openCaptcha(host.follow(IdentifyCodeActivity.class));

        // The next send_sms answers code 4001 with this message; the app must show the message,
        // fetch a second captcha with a new key and keep the screen open.
        host.server.failNext("send_sms", 4001, "图形验证码错误");
        ((EditText) imageCode.findViewById(R.id.input_code)).setText("0000");
        waitForCaptcha(imageCode, 2);

        assertNotEquals(captchaKeys().get(0), captchaKeys().get(1));
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(imageCode.isFinishing());
        // The AES password is stored only after a successful send, so a failed one leaves none.
        assertFalse(XApp.getMyPreferences().contains("aes_password"));
    }
}
