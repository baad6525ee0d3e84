/*
 * Drives the intercity carpool and airport-line screens under Robolectric from the home tiles,
 * checking screen text and the orders the test server stores. Before each test, setUp grants the
 * start permissions, signs in and sets a device location; tearDown closes the harness. The booking
 * path goes through the tile, the station pickers, the shift list, the booking screen and the
 * pickup map, with each next screen taken by host.followKept and each answer handed back by
 * returnResult. earlierOrder books through the app's own PincheService for tests that start from
 * an unpaid order, and push changes an order on the server before sending its push.
 */
package com.garvoza.pinche;

import static com.melnolix.trip.client.pack.AppHarness.returnResult;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.TimeUtil;
import com.example.airline.activity.MainActivity;
import com.garvoza.pinche.activity.BanciInfoActivity;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.activity.CreateInfoActivity;
import com.garvoza.pinche.activity.PincheMainActivity;
import com.garvoza.pinche.activity.SelectStationActivity;
import com.garvoza.pinche.activity.WeilanActivity;
import com.garvoza.pinche.entity.BanciResult;
import com.garvoza.pinche.mvp.pinche.FlowActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Intercity carpool and airport lines, from the home tiles, against the server
 * stand-in's carpool lines (高新站 → 双流机场站 with pickup and drop-off areas) and the AMap
 * stand-in's places; the device is at the harness position (inside the 高新站 area).
 */
@RunWith(RobolectricTestRunner.class)
public class PincheTest {

    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.grantStartPermissions();
        host.signedIn();
        host.located();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void tile(String value) {
        // Builds a new home screen on each call, registers it with host.keep, and taps the tile
        // carrying this value.
        AppHarness.tapTile(host.keep(Robolectric.buildActivity(HomeActivity.class).setup()).get(), value);
    }

    private static String title(Activity a) {
        // The title is read from the custom toolbar, not from the activity's own title.
        return ((TextView) a.findViewById(R.id.cus_toolbar).findViewById(R.id.title)).getText().toString();
    }

    private static void clickRow(View list, String text) {
        AppHarness.row(list, text).performClick();
        // Runs the main looper so that the screen started by the click is recorded before the
        // caller follows it.
        AppHarness.idle();
    }

    private void pickStation(PincheMainActivity main, int field, String name) {
        main.findViewById(field).performClick();
        // The picker's result goes back to the same main screen for both the start and end fields.
        SelectStationActivity select = host.followKept(SelectStationActivity.class);
        clickRow(select.findViewById(R.id.swipe_recycler_view), name);
        returnResult(select, main);
    }

    /** Tomorrow's tab (every shift of the day is still to come); the shifts it lists. */
    private static View tomorrow(BanciInfoActivity banci) {
        // The add button moves the pager one day forward, to tomorrow.
        banci.findViewById(R.id.add).performClick();
        ViewPager pager = banci.findViewById(R.id.view_pager);
        View[] page = new View[1];
        AppHarness.waitFor("tomorrow's shifts", () -> {
            // Looked up again on every try, because the page's view exists only once its fragment
            // has been created.
            page[0] = ((VpAdapter) pager.getAdapter()).getItem(1).getView();
            return pager.getCurrentItem() == 1 && page[0] != null && AppHarness.findText(page[0], "08:00 - 09:00") != null;
        });
        return page[0];
    }

    /** From the carpool tile: 高新站 to 双流机场站, tomorrow's 08:00 shift; the booking screen. */
    private CreateActivity bookingScreen() {
        tile("carpool");
        PincheMainActivity main = host.followKept(PincheMainActivity.class);
        pickStation(main, R.id.chose_start, "高新站");
        pickStation(main, R.id.chose_end, "双流机场站");
        main.findViewById(R.id.query_line).performClick();
        BanciInfoActivity banci = host.followKept(BanciInfoActivity.class);
        assertEquals("高新站-双流机场站", title(banci));
        clickRow(tomorrow(banci), "08:00 - 09:00");
        return host.followKept(CreateActivity.class);
    }

