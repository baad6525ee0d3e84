/*
 * Most tests create an order in the harness's server store, build one screen for it with
 * Robolectric, act through its views, then read the stored order back. setUp signs in before every
 * test and tearDown closes the harness. The status numbers are the store's: 10 before cancelling
 * and 45 after, 35 before rating and 40 after, 1 for the unpaid bus order.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.RatingBar;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Req;

/**
 * The order services the business screens share: cancel, rate, pay, "operation succeeded". Each
 * screen is started with the extras its callers give, against orders the server stand-in holds;
 * the pay dialog is PayBaseActivity's, in the custom bus's pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderServicesTest {

    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.signedIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * The id returned is whatever orderId the store assigned to the new order, after its money is
     * set.
     */
    private long newOrder(String serviceType, int status, double money) {
        JsonObject order = host.server.store.newOrder(serviceType, status);
        order.addProperty("money", money);
        return order.get("orderId").getAsLong();
    }

    private JsonObject order(long id) throws Exception {
        return host.server.store.order(id);
    }

    /**
     * Tags arrive from the server after the screen starts; waiting for a tag's text ensures the
     * list is filled before it is clicked or checked.
     */
    private static RecyclerView tagsShown(Activity screen, String firstTag) {
        RecyclerView tags = screen.findViewById(R.id.eva_recycler);
        AppHarness.waitForText(tags, firstTag);
        return tags;
    }

    @Test
    public void cancelWithATagCancelsTheOrder() throws Exception {
        long id = newOrder("taxi", 10, 0);
        Intent intent = new Intent(host.app, CancelActivity.class)
                .putExtra("orderId", id).putExtra("orderType", "taxi");
        // setup drives the screen to resumed, so its start-up loading runs before the assertions.
        CancelActivity screen = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();

        WebView rules = screen.findViewById(R.id.web_view);
        assertEquals(Config.H5_HOST + "#/protocol?articleName=passengerCancelSpecialOrder&appKey=" + Config.APP_KEY,
                shadowOf(rules).getLastLoadedUrl());
        // After the harness picks and submits the reason, the order must move from 10 to 45 with
        // the reason text stored and the screen returning RESULT_OK.
        AppHarness.cancelWithReason(screen, "司机迟迟未到");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(45, order(id).get("status").getAsInt());
        assertEquals("司机迟迟未到", order(id).get("cancelReason").getAsString());
    }

    private EvaActivity startRating(long id) {
        Intent intent = new Intent(host.app, EvaActivity.class)
                .putExtra("orderId", id).putExtra("driverPhoto", "").putExtra("driverName", "李师傅");
        return Robolectric.buildActivity(EvaActivity.class, intent).setup().get();
    }

    @Test
    public void rateWithFourStarsAndATag() throws Exception {
        long id = newOrder("taxi", 35, 0);
        EvaActivity screen = startRating(id);
        tagsShown(screen, "服务热情");

        // The user touches the fourth star.
        RatingBar bar = screen.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN at 70% of the width and half the height lands on the fourth star; the hint
        // then reads 满意 and the saved score is 4.0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                bar.getWidth() * 0.7f, bar.getHeight() / 2f, 0));
        assertEquals("满意", ((TextView) screen.findViewById(R.id.hint_text)).getText().toString());
        AppHarness.clickText(tagsShown(screen, "路线熟悉"), "路线熟悉");
        screen.findViewById(R.id.eva_btn).performClick();

        // The wait covers the request round trip; the thank-you toast and RESULT_OK are checked
        // after it.
        AppHarness.waitFor("rating saved", screen::isFinishing);
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject evaluation = order(id).getAsJsonObject("evaluation");
        assertEquals(4.0, evaluation.get("score").getAsDouble(), 0);
        // The chosen tags are stored as a JSON array, here only the one clicked.
        assertEquals("[\"路线熟悉\"]", evaluation.get("tags").toString());
        assertEquals(40, order(id).get("status").getAsInt());
    }

    @Test
    public void ratingWithoutATagIsRefused() throws Exception {
        long id = newOrder("taxi", 35, 0);
        EvaActivity screen = startRating(id);
        tagsShown(screen, "服务热情");

        // With no tag picked the click is refused: a toast asks for content, the screen stays
        // open, no /order/evaluate request is recorded and the status stays 35.
        screen.findViewById(R.id.eva_btn).performClick();
        AppHarness.idle();

        assertEquals("请选择评价内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        for (Req req : host.server.requests()) {
            assertFalse(req.toString(), req.path.endsWith("/order/evaluate"));
        }
        assertEquals(35, order(id).get("status").getAsInt());
    }

    /** An unpaid custom-bus order (tomorrow noon, one ticket) in its pay screen, the pay dialog shown. */
    private long unpaidOrderInItsPayScreen() throws Exception {
        long id = host.customBusOrderTomorrowNoon();
        Intent intent = new Intent(host.app, DZBusConfirmOrderActivity.class)
                .putExtra("type", DZBusConfirmOrderActivity.PAY_ORDER).putExtra("order_id", id);
        DZBusConfirmOrderActivity screen = host.keep(Robolectric.buildActivity(DZBusConfirmOrderActivity.class, intent).setup()).get();
        // The start city appearing means the order has loaded, so the pay button acts on it.
        AppHarness.waitFor("the order", () -> "天府广场".equals(AppHarness.text(screen, R.id.tv_start_city)));
        screen.findViewById(R.id.btn_to_pay).performClick();
        return id;
    }

    @Test
    public void payByAlipayAnsweredUnpaidFails() throws Exception {
        double before = host.balance();
        // Turning off SP_PAY_WX hides the WeChat option, leaving Alipay as the path under test.
        XApp.getPreferencesEditor().putBoolean("SP_PAY_WX", false).apply();
        long id = unpaidOrderInItsPayScreen();
        Dialog dialog = AppHarness.payDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.wechat_pay_tv).getVisibility());
        dialog.findViewById(R.id.alipay_pay_tv).performClick();

        // Alipay answers unpaid: the toast reports failure, the balance moves by less than 0.001,
        // the status stays 1 and no screen starts.
        AppHarness.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, host.balance(), 0.001);
        assertEquals(1, order(id).get("status").getAsInt());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void operationSucceededRoutesToTheCarpoolOrderAfterItsCountdown() {
        Intent intent = new Intent(host.app, OperationSucActivity.class)
                .putExtra("type", 1).putExtra("orderType", "carpool").putExtra("orderId", 1234L);
        OperationSucActivity screen = Robolectric.buildActivity(OperationSucActivity.class, intent).setup().get();

        assertEquals("支付成功", ((TextView) screen.findViewById(R.id.hint_1)).getText().toString());
        TextView countDown = screen.findViewById(R.id.count_down);
        // The screen must still be open while the countdown shows its 5-second text.
        AppHarness.waitFor("countdown", () -> "5秒后自动查看等车情况".contentEquals(countDown.getText()));
        assertFalse(screen.isFinishing());
        AppHarness.waitFor("end of countdown", screen::isFinishing);
        // A one-element array lets the lambda keep the intent it pulls, since
        // getNextStartedActivity removes each intent it returns.
        Intent[] started = new Intent[1];
        AppHarness.waitFor("route to the carpool order",
                () -> (started[0] = org.robolectric.Shadows.shadowOf(host.app).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(com.garvoza.pinche.mvp.pinche.FlowActivity.class.getName(), next.getComponent().getClassName());
        // The carpool flow screen gets the order as a pincheOrder string containing the id 1234.
        assertTrue(next.getStringExtra("pincheOrder").contains("1234"));
    }
}
