/*
 * Drives the private-car screen against host.server and the harness map data: booking now through
 * the more sheet, switching car models before their estimate arrives, booking for later for a
 * contact with a coupon from a far pickup, following an order to payment and rating, failed
 * third-party payments, cancellation by passenger or server, a zero range setting, and usual
 * places in another city. Each test starts a new AppHarness with permissions and sign-in. open()
 * sets the location and routes to the screen. resumed() first moves a server-placed order to the
 * wanted status, then opens the screen and accepts the offer to continue it. Created orders are
 * read back from host.server.store and checked field by field against what the screen showed.
 */
package com.quanora.zhuanche;

import static com.melnolix.trip.client.pack.AppHarness.markerAt;
import static com.melnolix.trip.client.pack.AppHarness.orderPoint;
import static com.melnolix.trip.client.pack.AppHarness.payDialog;
import static com.melnolix.trip.client.pack.AppHarness.returnResult;
import static com.melnolix.trip.client.pack.AppHarness.row;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static com.melnolix.trip.client.pack.AppHarness.title;
import static com.melnolix.trip.client.pack.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.PoiItem;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.activity.CityActivity;
import com.evterel.component.widget.TimePickerDialog;
import com.evterel.personal.activity.SelectCouponActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.wxapi.WXPayEntryActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.Req;