    /** The pickup map (once the areas have come) with the area drawn and its centre shown. */
    private WeilanActivity pickupMap(CreateActivity create) {
        AppHarness.waitFor("the pickup map", () -> {
            // Clicks again on each try; the loop ends at the first click that starts
            // WeilanActivity, which only happens once the areas have arrived.
            create.findViewById(R.id.start_place).performClick();
            ShadowActivity.IntentForResult last = shadowOf(create).peekNextStartedActivityForResult();
            return last != null && new ComponentName(create, WeilanActivity.class).equals(last.intent.getComponent());
        });
        WeilanActivity map = host.followKept(WeilanActivity.class);
        // An enabled confirm button together with a filled search field shows that the area is
        // drawn and its centre address is shown.
        AppHarness.waitFor("the area", () -> map.findViewById(R.id.confirm_button).isEnabled()
                && ((TextView) map.findViewById(R.id.text_search)).length() > 0);
        return map;
    }

    private void searchPlace(WeilanActivity map, String keyword) {
        map.findViewById(R.id.text_search).performClick();
        PlaceActivity place = host.followKept(PlaceActivity.class);
        AppHarness.searchPlace(place, keyword);
        returnResult(place, map);
    }

    /** An unpaid order for tomorrow's first shift, booked earlier through the app's service. */
    private long earlierOrder() {
        PincheService api = ApiManager.getInstance().createApi(Config.HOST, PincheService.class);
        // Tomorrow's date, found by adding 24 hours to now.
        String day = TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
        // Uses the same start and end ids, 4 and 3, that the pickup-map test passes, and takes the
        // first shift of the first day returned.
        BanciResult.Banci shift = api.getBanciInfo(4, 3, day).map(new HttpResultFunc2<>()).toBlocking()
                .first().get(0).scheduleQueryVos.get(0);
        String places = "[{\"address\":\"天府大道北段966号\",\"latitude\":30.574,\"longitude\":104.066,\"type\":1},"
                + "{\"address\":\"机场东四路\",\"latitude\":30.5785,\"longitude\":103.9471,\"type\":3}]";
        // Blocks until the service answers and returns the new order's id.
        return api.createOrder(shift.timeSlotId, 4, 3, 1, "13800138000", 12, places, "", null, "passenger")
                .map(new HttpResultFunc2<>()).toBlocking().first();
    }

    /** From the carpool tile with an unpaid order: the offer to go on with it, taken. */
    private CreateInfoActivity continued() {
        tile("carpool");
        host.followKept(PincheMainActivity.class);
        // Takes the offer, which the main screen makes because an unpaid order exists.
        AppHarness.continueUnfinishedOrder();
        return host.followKept(CreateInfoActivity.class);
    }

    /** What the driver does, and the push the backend sends for it. */
    private void push(long orderId, int status) throws Exception {
        host.server.pinche().advance(orderId, status);
        host.statusPush(orderId, status, "carpool");
    }

