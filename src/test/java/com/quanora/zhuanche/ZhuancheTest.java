package com.quanora.zhuanche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.activity.CityActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.TimePickerDialog;
import com.evterel.personal.activity.SelectCouponActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.IndexActivity;
import com.quanora.zhuanche.mvp.ZhuancheActivity;
import com.quanora.zhuanche.mvp.usualposition.UsualPositionActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Req;

/**
 * Private car (issue 8): book now or for later, for someone else, with a coupon; follow, pay,
 * cancel, resume; usual places; safety centre. Against the server stand-in, with the device at the
 * harness position (Chengdu) and the AMap stand-in's places and routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhuancheTest {

    /** The map centre's address at the device position (the nearest stand-in place). */
    private static final String PICKUP = "天府大道北段966号天府国际金融中心";

    private AppHarness host;
    private ActivityController<ZhuancheActivity> controller;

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

    private ZhuancheActivity open() {
        XApp.getInstance().startLocService();
        AppHarness.waitFor("a fix", () -> EmUtil.getLastLoc().latitude != 0);
        ARouter.getInstance().build("/zhuanche/ZhuancheActivity").navigation();
        return started();
    }

    private ZhuancheActivity started() {
        Intent[] next = new Intent[1];
        AppHarness.waitFor("the private-car screen", () -> {
            Intent i;
            while ((i = shadowOf(host.app).getNextStartedActivity()) != null) {
                if (ZhuancheActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        controller = Robolectric.buildActivity(ZhuancheActivity.class, next[0]).setup();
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

    /** The list row (RecyclerView child) showing this text. */
    private static View row(View list, String text) {
        AppHarness.waitFor("row " + text, () -> AppHarness.findText(list, text) != null);
        View v = AppHarness.findText(list, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Hands the activity the result the screen it started for a result finished with. */
    private static void returnResult(Activity to, Activity from) {
        ShadowActivity.IntentForResult sent = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(sent.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHarness.idle();
    }

    /** Picks, in the usual-place screen, the place the keyword finds first. */
    private void pick(ZhuancheActivity zc, int field, String keyword) {
        zc.findViewById(field).performClick();
        UsualPositionActivity place = host.follow(UsualPositionActivity.class);
        ((EditText) place.findViewById(R.id.edit_search)).setText(keyword);
        row(place.findViewById(R.id.recyclerView), keyword).performClick();
        assertTrue(place.isFinishing());
        returnResult(zc, place);
    }

    private static void placeShown(ZhuancheActivity zc) {
        AppHarness.waitFor("pickup", () -> PICKUP.equals(text(zc, R.id.start_place)));
        AppHarness.waitFor("business lines", () -> AppHarness.findText(zc.findViewById(R.id.tabs), "快车") != null);
    }

    /** The price of the picked car model, once shown. */
    private static double price(ZhuancheActivity zc) {
        AppHarness.waitFor("price", () -> !text(zc, R.id.total_money).isEmpty());
        return Double.parseDouble(text(zc, R.id.total_money));
    }

    private Req lastRequest(String path) {
        Req last = null;
        for (Req req : host.server.requests()) {
            if (req.path.equals(path)) {
                last = req;
            }
        }
        return last;
    }

    private List<JsonObject> specialOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : host.server.store.orders.values()) {
            // Those the app created (the seeded order history has no car model).
            if ("special".equals(o.get("serviceType").getAsString()) && o.has("modelId")) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject createdOrder() {
        AppHarness.waitFor("the order", () -> specialOrders().size() == 1);
        return specialOrders().get(0);
    }

    private static JsonObject point(JsonObject order, int index) {
        return order.getAsJsonArray("orderAddressVos").get(index).getAsJsonObject();
    }

    /** The driver moves the order on; the backend pushes the change (MqttManager rebroadcasts it). */
    private void push(long orderId, int status) throws Exception {
        host.server.zhuanche().advance(orderId, status);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("status", status);
        data.addProperty("serviceType", "special");
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "statusChange");
        msg.add("data", data);
        host.app.sendBroadcast(new Intent(MqttManager.MQTT_MSG).putExtra("msg", msg.toString()));
        AppHarness.idle();
    }

    /** An unfinished order on the server; the screen opens and the offer to continue is accepted. */
    private ZhuancheActivity resumed(long id, int status) throws Exception {
        if (status > 1) {
            host.server.zhuanche().advance(id, status);
        }
        ZhuancheActivity zc = open();
        AppHarness.waitFor("the offer to continue", () -> AppHarness.latestDialog() != null
                && AppHarness.findText(AppHarness.latestDialog().getWindow().getDecorView(), "您还有订单未完成，是否继续行程?") != null);
        AppHarness.clickText(AppHarness.latestDialog().getWindow().getDecorView(), "确定");
        return zc;
    }

    private long earlierOrder() {
        return host.server.zhuanche().placeOrder(PICKUP, 30.5728, 104.0668, "春熙路", 30.6546, 104.0777, 51.2);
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

    private static Dialog payDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.yue_pay_tv) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void bookNowFromTheHomeTileWithTheMoreSheet() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        host.follow(SplashActivity.class);
        HomeActivity home = host.follow(HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.business_recycler);
        AppHarness.waitFor("services", () -> AppHarness.findText(grid, "专车") != null);
        List<?> services = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < services.size(); i++) {
            if ("special".equals(((HomeInfo) services.get(i)).getValue())) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        ZhuancheActivity zc = started();
        placeShown(zc);
        assertEquals("城内打车", title(zc));
        MapView map = zc.findViewById(R.id.map_view);
        AppHarness.waitFor("cars near", () -> markerAt(map, 30.5745, 104.0690) && markerAt(map, 30.5712, 104.0650)
                && markerAt(map, 30.5780, 104.0705));

        // The safety centre, with no order yet.
        zc.findViewById(R.id.sec_center).performClick();
        assertTrue(AppHarness.latestDialog() instanceof MainDialog && AppHarness.latestDialog().isShowing());
        assertEquals(10086, MainDialog.passengerId);
        assertEquals(0, MainDialog.orderId);
        AppHarness.latestDialog().dismiss();

        // The business "商务" from the more sheet (no booking for later there).
        zc.findViewById(R.id.rl_more).performClick();
        AppHarness.idle();
        row(AppHarness.latestDialog().getWindow().getDecorView(), "商务").performClick();
        pick(zc, R.id.end_place, "春熙路");
        double price = price(zc);
        assertEquals("商务型", text(zc, R.id.car_type));
        assertEquals(View.GONE, zc.findViewById(R.id.order_time).getVisibility());
        Req budget = lastRequest("/api/v1/taxi_online/order/budget");
        assertEquals("2", budget.params.get("businessId"));
        assertEquals("12", budget.params.get("companyId"));
        assertEquals("21", budget.params.get("modelId"));
        assertTrue(Double.parseDouble(budget.params.get("distance")) > 10000);
        assertTrue(Long.parseLong(budget.params.get("time")) > 1200);

        zc.findViewById(R.id.order_ensure).performClick();
        waitForText(zc, "正在为您呼叫附近的车辆…");
        assertEquals("等待接单", title(zc));
        JsonObject order = createdOrder();
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(2, order.get("businessId").getAsLong());
        assertEquals(21, order.get("modelId").getAsLong());
        assertEquals(12, order.get("companyId").getAsLong());
        assertEquals(price, order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble(), 1e-9);
        assertEquals(10086, order.get("passengerId").getAsLong());
        assertEquals("测试乘客", order.get("passengerName").getAsString());
        assertEquals("13800138000", order.get("passengerPhone").getAsString());
        assertEquals(0, order.get("couponId").getAsLong());
        assertFalse(order.get("book").getAsBoolean());
        assertEquals(System.currentTimeMillis() / 1000, order.get("bookTime").getAsLong(), 60);
        assertEquals(PICKUP, point(order, 0).get("address").getAsString());
        assertEquals(30.5728, point(order, 0).get("latitude").getAsDouble(), 1e-6);
        assertEquals("春熙路", point(order, 1).get("address").getAsString());
        assertEquals(30.6546, point(order, 1).get("latitude").getAsDouble(), 1e-6);
    }

    /** The phone book the contact picker reads (one entry). */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"李四", "139 0000 1234"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void bookForLaterForSomeoneElseWithACouponFromAFarPickup() {
        ZhuancheActivity zc = open();
        placeShown(zc);
        pick(zc, R.id.start_place, "世纪城国际会展中心");
        pick(zc, R.id.end_place, "春熙路");
        double price = price(zc);
        assertEquals("经济型", text(zc, R.id.car_type));

        // Tomorrow, at the hour and minute offered.
        zc.findViewById(R.id.order_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) AppHarness.latestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(1);
        String hour = String.format("%02d", wheels.get(1).getValue());
        String min = String.format("%02d", wheels.get(2).getValue() * 10);
        AppHarness.clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("明天 " + hour + ":" + min, text(zc, R.id.order_time));

        // Someone else from the phone book, once READ_CONTACTS is granted.
        zc.findViewById(R.id.change_passenger).performClick();
        host.answerPermissions(zc, true);
        ShadowActivity.IntentForResult contacts = shadowOf(zc).getNextStartedActivityForResult();
        assertEquals(1013, contacts.requestCode);
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(zc).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("李四", text(zc, R.id.change_passenger));

        // The 8.5折 coupon: the total shown is 85 % of the estimate.
        zc.findViewById(R.id.coupon_txt).performClick();
        SelectCouponActivity coupons = host.follow(SelectCouponActivity.class);
        assertEquals(price, coupons.getIntent().getDoubleExtra("money", 0), 1e-9);
        row(coupons.getWindow().getDecorView(), "最多抵扣10.0元").performClick();
        returnResult(zc, coupons);
        assertEquals("8.5折城内打车券", text(zc, R.id.coupon_txt));
        assertEquals(new java.text.DecimalFormat("#.0").format(price * 0.85), text(zc, R.id.total_money));

        // The pickup is far from the device: confirmed first.
        zc.findViewById(R.id.order_ensure).performClick();
        AppHarness.clickText(AppHarness.latestDialog().getWindow().getDecorView(), "是");
        JsonObject order = createdOrder();
        assertTrue(order.get("book").getAsBoolean());
        assertEquals(TimePickerDialog.getTime("明天", hour, min) / 1000, order.get("bookTime").getAsLong());
        assertEquals("李四", order.get("passengerName").getAsString());
        assertEquals("13900001234", order.get("passengerPhone").getAsString());
        assertEquals(703, order.get("couponId").getAsLong());
        assertEquals(11, order.get("modelId").getAsLong());
        assertEquals(price, order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble(), 1e-9);
        assertEquals("世纪城国际会展中心", point(order, 0).get("address").getAsString());
        waitForText(zc, "正在为您呼叫附近的车辆…");
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void resumeFollowToTheEndPayAndRate() throws Exception {
        long id = earlierOrder();
        ZhuancheActivity zc = resumed(id, 1);
        AppHarness.waitFor("waiting panel", () -> "等待接单".equals(title(zc)));

        push(id, 5);
        push(id, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(zc)));
        String driver = host.server.store.order(id).get("driverNickName").getAsString();
        waitForText(zc, driver);
        push(id, 15);
        AppHarness.waitFor("on the way", () -> "前往预约地".equals(title(zc)));
        waitForText(zc, "司机即将到达，请您路边等候");
        push(id, 25);
        AppHarness.waitFor("on trip", () -> "前往目的地".equals(title(zc)));
        waitForText(zc, "请全程系好安全带");
        assertEquals(View.VISIBLE, zc.findViewById(R.id.call_police).getVisibility());
        assertEquals(View.GONE, zc.findViewById(R.id.cancel_order).getVisibility());

        // Arrived: the fare is due. Alipay's stand-in leaves it unpaid; the balance pays it.
        push(id, 30);
        AppHarness.waitFor("the fare", () -> payDialog() != null);
        Dialog pay = payDialog();
        assertEquals("¥51.2", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        pay.findViewById(R.id.alipay_pay_tv).performClick();
        AppHarness.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.server.store.order(id).get("paid").getAsBoolean());
        assertEquals(200.0, host.server.store.account.get("balance").getAsDouble(), 1e-9);
        assertTrue(pay.isShowing());

        pay.findViewById(R.id.yue_pay_tv).performClick();
        AppHarness.waitFor("paid", () -> !pay.isShowing());
        assertTrue(host.server.store.order(id).get("paid").getAsBoolean());
        assertEquals(148.8, host.server.store.account.get("balance").getAsDouble(), 1e-9);
        AppHarness.waitFor("paid title", () -> "已支付".equals(title(zc)));

        push(id, 35);
        EvaActivity eva = host.follow(EvaActivity.class);
        assertTrue(zc.isFinishing());
        assertEquals(id, eva.getIntent().getLongExtra("orderId", -1));
        assertEquals(driver, eva.getIntent().getStringExtra("driverName"));
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        long id = earlierOrder();
        ZhuancheActivity zc = resumed(id, 1);
        waitForText(zc, "正在为您呼叫附近的车辆…");

        zc.findViewById(R.id.cancel_con).performClick();
        CancelActivity cancel = host.follow(CancelActivity.class);
        assertEquals("special", cancel.getIntent().getStringExtra("orderType"));
        RecyclerView tags = cancel.findViewById(R.id.eva_recycler);
        AppHarness.waitFor("reasons", () -> AppHarness.findText(tags, "叫错车了") != null);
        AppHarness.clickText(tags, "叫错车了");
        cancel.findViewById(R.id.cancel_apply).performClick();
        AppHarness.waitFor("cancelled", cancel::isFinishing);
        returnResult(zc, cancel);
        assertTrue(zc.isFinishing());
        assertEquals(45, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void usualPlaceInAnotherCity() {
        ZhuancheActivity zc = open();
        placeShown(zc);
        zc.findViewById(R.id.end_place).performClick();
        UsualPositionActivity place = host.follow(UsualPositionActivity.class);
        assertEquals("请选择终点", ((EditText) place.findViewById(R.id.edit_search)).getHint().toString());
        // Nearby places first.
        row(place.findViewById(R.id.recyclerView), "成都环球中心");

        place.findViewById(R.id.city_name).performClick();
        CityActivity cities = host.follow(CityActivity.class);
        ((EditText) cities.findViewById(R.id.city_search)).setText("北京");
        ListView list = cities.findViewById(R.id.city_list);
        assertEquals("北京市", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        returnResult(place, cities);
        assertEquals("北京市", text(place, R.id.city_name));

        ((EditText) place.findViewById(R.id.edit_search)).setText("南站");
        row(place.findViewById(R.id.recyclerView), "北京南站").performClick();
        PoiItem picked = shadowOf(place).getResultIntent().getParcelableExtra("poiItem");
        assertEquals(39.8652, picked.getLatLonPoint().getLatitude(), 1e-6);
        returnResult(zc, place);
        assertEquals("北京南站", text(zc, R.id.end_place));
    }
}
