/*
 * Drives the custom-bus and coach screens end to end under Robolectric. It starts from the
 * home-screen tiles and checks both the views and the orders the test server stores. Each test
 * gets a fresh signed-in AppHarness in setUp and closes it in tearDown, and host.follow hands over
 * the screen the previous step started. Shared helpers build the common paths:
 * confirmTomorrowsNineOClock walks query, line, stop and run to the confirm screen, and
 * tonightsShift adds a late coach run and opens its detail. drive changes an order on the server
 * before sending its push, so a refresh caused by the push already finds the new status.
 */
package com.garvoza.dzbus;

import static com.melnolix.trip.client.pack.AppHarness.returnResult;
import static com.melnolix.trip.client.pack.AppHarness.row;
import static com.melnolix.trip.client.pack.AppHarness.rowOf;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static com.melnolix.trip.client.pack.AppHarness.title;
import static com.melnolix.trip.client.pack.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.bus.activity.LineDetailActivity;
import com.garvoza.bus.activity.QueryLineActivity;
import com.garvoza.bus.activity.TicketDetailActivity;
import com.garvoza.dzbus.activity.ALineDetailActivity;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.activity.DzBusActivity;
import com.garvoza.dzbus.activity.DzBusPaySuccessActivity;
import com.garvoza.dzbus.activity.QueryBusActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.mvp.dzbus.FlowActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Custom bus and coach, from the home tiles, against the server stand-in's bus lines:
 * 61 天府广场-春熙路-成都东站 (12 元, runs 07:30 09:00 13:30 18:00, sale stops 30 minutes before),
 * 63 天府广场-温江-都江堰 (runs 08:30 14:00).
 */
@RunWith(RobolectricTestRunner.class)
public class DzBusTest {

    /**
     * Created anew for every test; gives access to the test server, its order store and the
     * account balance that the assertions read.
     */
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

    /** Taps the home screen's tile of this business (定制巴士 custom, 客运班线 country). */
    private void tile(String value) {
        // Builds a new home screen on each call and taps the tile carrying this value; the caller
        // picks up the screen it starts with host.follow.
        AppHarness.tapTile(Robolectric.buildActivity(HomeActivity.class).setup().get(), value);
    }