    @Test
    public void bookInsideTheAreaPayByBalanceAndFollowToFinished() throws Exception {
        CreateActivity create = bookingScreen();
        // The pickup field is prefilled with the address of the device location.
        assertEquals("天府大道北段966号", text(create, R.id.start_place));
        assertEquals("13800138000", text(create, R.id.input_phone));

        WeilanActivity map = pickupMap(create);
        searchPlace(map, "成都环球中心");
        // 成都环球中心 lies inside the area, so confirming stays possible.
        assertTrue(map.findViewById(R.id.confirm_button).isEnabled());
        map.findViewById(R.id.confirm_button).performClick();
        returnResult(map, create);
        assertEquals("成都环球中心", text(create, R.id.start_place));

        create.findViewById(R.id.add).performClick();
        // Two seats: 2 × ￥30.0 = ￥60.0.
        assertEquals("￥60.0", text(create, R.id.price));
        // Booking stays off until the agreement text has been tapped.
        assertFalse(create.findViewById(R.id.to_create).isEnabled());
        create.findViewById(R.id.agree_text).performClick();
        create.findViewById(R.id.to_create).performClick();

        CreateInfoActivity pay = host.followKept(CreateInfoActivity.class);
        AppHarness.waitFor("the unpaid order", () -> "￥60.0".equals(text(pay, R.id.price)));
        assertEquals("成都环球中心", text(pay, R.id.start_place));
        long id = pay.getIntent().getLongExtra("orderId", 0);
        // The stored order's first point is the pickup, which must carry 成都环球中心's latitude.
        JsonObject pickup = AppHarness.orderPoint(host.server.store.order(id), 0);
        assertEquals(30.5710, pickup.get("latitude").getAsDouble(), 1e-4);
        double before = host.balance();
        pay.findViewById(R.id.to_pay).performClick();
        AppHarness.payByBalance(AppHarness.payDialog());

        host.followKept(OperationSucActivity.class).findViewById(R.id.direct_jump_btn).performClick();
        // Exactly ￥60 has been taken from the balance.
        assertEquals(before - 60, host.balance(), 0.001);
        FlowActivity flow = host.followKept(FlowActivity.class);
        AppHarness.waitFor("paid", () -> "行程未开始".equals(title(flow)));

        // Status 10 brings the driver's name and plate number.
        push(id, 10);
        AppHarness.waitFor("the driver", () -> "陈师傅".equals(text(flow, R.id.driver_name)));
        assertEquals("川A·P0801", text(flow, R.id.car_number));
        push(id, 15);
        AppHarness.waitFor("set out", () -> "司机即将到达，请您在路边等候".equals(text(flow, R.id.hint_text)));
        assertEquals("等待上车", title(flow));
        push(id, 20);
        // The pattern matches a reading between 04:00 and 05:59 left.
        AppHarness.waitFor("the wait", () -> text(flow, R.id.count_time).matches("0[45]:\\d\\d"));
        push(id, 25);
        AppHarness.waitFor("on board", () -> "行程中".equals(title(flow)));
        // Once the passenger is on board, cancelling is hidden.
        assertEquals(View.GONE, flow.findViewById(R.id.cancel_order).getVisibility());
        // Status 30 opens the rating screen for this order and marks the trip arrived.
        push(id, 30);

        EvaActivity eva = host.followKept(EvaActivity.class);
        assertEquals(id, eva.getIntent().getLongExtra("orderId", 0));
        assertEquals("已到达", title(flow));
        assertEquals("￥60.0", text(flow, R.id.total_fee));
    }

    @Test
    public void aPointOutsideTheAreaKeepsConfirmOff() {
        WeilanActivity map = pickupMap(bookingScreen());
        searchPlace(map, "世纪城国际会展中心");
        assertEquals("世纪城国际会展中心", text(map, R.id.text_search));
        assertFalse(map.findViewById(R.id.confirm_button).isEnabled());
    }

