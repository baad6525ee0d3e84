/*
 * Exercises the taxi screen against host.server and the harness map data: hailing from the home
 * tile, following an order through its status pushes to the rating screen, cancelling while the
 * order waits for a driver, resuming an order that is already running, and declining a far pickup.
 * Each test starts a new AppHarness with permissions and sign-in. open() sets the location and
 * routes to the screen. resumed() opens the screen and accepts the offer to continue an order that
 * earlierOrder placed on the server. Status changes always go to the server first and are then
 * pushed, so the screen's follow-up queries see them. Orders are found by scanning
 * host.server.store.
 */
package com.quanora.taxi;

import static com.melnolix.trip.client.pack.AppHarness.markerAt;
import static com.melnolix.trip.client.pack.AppHarness.returnResult;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static com.melnolix.trip.client.pack.AppHarness.title;
import static com.melnolix.trip.client.pack.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.activity.PlaceActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.quanora.taxi.mvp.TaxiActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Taxi: hail, follow, cancel, resume, far pickup; against the server stand-in, with the
 * device at the harness position (Chengdu) and the AMap stand-in's places and routes.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    /** The map centre's address at the device position (the nearest stand-in place). */
    private static final String PICKUP = "天府大道北段966号天府国际金融中心";

    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.grantStartPermissions();
        // Location is set in open(), not here, so the home-tile test runs without located() and
        // relies on startToHome.
        host.signedIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Opens the taxi screen by its route, as the home tile does. */
    private TaxiActivity open() {
        // Set before routing, so the map centre resolves to PICKUP.
        host.located();
        ARouter.getInstance().build("/taxi/TaxiActivity").navigation();
        return started();
    }

    private TaxiActivity started() {
        return host.followKept(TaxiActivity.class);
    }

    /** Picks the place the keyword finds first; the taxi screen gets the picker's result. */
    private void pick(TaxiActivity taxi, int field, String keyword) {
        taxi.findViewById(field).performClick();
        PlaceActivity place = host.follow(PlaceActivity.class);
        EditText search = place.findViewById(R.id.edit_search);
        // The hint tells which end the picker serves: the start prompt for start_place, the end
        // prompt for any other field.
        assertEquals(field == R.id.start_place ? "请选择起点" : "请选择终点", search.getHint().toString());
        AppHarness.searchPlace(place, keyword);
        assertTrue(place.isFinishing());
        // Delivers the picker's chosen place to the taxi screen's pending request.
        returnResult(place, taxi);
    }

    /** The push the backend sends when the order's status changes (MqttManager rebroadcasts it). */
    private void push(long orderId, int status) throws Exception {
        // The server status changes before the push, so the screen's follow-up query sees it.
        host.server.taxi().advance(orderId, status);
        host.statusPush(orderId, status, "taxi");
    }

    private List<JsonObject> taxiOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : host.server.store.orders.values()) {
            // Only taxi orders that carry a passengerId count. The far-pickup test expects the
            // list to be empty.
            if ("taxi".equals(o.get("serviceType").getAsString()) && o.has("passengerId")) {
                list.add(o);
            }
        }
        return list;
    }

    private long earlierOrder() {
        // The same coordinates the hail test expects for PICKUP and 春熙路, so a resumed order
        // matches what the screen would have created.
        return host.server.taxi().placeOrder(PICKUP, 30.5728, 104.0668, "春熙路", 30.6546, 104.0777);
    }

    /** Opened with an unfinished order on the server: the offer to continue it, accepted. */
    private TaxiActivity resumed() {
        TaxiActivity taxi = open();
        // Accepts the dialog that offers to continue the order found on the server.
        AppHarness.continueUnfinishedOrder();
        return taxi;
    }

    @Test
    public void hailFromTheHomeTile() {
        AppHarness.tapTile(host.startToHome(), "taxi");
        TaxiActivity taxi = started();

        // The map centre (the device) gives the pickup; the free taxis in range are on the map.
        placeShown(taxi);
        assertEquals("出租车", title(taxi));
        // No marker at this point, unlike the three positions placeShown waits for.
        assertTrue(!markerAt(taxi.findViewById(R.id.map_view), 30.6560, 104.0700));

        pick(taxi, R.id.end_place, "春熙路");
        taxi.findViewById(R.id.order_ensure).performClick();

        waitForText(taxi, "正在为您呼叫附近的出租车…");
        assertEquals("等待接单", title(taxi));
        List<JsonObject> orders = taxiOrders();
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        // A new order is stored at status 1, matching the waiting title.
        assertEquals(1, order.get("status").getAsInt());
        // Point 0 is the pickup and point 1 the destination.
        JsonObject start = AppHarness.orderPoint(order, 0);
        JsonObject end = AppHarness.orderPoint(order, 1);
        assertEquals(PICKUP, start.get("address").getAsString());
        assertEquals(30.5728, start.get("latitude").getAsDouble(), 1e-6);
        assertEquals("春熙路", end.get("address").getAsString());
        assertEquals(30.6546, end.get("latitude").getAsDouble(), 1e-6);
    }

    /** The place panel once the map centre's address and the taxis near it have come. */
    private static void placeShown(TaxiActivity taxi) {
        AppHarness.waitFor("pickup", () -> PICKUP.equals(text(taxi, R.id.start_place)));
        MapView map = taxi.findViewById(R.id.map_view);
        // All three nearby taxis must be drawn before the panel counts as shown.
        AppHarness.waitFor("nearby taxis", () -> markerAt(map, 30.5752, 104.0695)
                && markerAt(map, 30.5701, 104.0641) && markerAt(map, 30.5795, 104.0660));
    }

    @Test
    public void followTheTaxiToTheRatingScreen() throws Exception {
        long id = earlierOrder();
        TaxiActivity taxi = resumed();
        AppHarness.waitFor("waiting panel", () -> "等待接单".equals(title(taxi)));

        // Each push moves the title on: 10 taken, 15 heading to pickup, 20 at pickup, 25 heading
        // to the destination.
        push(id, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(taxi)));
        waitForText(taxi, "刘师傅");
        assertTrue(AppHarness.texts(taxi.findViewById(R.id.bottom_control_fragment)).contains("川A·T0801"));

        push(id, 15);
        AppHarness.waitFor("on the way", () -> "前往预约地".equals(title(taxi)));
        // From its second position on, the taxi's marker shows the distance and time left.
        MapView map = taxi.findViewById(R.id.map_view);
        // Scans every text drawn in the map for the distance or time-left label.
        AppHarness.waitFor("distance left", () -> {
            for (String s : AppHarness.texts(map)) {
                if (s.startsWith("距离") || s.startsWith("预计")) {
                    return true;
                }
            }
            return false;
        });

        push(id, 20);
        AppHarness.waitFor("at the pickup", () -> "到达预约地".equals(title(taxi)));
        push(id, 25);
        AppHarness.waitFor("on trip", () -> "前往目的地".equals(title(taxi)));
        waitForText(taxi, "请全程系好安全带");
        // Once the trip is under way, cancelling is hidden.
        assertEquals(View.GONE, taxi.findViewById(R.id.cancel_order).getVisibility());

        // Status 35 replaces the taxi screen with the rating screen, which carries the order id
        // and the driver's name.
        push(id, 35);
        EvaActivity eva = host.follow(EvaActivity.class);
        assertTrue(taxi.isFinishing());
        assertEquals(id, eva.getIntent().getLongExtra("orderId", -1));
        assertEquals("刘师傅", eva.getIntent().getStringExtra("driverName"));
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        long id = earlierOrder();
        TaxiActivity taxi = resumed();
        waitForText(taxi, "正在为您呼叫附近的出租车…");

        taxi.findViewById(R.id.cancel_con).performClick();
        CancelActivity cancel = host.follow(CancelActivity.class);
        assertEquals("taxi", cancel.getIntent().getStringExtra("orderType"));
        AppHarness.cancelWithReason(cancel, "叫错车了");

        // returnResult gives back the original start record; 1014 is the cancel request code.
        assertEquals(1014, returnResult(cancel, taxi).requestCode);
        assertTrue(taxi.isFinishing());
        // The server stores the passenger's cancel as status 45.
        assertEquals(45, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void resumeAnUnfinishedOrder() throws Exception {
        long id = earlierOrder();
        // The order is already at status 15 before the screen opens, so resuming shows the running
        // panel directly.
        host.server.taxi().advance(id, 15);
        TaxiActivity taxi = resumed();

        AppHarness.waitFor("running panel", () -> "前往预约地".equals(title(taxi)));
        waitForText(taxi, "司机即将到达，请您路边等候");
        assertTrue(AppHarness.texts(taxi.getWindow().getDecorView()).contains("春熙路"));

        // Cancelled on the server: the next query tells so, and confirming goes back to the places.
        host.server.taxi().advance(id, 45);
        AppHarness.confirmCancelledOnTheServer(taxi, "出租车");
    }

    @Test
    public void farPickupAsksFirstAndNoGoesBack() {
        TaxiActivity taxi = open();
        placeShown(taxi);
        pick(taxi, R.id.start_place, "天府广场");
        assertEquals("天府广场", text(taxi, R.id.start_place));
        pick(taxi, R.id.end_place, "春熙路");

        taxi.findViewById(R.id.order_ensure).performClick();
        // Declining the far pickup must not create an order.
        AppHarness.answerDialog(AppHarness.dialogShowing("上车点距离当前位置较远，是否继续下单？"), "否");

        // The destination is cleared, and the place panel is still shown.
        assertEquals("", text(taxi, R.id.end_place));
        assertTrue(taxi.findViewById(R.id.start_place).isShown());
        assertTrue(taxiOrders().isEmpty());
    }
}