    /** A finger down and up on the view (a non-clickable view ignores it). */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Real touch events go through the view's own touch handling, which only clicks a
        // clickable view, whereas performClick would run the listener regardless; both events
        // share one down time, with the up 50 ms later.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the main looper so that the click and anything it posts have finished before the
        // caller checks the result.
        AppHarness.idle();
    }

    /** In the station picker the screen opened, types the initials and taps the station found. */
    private void pickStation(Activity screen, String initials, String name) {
        SelectStationActivity picker = host.follow(SelectStationActivity.class);
        View list = picker.findViewById(R.id.swipe_recycler_view);
        // Types the initials only once the unfiltered list shows some text, so the filter applies
        // to a loaded list.
        AppHarness.waitFor("the stations", () -> !AppHarness.texts(list).isEmpty());
        ((EditText) picker.findViewById(R.id.edit_station)).setText(initials);
        // the list redrawn with only the station found (its letter and name)
        AppHarness.waitFor(name + " alone", () -> AppHarness.texts(list).size() == 2
                && AppHarness.findText(list, name) != null);
        // rowOf turns the found name's text into its row, and the click goes to that row.
        rowOf(AppHarness.findText(list, name)).performClick();
        // Hands the picker's result back to the screen that opened it, which fills in its start or
        // end field.
        returnResult(picker, screen);
    }

    /** The runs list of the day tab shown. */
    private static View runsShown(QueryBusActivity runs) {
        ViewPager pager = runs.findViewById(R.id.view_pager);
        // The adapter item at the pager's current index is the fragment of the day tab in view;
        // its view must already exist for the lookup below.
        Fragment page = ((VpAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.swipe_recycler_view);
    }

    /**
     * Custom tile; 天府广场 to 成都东站 tomorrow; line 61, boarding at 春熙路; the 09:00 run.
     */
    private DZBusConfirmOrderActivity confirmTomorrowsNineOClock() {
        tile("custom");
        DzBusActivity dz = host.follow(DzBusActivity.class);
        View header = dz.findViewById(R.id.recy_airport_line);
        waitForText(header, "成都东站");
        // Start and end are each picked in turn, and each result goes back to the same
        // DzBusActivity.
        header.findViewById(R.id.ly_start).performClick();
        pickStation(dz, "tfgc", "天府广场");
        header.findViewById(R.id.ly_end).performClick();
        pickStation(dz, "cd", "成都东站");
        // Checked after the end station is picked, which shows that the second result did not
        // overwrite the start.
        assertEquals("天府广场", ((TextView) header.findViewById(R.id.tv_start_place)).getText().toString());
        // Choosing tomorrow keeps every seeded run, including 09:00, still ahead and on sale.
        header.findViewById(R.id.tv_after_day).performClick();
        header.findViewById(R.id.btn_query_bus).performClick();

        QueryStationActivity lines = host.follow(QueryStationActivity.class);
        row(lines.findViewById(R.id.query_station_srv), "天府广场-成都东站").performClick();
        // The stops arrive as a fragment tagged "tag" that is added after the line row is clicked,
        // so the test polls for it.
        AppHarness.waitFor("the stops", () -> lines.getSupportFragmentManager().findFragmentByTag("tag") != null);
        View stops = lines.getSupportFragmentManager().findFragmentByTag("tag").getView();
        row(stops, "春熙路").performClick();
        // Confirms 春熙路 as the boarding stop, which opens the runs screen.
        stops.findViewById(R.id.dialog_query_station_bt).performClick();

        QueryBusActivity runs = host.follow(QueryBusActivity.class);
        View list = runsShown(runs);
        // Uses a real tap, so a run row that is not clickable would open nothing.
        tap(row(list, "09:00"));
        // The runs list repeats the chosen boarding and drop-off stops.
        assertNotNull(AppHarness.findText(list, "上车点:春熙路 下车点:成都东站"));
        return host.follow(DZBusConfirmOrderActivity.class);
    }

    /** The one bus order booked on a run (not the order list's seeded ones). */
    private JsonObject onlyBookedOrder() {
        JsonObject found = null;
        for (JsonObject o : host.server.store.orders.values()) {
            // Orders seeded in the order list have no scheduleId, and both custom and coach
            // bookings are stored with serviceType country, so both pass this filter.
            if ("country".equals(o.get("serviceType").getAsString()) && o.has("scheduleId")) {
                // A second match fails here, so each test may book at most one run; if there is no
                // match the method returns null.
                assertEquals(null, found);
                found = o;
            }
        }
        return found;
    }

    /** What the driver does, and the push the backend sends with it. */
    private void drive(long orderId, int status) throws Exception {
        // The server changes first, so the app's reaction to the push reads the new status.
        host.server.bus().advance(orderId, status);
        host.statusPush(orderId, status, "country");
    }

    private void waitForTitle(Activity a, String title) {
        AppHarness.waitFor("title " + title, () -> title.equals(title(a)));
    }

    @Test
    public void queryPickAStopAndARunBuyTwoPayByBalanceAndFollowTheTrip() throws Exception {
        DZBusConfirmOrderActivity confirm = confirmTomorrowsNineOClock();
        // A second passenger: 2 × 12 元 = ¥24.00.
        confirm.findViewById(R.id.img_passenger_num_add).performClick();
        assertEquals("¥24.00", text(confirm, R.id.tv_money));
        confirm.findViewById(R.id.btn_to_pay).performClick();

        // Saving the order opens another confirm screen, this time in pay mode.
        DZBusConfirmOrderActivity pay = host.follow(DZBusConfirmOrderActivity.class);
        assertTrue("listens for the WeChat result", EventBus.getDefault().isRegistered(pay));
        JsonObject order = onlyBookedOrder();
        assertEquals("custom", order.get("orderType").getAsString());
        assertEquals(2, order.get("ticketNumber").getAsInt());
        assertEquals(502, order.get("startStationId").getAsLong());
        // The test pays only once the pay-deadline countdown has started, which shows the saved
        // order has loaded.
        AppHarness.waitFor("the countdown", () -> text(pay, R.id.tv_time_count_down).startsWith("剩余"));
        pay.findViewById(R.id.btn_to_pay).performClick();
        AppHarness.payByBalance(AppHarness.payDialog());

        DzBusPaySuccessActivity paid = host.follow(DzBusPaySuccessActivity.class);
        // The expected balance once the ¥24.00 has been taken.
        assertEquals(176.0, host.balance(), 0.001);
        paid.findViewById(R.id.tv_turn).performClick();

        // The trip screen is watched for the rest of the test, across several pushes.
        FlowActivity trip = host.followKept(FlowActivity.class);
        waitForTitle(trip, "行程未开始");
        View panel = trip.findViewById(R.id.bottom_control_fragment);
        assertNotNull(AppHarness.findText(panel, "王师傅"));
        MapView map = trip.findViewById(R.id.map_view);
        Marker[] stop = new Marker[1];
        // Markers appear asynchronously; the test polls until one titled 天府广场, the line's first
        // station, is on screen.
        AppHarness.waitFor("the line's other stop", () -> {
            for (Marker m : map.getMap().getMapScreenMarkers()) {
                if ("天府广场".equals(m.getTitle())) {
                    stop[0] = m;
                    return true;
                }
            }
            return false;
        });
        // The map hands a tap on the stop (under the pickup's marker here) to the screen's listener,
        // which shows the stop's name.
        AMap.OnMarkerClickListener onMarker = ReflectionHelpers.getField(map.getMap(), "markerClickListener");
        onMarker.onMarkerClick(stop[0]);
        assertNotNull(AppHarness.findText(map, "天府广场"));

        panel.findViewById(R.id.iv_station_detail).performClick();
        waitForText(host.follow(ALineDetailActivity.class).findViewById(R.id.swipe_recycler), "春熙路");

        long id = order.get("orderId").getAsLong();
        // After status 6 the title must read 等待上车.
        drive(id, 6);
        waitForTitle(trip, "等待上车");
        // the bus at the stop with 3 seconds of its wait left; it leaves before the wait is over
        long waitEnds = (System.currentTimeMillis() / 1000 + 3) * 1000;
        // Holds the server's lock across both changes, so code that also synchronizes on it never
        // sees the new status without the new arrival time.
        synchronized (host.server) {
            host.server.bus().advance(id, 8);
            // arriveTime plus waitMinute × 60 equals waitEnds; for example, if now is 1000 s then
            // waitEnds is 1003000 ms, and with a 5-minute wait arriveTime = 1003 − 300 = 703.
            order.addProperty("arriveTime", waitEnds / 1000 - order.get("waitMinute").getAsLong() * 60);
        }
        host.statusPush(id, 8, "country");
        waitForText(panel, "司机已到达，请尽快上车");
        // A reading starting with 00:0 means fewer than ten seconds of the wait remain.
        AppHarness.waitFor("the wait", () -> text(trip, R.id.count_time).startsWith("00:0"));
        // Boarding arrives while about three seconds of the wait are still left.
        drive(id, 10);
        waitForTitle(trip, "行程中");
        // Waits one second beyond the wait's end, so any countdown tick still pending would have
        // fired; the hint must still read 前方到站.
        AppHarness.waitFor("the wait's end", () -> System.currentTimeMillis() > waitEnds + 1000);
        assertEquals("前方到站", text(trip, R.id.hint_text));
        drive(id, 15);
        waitForTitle(trip, "已到达");
        // Arrival opens the rating screen.
        assertNotNull(host.follow(EvaActivity.class));
    }

    @Test
    public void aPushWhileTheTripScreenIsPausedStartsNoPollingThatOutlivesItsStop() throws Exception {
        long id = host.customBusOrderTomorrowNoon();
        String poll = "/api/v1/bus/country/passenger/order/queryOne";
        ActivityController<FlowActivity> trip = Robolectric.buildActivity(FlowActivity.class,
                new Intent().putExtra("busOrder", "{\"id\":" + id + "}")).setup();
        host.assertNoPollOutlivesStop(trip, poll, id, "country");
    }

    @Test
    public void aWrongPhoneNumberIsRefusedBeforeAnythingIsSent() {
        DZBusConfirmOrderActivity confirm = confirmTomorrowsNineOClock();
        ((EditText) confirm.findViewById(R.id.edt_put_phone_num)).setText("1380013800");
        confirm.findViewById(R.id.btn_to_pay).performClick();

        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        // No /order/save request reached the server, so the check runs before anything is sent.
        assertFalse(host.server.requests().stream().anyMatch(r -> r.path.endsWith("/order/save")));
        // The confirm screen stays open so the number can be corrected.
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void anUnpaidOrderIsCancelledFromTheUnfinishedOrderPrompt() throws Exception {
        // An unpaid order exists before the custom screen opens, which makes that screen offer to
        // continue it.
        long id = host.customBusOrderTomorrowNoon();

        tile("custom");
        host.follow(DzBusActivity.class);
        AppHarness.waitFor("the prompt", () -> AppHarness.latestDialog() != null && AppHarness.latestDialog().isShowing());
        AppHarness.answerDialog(AppHarness.latestDialog(), "前往");
        DZBusConfirmOrderActivity pay = host.follow(DZBusConfirmOrderActivity.class);
        // Waits until the pay screen has loaded the order's start station before cancelling.
        AppHarness.waitFor("the order", () -> text(pay, R.id.tv_start_city).equals("天府广场"));
        pay.findViewById(R.id.btn_cancel_order).performClick();

        CancelActivity cancel = host.follow(CancelActivity.class);
        AppHarness.cancelWithReason(cancel, "叫错车了");
        // Delivering the reason back to the pay screen is what sends the cancel.
        returnResult(cancel, pay);

        DzBusPaySuccessActivity done = host.follow(DzBusPaySuccessActivity.class);
        assertEquals("取消成功", text(done, R.id.tv_status));
        // The stored order holds status 30 after the cancel.
        assertEquals(30, host.server.store.orders.get(id).get("status").getAsInt());
    }

    @Test
    public void aRunPastItsStopSaleTimeCannotBePicked() throws Exception {
        // leaves in 10 minutes; its sale stopped 30 minutes before that
        long soon = System.currentTimeMillis() / 1000 + 10 * 60;
        // Arguments, as in tonightsShift: line, departure in epoch seconds, seats and minutes
        // before departure when sale stops; 30 minutes is more than the 10 left, so sale has
        // already stopped.
        host.server.bus().addRun(61, soon, 10, 30);

        tile("custom");
        DzBusActivity dz = host.follow(DzBusActivity.class);
        waitForText(dz.findViewById(R.id.recy_airport_line), "成都东站");
        dz.findViewById(R.id.img_to_all_line).performClick();
        AllLineActivity all = host.follow(AllLineActivity.class);
        row(all.findViewById(R.id.recy_airport_line), "成都东站").performClick();
        QueryStationActivity lines = host.follow(QueryStationActivity.class);
        AppHarness.waitFor("the stops", () -> lines.getSupportFragmentManager().findFragmentByTag("tag") != null);
        View stops = lines.getSupportFragmentManager().findFragmentByTag("tag").getView();
        waitForText(stops, "天府广场");
        // Confirms with the stop the dialog already shows.
        stops.findViewById(R.id.dialog_query_station_bt).performClick();

        QueryBusActivity runs = host.follow(QueryBusActivity.class);
        // If now is 23:55, the run leaves at 00:05 the next day, so the next day's tab must be
        // opened before its row can be found.
        if (!TimeUtil.getTime("yyyyMMdd", soon * 1000).equals(TimeUtil.getTime("yyyyMMdd", System.currentTimeMillis()))) {
            runs.findViewById(R.id.add).performClick();
        }
        // The run's row is found by its departure shown as HH:mm.
        View closed = row(runsShown(runs), TimeUtil.getTime("HH:mm", soon * 1000));
        assertEquals("0张", ((TextView) closed.findViewById(R.id.query_bus_item_tv_ticket)).getText().toString());
        tap(closed);

        Intent started;
        // Drains every activity started so far; none may be the confirm screen.
        while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
            assertFalse(DZBusConfirmOrderActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Coach tile; 天府广场 to 都江堰 today; the last shift of line 63, one added at 23:59 with these
     * seats and sale open to its departure.
     */
    private LineDetailActivity tonightsShift(int seats) throws Exception {
        Calendar late = Calendar.getInstance();
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        // A stop-sale of 0 keeps the run on sale until 23:59; being later than the seeded 08:30
        // and 14:00 runs, it is the third shift, at position 2.
        host.server.bus().addRun(63, late.getTimeInMillis() / 1000, seats, 0);
        // A device location is needed for the row's distance text checked below.
        host.located();
        tile("country");
        QueryLineActivity query = host.follow(QueryLineActivity.class);
        query.findViewById(R.id.bus_start_station).performClick();
        pickStation(query, "tfgc", "天府广场");
        query.findViewById(R.id.bus_end_station).performClick();
        pickStation(query, "djy", "都江堰");

        RecyclerView shifts = query.findViewById(R.id.bus_banci_list);
        // Waits for the third row to be laid out as a view, not just for the adapter's data.
        AppHarness.waitFor("the shifts", () -> shifts.findViewHolderForAdapterPosition(2) != null);
        View shift = shifts.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(3, shifts.getAdapter().getItemCount());
        assertNotNull(AppHarness.findText(shift, "距您9.4km"));
        shift.performClick();
        return host.follow(LineDetailActivity.class);
    }

    @Test
    public void theCoachTileListsShiftsAndBuysTwoTicketsPaidByBalance() throws Exception {
        LineDetailActivity detail = tonightsShift(40);
        waitForText(detail.findViewById(R.id.bus_line_stations), "温江");
        assertEquals("天府广场 - 都江堰", text(detail, R.id.bus_route));
        // The price shown is for one ticket.
        assertEquals("￥30.00", text(detail, R.id.bus_money));
        // Two tickets: 2 × ￥30.00 = ￥60.00.
        detail.findViewById(R.id.bus_ticket_add).performClick();
        detail.findViewById(R.id.bus_buy).performClick();
        AppHarness.payByBalance(AppHarness.payDialog());

        host.follow(OperationSucActivity.class).findViewById(com.evterel.common.R.id.direct_jump_btn).performClick();
        TicketDetailActivity ticket = host.follow(TicketDetailActivity.class);
        AppHarness.waitFor("the ticket", () -> text(ticket, R.id.bus_ticket_number).equals("2张"));
        assertEquals("未开始", text(ticket, R.id.bus_ticket_status));
        // The expected balance once the ￥60.00 has been taken.
        assertEquals(140.0, host.balance(), 0.001);
        assertEquals("country", onlyBookedOrder().get("orderType").getAsString());
        // No phone number was typed, so the order carries the number the screen filled in itself.
        assertEquals("13800138000", onlyBookedOrder().get("passengerPhone").getAsString());
    }

    @Test
    public void moreTicketsThanAreLeftAreRefused() throws Exception {
        LineDetailActivity detail = tonightsShift(1);
        // Only one seat is left, so adding a second is refused and the count stays at 1.
        detail.findViewById(R.id.bus_ticket_add).performClick();
        assertEquals("余票不足", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(detail, R.id.bus_ticket_count));
    }

    @Test
    public void aTicketLeftUnpaidIsPaidFromItsDetail() throws Exception {
        tonightsShift(40).findViewById(R.id.bus_buy).performClick();
        // Closing the pay dialog without paying leaves the order unpaid.
        AppHarness.payDialog().findViewById(R.id.btn_cancel).performClick();

        // as My orders opens a coach ticket
        ARouter.getInstance().build("/bus/TicketDetailActivity")
                .withLong("orderId", onlyBookedOrder().get("orderId").getAsLong()).navigation();
        TicketDetailActivity ticket = host.follow(TicketDetailActivity.class);
        AppHarness.waitFor("the ticket", () -> text(ticket, R.id.bus_ticket_status).equals("未支付"));
        ticket.findViewById(R.id.bus_ticket_pay).performClick();
        AppHarness.payByBalance(AppHarness.payDialog());
        assertNotNull(host.follow(OperationSucActivity.class));
        // One ticket of ￥30.00 has now been taken.
        assertEquals(170.0, host.balance(), 0.001);
    }
}
