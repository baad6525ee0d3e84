package com.quanora.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.IndexActivity;
import com.quanora.taxi.mvp.TaxiActivity;

import java.util.ArrayList;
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
 * Taxi (issue 7): hail, follow, cancel, resume, far pickup; against the server stand-in, with the
 * device at the harness position (Chengdu) and the AMap stand-in's places and routes.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    /** The map centre's address at the device position (the nearest stand-in place). */
    private static final String PICKUP = "天府大道北段966号天府国际金融中心";

    private AppHarness host;
    private ActivityController<TaxiActivity> controller;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.grantStartPermissions();
        host.signedIn();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.close();
    }

    /** The fix the start screen leaves (XApp's location service). */
    private void located() {
        XApp.getInstance().startLocService();
        AppHarness.waitFor("a fix", () -> EmUtil.getLastLoc().latitude != 0);
    }

    /** Opens the taxi screen by its route, as the home tile does. */
    private TaxiActivity open() {
        located();
        ARouter.getInstance().build("/taxi/TaxiActivity").navigation();
        return started();
    }

    private TaxiActivity started() {
        Intent[] next = new Intent[1];
        AppHarness.waitFor("the taxi screen", () -> {
            Intent i;
            while ((i = shadowOf(host.app).getNextStartedActivity()) != null) {
                if (TaxiActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        controller = Robolectric.buildActivity(TaxiActivity.class, next[0]).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, com.evterel.component.R.id.title);
    }

    private static void waitForText(Activity a, String text) {
        AppHarness.waitFor("\"" + text + "\"", () -> AppHarness.findText(a.getWindow().getDecorView(), text) != null);
    }

    /** Picks the place the keyword finds first; the taxi screen gets the picker's result. */
    private void pick(TaxiActivity taxi, int field, String keyword) {
        taxi.findViewById(field).performClick();
        PlaceActivity place = host.follow(PlaceActivity.class);
        EditText search = place.findViewById(R.id.edit_search);
        assertEquals(field == R.id.start_place ? "请选择起点" : "请选择终点", search.getHint().toString());
        search.setText(keyword);
        View list = place.findViewById(R.id.recyclerView);
        AppHarness.waitFor("place " + keyword, () -> AppHarness.findText(list, keyword) != null);
        View row = AppHarness.findText(list, keyword);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(place.isFinishing());
        ShadowActivity.IntentForResult sent = shadowOf(taxi).getNextStartedActivityForResult();
        shadowOf(taxi).receiveResult(sent.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        AppHarness.idle();
    }

    /** The push the backend sends when the order's status changes (MqttManager rebroadcasts it). */
    private void push(long orderId, int status) throws Exception {
        host.server.taxi().advance(orderId, status);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("status", status);
        data.addProperty("serviceType", "taxi");
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "statusChange");
        msg.add("data", data);
        host.app.sendBroadcast(new Intent(MqttManager.MQTT_MSG).putExtra("msg", msg.toString()));
        AppHarness.idle();
    }

    private List<JsonObject> taxiOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : host.server.store.orders.values()) {
            if ("taxi".equals(o.get("serviceType").getAsString()) && o.has("passengerId")) {
                list.add(o);
            }
        }
        return list;
    }

    private long earlierOrder() {
        return host.server.taxi().placeOrder(PICKUP, 30.5728, 104.0668, "春熙路", 30.6546, 104.0777);
    }

    /** Opened with an unfinished order on the server: the offer to continue it, accepted. */
    private TaxiActivity resumed() {
        TaxiActivity taxi = open();
        AppHarness.waitFor("the offer to continue", () -> AppHarness.latestDialog() != null
                && AppHarness.latestDialog().isShowing());
        AppHarness.clickText(AppHarness.latestDialog().getWindow().getDecorView(), "确定");
        return taxi;
    }

    @Test
    public void hailFromTheHomeTile() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        host.follow(SplashActivity.class);
        HomeActivity home = host.follow(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.business_recycler);
        AppHarness.waitFor("services", () -> AppHarness.findText(grid, "出租车") != null);
        List<?> services = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < services.size(); i++) {
            if ("taxi".equals(((HomeInfo) services.get(i)).getValue())) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        TaxiActivity taxi = started();

        // The map centre (the device) gives the pickup; the free taxis in range are on the map.
        placeShown(taxi);
        assertEquals("出租车", title(taxi));
        assertTrue(!markerAt(taxi.findViewById(R.id.map_view), 30.6560, 104.0700));

        pick(taxi, R.id.end_place, "春熙路");
        taxi.findViewById(R.id.order_ensure).performClick();

        waitForText(taxi, "正在为您呼叫附近的出租车…");
        assertEquals("等待接单", title(taxi));
        List<JsonObject> orders = taxiOrders();
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals(1, order.get("status").getAsInt());
        JsonObject start = order.getAsJsonArray("orderAddressVos").get(0).getAsJsonObject();
        JsonObject end = order.getAsJsonArray("orderAddressVos").get(1).getAsJsonObject();
        assertEquals(PICKUP, start.get("address").getAsString());
        assertEquals(30.5728, start.get("latitude").getAsDouble(), 1e-6);
        assertEquals("春熙路", end.get("address").getAsString());
        assertEquals(30.6546, end.get("latitude").getAsDouble(), 1e-6);
    }

    /** The place panel once the map centre's address and the taxis near it have come. */
    private static void placeShown(TaxiActivity taxi) {
        AppHarness.waitFor("pickup", () -> PICKUP.equals(text(taxi, R.id.start_place)));
        MapView map = taxi.findViewById(R.id.map_view);
        AppHarness.waitFor("nearby taxis", () -> markerAt(map, 30.5752, 104.0695)
                && markerAt(map, 30.5701, 104.0641) && markerAt(map, 30.5795, 104.0660));
    }

    private static boolean markerAt(MapView map, double lat, double lng) {
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (m.getPosition() != null && Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followTheTaxiToTheRatingScreen() throws Exception {
        long id = earlierOrder();
        TaxiActivity taxi = resumed();
        AppHarness.waitFor("waiting panel", () -> "等待接单".equals(title(taxi)));

        push(id, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(taxi)));
        waitForText(taxi, "刘师傅");
        assertTrue(AppHarness.texts(taxi.findViewById(R.id.bottom_control_fragment)).contains("川A·T0801"));

        push(id, 15);
        AppHarness.waitFor("on the way", () -> "前往预约地".equals(title(taxi)));
        // From its second position on, the taxi's marker shows the distance and time left.
        MapView map = taxi.findViewById(R.id.map_view);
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
        assertEquals(View.GONE, taxi.findViewById(R.id.cancel_order).getVisibility());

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
        RecyclerView tags = cancel.findViewById(R.id.eva_recycler);
        AppHarness.waitFor("reasons", () -> AppHarness.findText(tags, "叫错车了") != null);
        AppHarness.clickText(tags, "叫错车了");
        cancel.findViewById(R.id.cancel_apply).performClick();
        AppHarness.waitFor("cancelled", cancel::isFinishing);

        ShadowActivity.IntentForResult sent = shadowOf(taxi).getNextStartedActivityForResult();
        assertEquals(1014, sent.requestCode);
        shadowOf(taxi).receiveResult(sent.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertTrue(taxi.isFinishing());
        assertEquals(45, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void resumeAnUnfinishedOrder() throws Exception {
        long id = earlierOrder();
        host.server.taxi().advance(id, 15);
        TaxiActivity taxi = resumed();

        AppHarness.waitFor("running panel", () -> "前往预约地".equals(title(taxi)));
        waitForText(taxi, "司机即将到达，请您路边等候");
        assertTrue(AppHarness.texts(taxi.getWindow().getDecorView()).contains("春熙路"));
    }

    @Test
    public void farPickupAsksFirstAndNoGoesBack() {
        TaxiActivity taxi = open();
        placeShown(taxi);
        pick(taxi, R.id.start_place, "天府广场");
        assertEquals("天府广场", text(taxi, R.id.start_place));
        pick(taxi, R.id.end_place, "春熙路");

        taxi.findViewById(R.id.order_ensure).performClick();
        AppHarness.waitFor("confirmation", () -> AppHarness.latestDialog() != null && AppHarness.findText(
                AppHarness.latestDialog().getWindow().getDecorView(), "上车点距离当前位置较远，是否继续下单？") != null);
        AppHarness.clickText(AppHarness.latestDialog().getWindow().getDecorView(), "否");

        assertEquals("", text(taxi, R.id.end_place));
        assertTrue(taxi.findViewById(R.id.start_place).isShown());
        assertTrue(taxiOrders().isEmpty());
    }
}