/**
 * Private car: book now or for later, for someone else, with a coupon; follow, pay,
 * cancel, resume; usual places; safety centre. Against the server stand-in, with the device at the
 * harness position (Chengdu) and the AMap stand-in's places and routes.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhuancheTest {

    /** The map centre's address at the device position (the nearest stand-in place). */
    private static final String PICKUP = "天府大道北段966号天府国际金融中心";

    private AppHarness host;

    @Before
    public void setUp() {
        host = new AppHarness();
        host.grantStartPermissions();
        host.signedIn();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Location first, so the map centre resolves to PICKUP before the screen asks for it.
     */
    private ZhuancheActivity open() {
        host.located();
        ARouter.getInstance().build("/zhuanche/ZhuancheActivity").navigation();
        return started();
    }

    private ZhuancheActivity started() {
        return host.followKept(ZhuancheActivity.class);
    }

    /** Picks, in the usual-place screen, the place the keyword finds first. */
    private void pick(ZhuancheActivity zc, int field, String keyword) {
        zc.findViewById(field).performClick();
        UsualPositionActivity place = host.follow(UsualPositionActivity.class);
        AppHarness.searchPlace(place, keyword);
        assertTrue(place.isFinishing());
        returnResult(place, zc);
    }

    /**
     * The panel counts as ready once the pickup address has resolved and the business tabs have
     * loaded.
     */
    private static void placeShown(ZhuancheActivity zc) {
        AppHarness.waitFor("pickup", () -> PICKUP.equals(text(zc, R.id.start_place)));
        AppHarness.waitFor("business lines", () -> AppHarness.findText(zc.findViewById(R.id.tabs), "快车") != null);
    }

    /** The price of the picked car model, once shown. */
    private static double price(ZhuancheActivity zc) {
        AppHarness.waitFor("price", () -> !text(zc, R.id.total_money).isEmpty());
        return Double.parseDouble(text(zc, R.id.total_money));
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
        // Waits for exactly one created order. If a second one appeared, the wait would time out.
        AppHarness.waitFor("the order", () -> specialOrders().size() == 1);
        return specialOrders().get(0);
    }

    /** The driver moves the order on; the backend pushes the change (MqttManager rebroadcasts it). */
    private void push(long orderId, int status) throws Exception {
        host.server.zhuanche().advance(orderId, status);
        host.statusPush(orderId, status, "special");
    }

    /** An unfinished order on the server; the screen opens and the offer to continue is accepted. */
    private ZhuancheActivity resumed(long id, int status) throws Exception {
        // Status 1 is the state placeOrder leaves, so only later statuses need advancing.
        if (status > 1) {
            host.server.zhuanche().advance(id, status);
        }
        ZhuancheActivity zc = open();
        AppHarness.continueUnfinishedOrder();
        return zc;
    }

    private long earlierOrder() {
        // The 51.2 fare reappears later as the amount in the pay dialog.
        return host.server.zhuanche().placeOrder(PICKUP, 30.5728, 104.0668, "春熙路", 30.6546, 104.0777, 51.2);
    }

    @Test
    public void bookNowFromTheHomeTileWithTheMoreSheet() {
        AppHarness.tapTile(host.startToHome(), "special");
        ZhuancheActivity zc = started();
        placeShown(zc);
        assertEquals("城内打车", title(zc));
        MapView map = zc.findViewById(R.id.map_view);
        AppHarness.waitFor("cars near", () -> markerAt(map, 30.5745, 104.0690) && markerAt(map, 30.5712, 104.0650)
                && markerAt(map, 30.5780, 104.0705));

        // The safety centre, with no order yet.
        zc.findViewById(R.id.sec_center).performClick();
        // The safety centre is a MainDialog. Its static fields carry the passenger 10086 and order
        // 0, because no order exists yet.
        assertTrue(AppHarness.latestDialog() instanceof MainDialog && AppHarness.latestDialog().isShowing());
        assertEquals(10086, MainDialog.passengerId);
        assertEquals(0, MainDialog.orderId);
        AppHarness.latestDialog().dismiss();

        // The business "商务" from the more sheet (no booking for later there).
        zc.findViewById(R.id.rl_more).performClick();
        AppHarness.idle();
        // The sheet's row for this business is clicked; the time field must then be hidden.
        row(AppHarness.latestDialog().getWindow().getDecorView(), "商务").performClick();
        pick(zc, R.id.end_place, "春熙路");
        double price = price(zc);
        assertEquals("商务型", text(zc, R.id.car_type));
        assertEquals(View.GONE, zc.findViewById(R.id.order_time).getVisibility());
        // The last budget request shows what the estimate was based on: business 2, company 12
        // from the start-up answer, model 21, and route distance and time above 10000 and 1200.
        Req budget = host.lastRequest("/api/v1/taxi_online/order/budget");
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
        // The stored budget fee is the estimate that was on screen.
        assertEquals(price, order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble(), 1e-9);
        assertEquals(10086, order.get("passengerId").getAsLong());
        assertEquals("测试乘客", order.get("passengerName").getAsString());
        assertEquals("13800138000", order.get("passengerPhone").getAsString());
        assertEquals(0, order.get("couponId").getAsLong());
        assertFalse(order.get("book").getAsBoolean());
        // An immediate booking stores its bookTime in seconds, within 60 of now.
        assertEquals(System.currentTimeMillis() / 1000, order.get("bookTime").getAsLong(), 60);
        assertEquals(PICKUP, orderPoint(order, 0).get("address").getAsString());
        assertEquals(30.5728, orderPoint(order, 0).get("latitude").getAsDouble(), 1e-6);
        assertEquals("春熙路", orderPoint(order, 1).get("address").getAsString());
        assertEquals(30.6546, orderPoint(order, 1).get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void anotherCarModelIsOrderedAtItsOwnEstimate() {
        ZhuancheActivity zc = open();
        placeShown(zc);
        pick(zc, R.id.end_place, "春熙路");
        String economy = String.valueOf(price(zc));

        // Ordered before the next model's estimate has come: nothing goes out at the old one.
        ((ViewPager) zc.findViewById(R.id.vpCar)).setCurrentItem(1);
        zc.findViewById(R.id.order_ensure).performClick();
        AppHarness.waitFor("舒适型's estimate", () -> !economy.equals(text(zc, R.id.total_money)));
        double comfort = price(zc);
        zc.findViewById(R.id.order_ensure).performClick();
        JsonObject order = createdOrder();
        assertEquals(12, order.get("modelId").getAsLong());
        assertEquals(comfort, order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble(), 1e-9);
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
    public void bookForLaterForSomeoneElseWithACouponFromAFarPickup() throws Exception {
        ZhuancheActivity zc = open();
        placeShown(zc);
        // A pickup far from the device's position, which later makes ordering ask for
        // confirmation.
        pick(zc, R.id.start_place, "世纪城国际会展中心");
        pick(zc, R.id.end_place, "春熙路");
        double price = price(zc);
        assertEquals("经济型", text(zc, R.id.car_type));

        // Tomorrow, at the hour and minute offered.
        zc.findViewById(R.id.order_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) AppHarness.latestDialog();
        List<NumberPicker> wheels = AppHarness.viewsOf(picker.getWindow().getDecorView(), NumberPicker.class);
        // The first wheel set to 1 gives "明天". The hour and minute are read back as offered.
        wheels.get(0).setValue(1);
        String hour = String.format("%02d", wheels.get(1).getValue());
        // The minute wheel counts in tens, so a wheel value of 3 shows as "30".
        String min = String.format("%02d", wheels.get(2).getValue() * 10);
        AppHarness.answerDialog(picker, "确定");
        assertEquals("明天 " + hour + ":" + min, text(zc, R.id.order_time));

        // Someone else from the phone book, once READ_CONTACTS is granted.
        zc.findViewById(R.id.change_passenger).performClick();
        // Granting READ_CONTACTS lets the screen start the contact picker.
        host.answerPermissions(zc, true);
        ShadowActivity.IntentForResult contacts = shadowOf(zc).getNextStartedActivityForResult();
        // 1013 is the contact pick's request code.
        assertEquals(1013, contacts.requestCode);
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        // Registered under the contacts authority before the result arrives, so the screen's
        // lookup of the picked number reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(zc).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The name comes from the row. The number "139 0000 1234" is stored without spaces, as
        // checked below.
        assertEquals("李四", text(zc, R.id.change_passenger));

        // The 8.5折 coupon: the total shown is 85 % of the estimate.
        zc.findViewById(R.id.coupon_txt).performClick();
        SelectCouponActivity coupons = host.follow(SelectCouponActivity.class);
        // The coupon screen receives the current estimate as "money".
        assertEquals(price, coupons.getIntent().getDoubleExtra("money", 0), 1e-9);
        row(coupons.getWindow().getDecorView(), "最多抵扣10.0元").performClick();
        returnResult(coupons, zc);
        assertEquals("8.5折城内打车券", text(zc, R.id.coupon_txt));
        // DecimalFormat("#.0") keeps one decimal. For example, an estimate of 51.2 gives 51.2 ×
        // 0.85 = 43.52, shown as "43.5".
        assertEquals(new java.text.DecimalFormat("#.0").format(price * 0.85), text(zc, R.id.total_money));

        // The pickup is far from the device: confirmed first.
        zc.findViewById(R.id.order_ensure).performClick();
        // Answering yes confirms the far pickup, and the order goes out.
        AppHarness.answerDialog(AppHarness.latestDialog(), "是");
        JsonObject order = createdOrder();
        assertTrue(order.get("book").getAsBoolean());
        // TimePickerDialog.getTime returns milliseconds; the order stores seconds.
        assertEquals(TimePickerDialog.getTime("明天", hour, min) / 1000, order.get("bookTime").getAsLong());
        assertEquals("李四", order.get("passengerName").getAsString());
        assertEquals("13900001234", order.get("passengerPhone").getAsString());
        // 703 is the id of the coupon row chosen above.
        assertEquals(703, order.get("couponId").getAsLong());
        assertEquals(11, order.get("modelId").getAsLong());
        assertEquals(price, order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble(), 1e-9);
        assertEquals("世纪城国际会展中心", orderPoint(order, 0).get("address").getAsString());
        waitForText(zc, "正在为您呼叫附近的车辆…");

        // Arrived: the fare is the total shown, and the coupon, used, is offered no more.
        host.server.zhuanche().advance(order.get("orderId").getAsLong(), 30);
        // The 0.05 tolerance covers rounding the shown total to one decimal.
        assertEquals(price * 0.85, order.getAsJsonObject("orderFee").get("totalFee").getAsDouble(), 0.05);
        Intent pick = new Intent(host.app, SelectCouponActivity.class).putExtra("serviceType", "special");
        View again = Robolectric.buildActivity(SelectCouponActivity.class, pick).setup().get().getWindow().getDecorView();
        // row asserts that the other coupon is still offered, while the used coupon's row must be
        // gone.
        row(again, "满50.0可用,最多抵扣12.0元");
        assertNull(AppHarness.findText(again, "最多抵扣10.0元"));
    }

    @Test
    public void resumeFollowToTheEndPayAndRate() throws Exception {
        long id = earlierOrder();
        ZhuancheActivity zc = resumed(id, 1);
        AppHarness.waitFor("waiting panel", () -> "等待接单".equals(title(zc)));

        // Status 5, then 10: the title reads as taken only after 10.
        push(id, 5);
        push(id, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(zc)));
        // The driver's name is read from the server order, not fixed in the test.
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
        Dialog pay = payDialog();
        // The dialog shows the 51.2 fare set in earlierOrder.
        assertEquals("¥51.2", ((TextView) pay.findViewById(R.id.money)).getText().toString());
        pay.findViewById(R.id.alipay_pay_tv).performClick();
        AppHarness.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.server.store.order(id).get("paid").getAsBoolean());
        // A failed Alipay attempt leaves the balance at 200.0 and the dialog open for another
        // method.
        assertEquals(200.0, host.balance(), 1e-9);
        assertTrue(pay.isShowing());

        AppHarness.payByBalance(pay);
        AppHarness.waitFor("paid", () -> !pay.isShowing());
        assertTrue(host.server.store.order(id).get("paid").getAsBoolean());
        // 200.0 − 51.2 = 148.8 after paying by balance.
        assertEquals(148.8, host.balance(), 1e-9);
        AppHarness.waitFor("paid title", () -> "已支付".equals(title(zc)));

        push(id, 35);
        EvaActivity eva = host.follow(EvaActivity.class);
        assertTrue(zc.isFinishing());
        assertEquals(id, eva.getIntent().getLongExtra("orderId", -1));
        assertEquals(driver, eva.getIntent().getStringExtra("driverName"));
    }

    @Test
    public void fareByWechatAnsweredUnpaidLeavesThePayDialogUsable() throws Exception {
        long id = earlierOrder();
        // Resumed at status 30, so the pay dialog is the first thing shown.
        resumed(id, 30);
        Dialog pay = payDialog();
        pay.findViewById(R.id.wechat_pay_tv).performClick();
        // The WeChat result screen is started; its answer leaves the order unpaid.
        host.follow(WXPayEntryActivity.class);
        AppHarness.waitFor("WeChat's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(host.server.store.order(id).get("paid").getAsBoolean());
        assertTrue(pay.isShowing());

        AppHarness.payByBalance(pay);
        AppHarness.waitFor("paid", () -> !pay.isShowing());
        assertTrue(host.server.store.order(id).get("paid").getAsBoolean());
    }

    @Test
    public void cancelWhileWaiting() throws Exception {
        long id = earlierOrder();
        ZhuancheActivity zc = resumed(id, 1);
        waitForText(zc, "正在为您呼叫附近的车辆…");

        zc.findViewById(R.id.cancel_con).performClick();
        CancelActivity cancel = host.follow(CancelActivity.class);
        assertEquals("special", cancel.getIntent().getStringExtra("orderType"));
        AppHarness.cancelWithReason(cancel, "叫错车了");
        returnResult(cancel, zc);
        assertTrue(zc.isFinishing());
        // The passenger's cancel is stored as status 45.
        assertEquals(45, host.server.store.order(id).get("status").getAsInt());
    }

    @Test
    public void cancelledOnTheServerWhileTheCarComes() throws Exception {
        long id = earlierOrder();
        // The screen opens on an order that is already heading to the pickup.
        ZhuancheActivity zc = resumed(id, 15);
        AppHarness.waitFor("on the way", () -> "前往预约地".equals(title(zc)));

        host.server.zhuanche().advance(id, 45);
        AppHarness.confirmCancelledOnTheServer(zc, "城内打车");
    }

    @Test
    public void aZeroRangeAsksForTheConfigOnly() throws Exception {
        // A range of 0 set on host.server before the screen opens.
        host.server.taxi().range(0);
        ZhuancheActivity zc = open();
        placeShown(zc);
        String config = "/api/v1/taxi_online/config/app/get";
        // Counted once the panel is shown; about ten idle rounds of 50 ms later, the count must
        // not have grown, so a zero range starts no repeated config requests.
        int asked = host.requests(config).size();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppHarness.idle();
        }
        assertEquals(asked, host.requests(config).size());
    }

    @Test
    public void usualPlaceInAnotherCity() {
        ZhuancheActivity zc = open();
        placeShown(zc);
        zc.findViewById(R.id.end_place).performClick();
        UsualPositionActivity place = host.follow(UsualPositionActivity.class);
        // The hint shows the picker was opened for the destination.
        assertEquals("请选择终点", ((EditText) place.findViewById(R.id.edit_search)).getHint().toString());
        // Nearby places first.
        row(place.findViewById(R.id.recyclerView), "成都环球中心");

        place.findViewById(R.id.city_name).performClick();
        CityActivity cities = host.follow(CityActivity.class);
        ((EditText) cities.findViewById(R.id.city_search)).setText("北京");
        ListView list = cities.findViewById(R.id.city_list);
        // Typing the filter puts the matching city first in the list.
        assertEquals("北京市", list.getItemAtPosition(0));
        // Clicks the first row; the city screen finishes with that city as its result.
        list.performItemClick(null, 0, 0);
        assertTrue(cities.isFinishing());
        returnResult(cities, place);
        assertEquals("北京市", text(place, R.id.city_name));

        ((EditText) place.findViewById(R.id.edit_search)).setText("南站");
        row(place.findViewById(R.id.recyclerView), "北京南站").performClick();
        // The picked place goes back as a PoiItem under "poiItem", with the latitude of the place
        // found in the new city.
        PoiItem picked = shadowOf(place).getResultIntent().getParcelableExtra("poiItem");
        assertEquals(39.8652, picked.getLatLonPoint().getLatitude(), 1e-6);
        returnResult(place, zc);
        assertEquals("北京南站", text(zc, R.id.end_place));
    }
}