    @Test
    public void cancelWhileUnpaid() throws Exception {
        long id = earlierOrder();
        CreateInfoActivity pay = continued();
        AppHarness.waitFor("the unpaid order", () -> "￥30.0".equals(text(pay, R.id.price)));

        pay.findViewById(R.id.cancel).performClick();
        CancelActivity cancel = host.followKept(CancelActivity.class);
        AppHarness.cancelWithReason(cancel, "拼车等待时间太长");
        returnResult(cancel, pay);

        assertTrue(pay.isFinishing());
        // The stored order holds status 45 after the cancel.
        assertEquals(45, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void aPaidOrderGoesOnInTheTripScreenInThePayPagesPlace() throws Exception {
        long id = earlierOrder();
        JsonObject order = host.server.store.order(id);
        // Moves the stored order to status 5 before the app sees it; continuing then opens the
        // trip screen and closes the pay page.
        host.server.store.move(order, 5);
        CreateInfoActivity pay = continued();
        FlowActivity flow = host.followKept(FlowActivity.class);
        assertTrue(pay.isFinishing());
        AppHarness.waitFor("the trip panel", () -> "行程未开始".equals(title(flow)));

        // the car at the pickup with 3 seconds of its wait left; the passenger gets in before
        long waitEnds = (System.currentTimeMillis() / 1000 + 3) * 1000;
        // Holds the server's lock across both changes, so code that also synchronizes on it never
        // sees the new status without the new arrival time.
        synchronized (host.server) {
            host.server.pinche().advance(id, 20);
            // arriveTime plus waitMinute × 60 equals waitEnds; for example, if now is 1000 s then
            // waitEnds is 1003000 ms, and with a 5-minute wait arriveTime = 1003 − 300 = 703.
            order.addProperty("arriveTime", waitEnds / 1000 - order.get("waitMinute").getAsLong() * 60);
        }
        host.statusPush(id, 20, "carpool");
        AppHarness.waitFor("the wait", () -> text(flow, R.id.count_time).startsWith("00:0"));
        push(id, 25);
        AppHarness.waitFor("on board", () -> "行程中".equals(title(flow)));
        // One second after the wait's end any countdown tick still pending has fired, and the
        // on-board hint must still be shown.
        AppHarness.waitFor("the wait's end", () -> System.currentTimeMillis() > waitEnds + 1000);
        assertEquals("请全程系好安全带", text(flow, R.id.hint_text));
    }

    @Test
    public void aPushWhileTheTripScreenIsPausedStartsNoPollingThatOutlivesItsStop() {
        long id = earlierOrder();
        String poll = "/api/v1/carpool/passenger/order/queryOne";
        ActivityController<FlowActivity> trip = Robolectric.buildActivity(FlowActivity.class,
                new Intent().putExtra("pincheOrder", "{\"id\":" + id + "}")).setup();
        host.assertNoPollOutlivesStop(trip, poll, id, "carpool");
    }

    @Test
    public void thePickupMapStopsWatchingItsAreaOnceItIsGone() {
        ActivityController<WeilanActivity> map = Robolectric.buildActivity(WeilanActivity.class,
                new Intent().putExtra("flag", 0).putExtra("startId", 4L).putExtra("endId", 3L)).setup();
        // At least one area event must be sent while the screen is alive, or the check below would
        // prove nothing.
        AppHarness.waitFor("the device in the area", () -> fenceEvents() > 0);
        // Takes the map through its full shutdown before the device moves.
        map.pause().stop().destroy();
        int sent = fenceEvents();

        // the device leaves the area and comes back
        host.setDevicePosition(30.6, 104.2);
        // Three seconds of main-looper time let any location update and area check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.setDevicePosition(30.5728, 104.0668);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No new area event has been broadcast since the screen was destroyed.
        assertEquals(sent, fenceEvents());
    }

    /** The area events broadcast so far. */
    private int fenceEvents() {
        int n = 0;
        // Counts every matching broadcast since the test began, not only the new ones.
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if ("com.example.geofence.polygon".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void anAirportLineOpensItsShifts() {
        tile("airline");
        MainActivity lines = host.followKept(MainActivity.class);
        clickRow(lines.findViewById(R.id.main_srv), "双流机场站");
        BanciInfoActivity banci = host.followKept(BanciInfoActivity.class);

        assertEquals("高新站-双流机场站", title(banci));
        List<String> shifts = AppHarness.texts(tomorrow(banci));
        // The failure message is the full list of texts, so a missing shift can be seen.
        assertTrue(shifts.toString(), shifts.containsAll(java.util.Arrays.asList(
                "高新-双流机场", "08:00 - 09:00", "13:00 - 14:00", "18:00 - 19:00", "￥30.0")));
    }

    @Test
    public void thePayDeadlinePassingClosesTheUnpaidOrder() {
        // With zero minutes to pay, the continued pay page's deadline has already passed.
        host.server.pinche().payMinute = 0;
        earlierOrder();
        CreateInfoActivity pay = continued();

        Dialog timeout = AppHarness.dialogShowing("支付已超时，请重新下单");
        AppHarness.answerDialog(timeout, "确定");
        // Confirming the timeout dialog closes the pay page.
        assertTrue(pay.isFinishing());
    }
}
