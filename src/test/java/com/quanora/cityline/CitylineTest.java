package com.quanora.cityline;

import static com.melnolix.trip.client.pack.AppHarness.payDialog;
import static com.melnolix.trip.client.pack.AppHarness.row;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static com.melnolix.trip.client.pack.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.utils.TimeUtil;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.quanora.cityline.activity.BanciInfoActivity;
import com.quanora.cityline.activity.CitylineMainActivity;
import com.quanora.cityline.activity.CreateActivity;
import com.quanora.cityline.activity.SelectStationActivity;
import com.quanora.cityline.activity.WeilanActivity;
import com.quanora.cityline.adapter.VpAdapter;
import com.quanora.cityline.mvp.CitylineActivity;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Intercity line: find a schedule and book seats paid by balance, follow the trip to
 * the rating screen, cancel an unpaid order, the same station at both ends; against the server
 * stand-in's line 1 (成都东站 - 重庆北站, pickup area round the harness position).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class CitylineTest {

    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        // All three are done before any screen is built, since launch, order and map steps read
        // the user and the position.
        host.grantStartPermissions();
        host.signedIn();
        host.located();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static String tomorrow(String pattern) {
        // Adds 86,400,000 ms, one full day, to the current time. The pattern picks the form:
        // "yyyy-MM-dd" for server calls, "MM月dd日" for the screen text.
        return TimeUtil.getTime(pattern, System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    /** The screen `from` started for a result, created and shown. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] sent) {
        // Takes the next start-for-result that `from` recorded. The one-element array returns that
        // record to the caller, who needs its intent later to deliver the result.
        sent[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the pending start went to a different screen.
        assertEquals(type.getName(), sent[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, sent[0].intent).setup().get();
    }

    private static void answer(Activity from, ShadowActivity.IntentForResult sent, Activity screen) {
        // The screen must already have finished, as it does after setting its result, before that
        // result reaches `from`.
        assertTrue(screen.isFinishing());
        AppHarness.returnResult(screen, sent.intent, from);
    }

    /** The station list, opened from this field, once loaded. */
    private static SelectStationActivity stations(Activity main, int field, ShadowActivity.IntentForResult[] sent) {
        main.findViewById(field).performClick();
        SelectStationActivity select = forResult(main, SelectStationActivity.class, sent);
        View list = select.findViewById(R.id.swipe_recycler_view);
        // "绵阳站" comes last in the sorted list, so waiting for it means the station list has loaded
        // before any filter is typed.
        AppHarness.waitFor("stations", () -> AppHarness.findText(list, "绵阳站") != null);
        return select;
    }

    /** Picks a station by the filter text. */
    private static void choose(Activity main, ShadowActivity.IntentForResult sent, SelectStationActivity select,
                               String filter, String name) {
        ((EditText) select.findViewById(R.id.edit_station)).setText(filter);
        // Idling lets the filter apply before the matching row is looked up. row then both finds
        // the station and checks that it is present.
        AppHarness.idle();
        row(select.findViewById(R.id.swipe_recycler_view), name).performClick();
        answer(main, sent, select);
    }

    private static void station(Activity main, int field, String filter, String name) {
        // One-step version of stations plus choose, for tests that don't inspect the list.
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        SelectStationActivity select = stations(main, field, sent);
        choose(main, sent[0], select, filter, name);
    }

    /** Picks the point the map shows once the schedule's area has come. */
    private static String point(CreateActivity create, int field) {
        create.findViewById(field).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        WeilanActivity weilan = forResult(create, WeilanActivity.class, sent);
        View confirm = weilan.findViewById(R.id.confirm_button);
        // Confirm is enabled and the search text filled only after the schedule's area has arrived
        // and an address has been resolved for the point.
        AppHarness.waitFor("point inside the area", () -> confirm.isEnabled() && text(weilan, R.id.text_search).length() > 0);
        confirm.performClick();
        answer(create, sent[0], weilan);
        // Returns the field's text after the result has come back, so callers can check that the
        // field was filled.
        return text(create, field);
    }

    /** The backend's push of a status change, after the driver's move on the server. */
    private void push(long orderId, int status) throws Exception {
        // The server is advanced first, so that whatever the screen fetches on the push already
        // shows the new status.
        host.server.cityline().advance(orderId, status);
        host.statusPush(orderId, status, "cityline");
    }

    /** An unpaid order made earlier, opened as My Orders opens it. */
    private CitylineActivity opened(long id) {
        // The order JSON carries only the id, as My Orders passes it; the screen loads the rest
        // itself.
        ARouter.getInstance().build("/cityline/CitylineActivity")
                .withString("citylineOrder", "{\"id\":" + id + "}").navigation();
        return host.followKept(CitylineActivity.class);
    }

    @Test
    public void findAScheduleAndBookTwoSeatsPaidByBalance() throws Exception {
        // startToHome goes through the full launch; the home tile is tapped by its key,
        // "cityline".
        AppHarness.tapTile(host.startToHome(), "cityline");
        CitylineMainActivity main = host.follow(CitylineMainActivity.class);

        // Stations come sorted and indexed by pinyin; the filter takes initials ("cddz").
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        SelectStationActivity select = stations(main, R.id.station_from_tv, sent);
        // Section letters sit between the station names, which are grouped by pinyin initial.
        assertEquals(Arrays.asList("C", "成都东站", "重庆北站", "D", "德阳站", "L", "乐山站", "M", "绵阳站"),
                AppHarness.texts(select.findViewById(R.id.swipe_recycler_view)));
        // "cddz" matches 成都东站 by the initials of each syllable.
        choose(main, sent[0], select, "cddz", "成都东站");
        station(main, R.id.station_to_tv, "重庆", "重庆北站");

        // Tomorrow, from the date picker.
        main.findViewById(R.id.go_date_tv).performClick();
        AppHarness.idle();
        AlertDialog picker = (AlertDialog) AppHarness.latestDialog();
        NumberPicker days = AppHarness.viewsOf(picker.getWindow().getDecorView(), NumberPicker.class).get(0);
        // The first wheel set to 1 selects the day after today, as the expected text below
        // confirms.
        days.setValue(1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        // The expected text is tomorrow's month and day, then the weekday name built from a
        // Calendar moved forward by one day.
        assertEquals(tomorrow("MM月dd日") + " " + TimeUtil.getWeekDayXingqi(next), text(main, R.id.go_date_tv));

        main.findViewById(R.id.query_line_btn).performClick();
        BanciInfoActivity banci = host.follow(BanciInfoActivity.class);
        ViewPager pager = banci.findViewById(R.id.view_pager);
        // The pager opens on index 1, tomorrow. Index 0 is today, which is why the step back (sub)
        // is enabled.
        assertEquals(1, pager.getCurrentItem());
        // Opened on tomorrow: a step on and a step back.
        assertTrue(banci.findViewById(R.id.sub).isEnabled());
        banci.findViewById(R.id.add).performClick();
        assertEquals(2, pager.getCurrentItem());
        banci.findViewById(R.id.sub).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The page's fragment creates its view lazily, so the test waits until page 1 has a view
        // before searching inside it.
        AppHarness.waitFor("tomorrow's page", () -> ((VpAdapter) pager.getAdapter()).getItem(1).getView() != null);
        View page = ((VpAdapter) pager.getAdapter()).getItem(1).getView();
        AppHarness.waitFor("schedules", () -> AppHarness.findText(page, "成都-重庆") != null);
        // Both departure times and both seat counts must be listed; the last count shows that a
        // sold-out schedule is still shown.
        assertTrue(AppHarness.texts(page).containsAll(Arrays.asList("08:00", "07:30", "余票6张", "13:30", "18:00", "余票0张")));
        row(page, "08:00").performClick();

        CreateActivity create = host.follow(CreateActivity.class);
        assertEquals("成都东站", text(create, R.id.start_city));
        assertTrue(point(create, R.id.start_place).length() > 0);
        assertTrue(point(create, R.id.end_place).length() > 0);
        assertEquals("13800138000", text(create, R.id.input_phone));
        // A coupon chosen twice comes off the fare once: 85 - 10.
        for (int i = 0; i < 2; i++) {
            create.findViewById(R.id.coupon).performClick();
            ShadowActivity.IntentForResult[] coupon = new ShadowActivity.IntentForResult[1];
            AppHarness.waitFor("coupons", () -> (coupon[0] = shadowOf(create).getNextStartedActivityForResult()) != null);
            shadowOf(create).receiveResult(coupon[0].intent, Activity.RESULT_OK, new Intent().putExtra("coupon_id", 704L)
                    .putExtra("coupon_detail", "10.0元").putExtra("coupon_text", "10.0元城际专线券"));
        }
        assertEquals("75.0", text(create, R.id.price));
        // One more seat. The total for two seats is then 170.0, the figure that the pay dialog,
        // the stored money and the balance must all match later.
        create.findViewById(R.id.add).performClick();
        assertEquals("￥170.0", text(create, R.id.price));
        // Ordering stays disabled until the check box is ticked.
        assertTrue(!create.findViewById(R.id.to_create).isEnabled());
        create.findViewById(R.id.check_box).performClick();
        create.findViewById(R.id.to_create).performClick();

        Dialog pay = payDialog();
        assertEquals("¥170.0", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        // The balance pays 170.0. With the 200.0 starting balance seen in ZhuancheTest, 200 − 170
        // = 30.0, as checked below.
        AppHarness.payByBalance(pay);
        CitylineActivity trip = host.follow(CitylineActivity.class);
        waitForText(trip, "如果开车人和注册司机不一致，可拒绝乘车");
        AppHarness.waitFor("title of status 5", () -> "行程未开始".equals(AppHarness.title(trip)));

        JsonObject order = null;
        // The booked order is the one that has a scheduleId. If there were several, the last one
        // iterated would win.
        for (JsonObject o : host.server.store.orders.values()) {
            if (o.has("scheduleId")) {
                order = o;
            }
        }
        assertEquals(5, order.get("status").getAsInt());
        assertEquals(2, order.get("ticketNumber").getAsInt());
        assertEquals(170.0, order.get("money").getAsDouble(), 1e-9);
        assertEquals(30.0, host.balance(), 1e-9);
        // Two address entries: the pickup point and the drop-off point chosen on the map.
        assertEquals(2, order.getAsJsonArray("orderAddressVos").size());
        trip.finish();
    }

    @Test
    public void payTheUnpaidOrderThenFollowItToTheRatingScreen() throws Exception {
        // Placed directly on host.server and left unpaid, so opening it shows the pay dialog
        // straight away.
        long id = host.server.cityline().placeOrder(1, tomorrow("yyyy-MM-dd"), 1);
        CitylineActivity trip = opened(id);

        // Unpaid: the pay dialog again; paid, it goes away.
        Dialog pay = payDialog();
        AppHarness.payByBalance(pay);
        AppHarness.waitFor("dialog dismissed", () -> !pay.isShowing());
        waitForText(trip, "如果开车人和注册司机不一致，可拒绝乘车");

        MapView map = trip.findViewById(R.id.map_view);
        // The marker count is taken before the push, so the driver's car shows up as one more
        // marker.
        int markers = map.getMap().getMapScreenMarkers().size();
        push(id, 10);
        // Status 10 gives the waiting text, the driver's name and the "等候上车" title.
        waitForText(trip, "司机即将到达，请您路边等候");
        waitForText(trip, "王师傅");
        assertEquals("等候上车", AppHarness.title(trip));
        AppHarness.waitFor("driver's car on the map", () -> map.getMap().getMapScreenMarkers().size() > markers);

        push(id, 15);
        waitForText(trip, "请全程系好安全带");
        // At status 15 the police call is shown and cancelling is hidden.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.call_police).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.cancel_order).getVisibility());
        assertEquals("行程中", AppHarness.title(trip));

        push(id, 25);
        EvaActivity eva = host.follow(EvaActivity.class);
        // Status 25 replaces the trip screen with the rating screen for this order.
        assertTrue(trip.isFinishing());
        assertEquals("cityline", eva.getIntent().getStringExtra("type"));
        assertEquals(id, eva.getIntent().getLongExtra("orderId", -1));
        RecyclerView tags = eva.findViewById(R.id.eva_recycler);
        // Clicks the tag as soon as it is shown; the tags load asynchronously.
        AppHarness.clickTextOnceShown(tags, "服务热情");
        eva.findViewById(R.id.eva_btn).performClick();
        AppHarness.waitFor("rated", eva::isFinishing);
        // Submitting the rating moves the order to status 30.
        assertEquals(30, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        long id = host.server.cityline().placeOrder(1, tomorrow("yyyy-MM-dd"), 2);
        CitylineActivity trip = opened(id);
        // Dismissing the pay dialog leaves the unpaid order on screen with its pay prompt.
        payDialog().findViewById(R.id.btn_cancel).performClick();
        waitForText(trip, "请完成支付");

        trip.findViewById(R.id.cancel_order).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        CancelActivity cancel = forResult(trip, CancelActivity.class, sent);
        // 1014 is the request code the trip screen uses when it starts the cancel screen.
        assertEquals(1014, sent[0].requestCode);
        assertEquals("cityline", cancel.getIntent().getStringExtra("orderType"));
        // applyCancel completes the cancel screen; answer then hands its result back, and the trip
        // closes.
        AppHarness.applyCancel(cancel);
        answer(trip, sent[0], cancel);

        assertTrue(trip.isFinishing());
        assertEquals(35, host.server.store.order(id).get("status").getAsInt());
        // The server records status 35 together with the cancel reason the screen sent.
        assertEquals("专线取消订单", host.server.store.order(id).get("cancelReason").getAsString());
    }

    @Test
    public void theSameStationAtBothEndsIsRefused() {
        ARouter.getInstance().build("/cityline/CitylineMainActivity").navigation();
        CitylineMainActivity main = host.follow(CitylineMainActivity.class);
        station(main, R.id.station_from_tv, "cddz", "成都东站");
        // The same station is chosen for both ends; the query must be refused with a toast.
        station(main, R.id.station_to_tv, "cddz", "成都东站");

        main.findViewById(R.id.query_line_btn).performClick();
        assertEquals("起点站不能与终点站不能为同一站点", ShadowToast.getTextOfLatestToast());
        Intent started;
        // No queued start may open the schedule list.
        while ((started = shadowOf(main).getNextStartedActivity()) != null) {
            assertTrue(!BanciInfoActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
