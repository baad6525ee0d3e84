/*
 * Drives the chartered-car and rental flows under Robolectric, starting each from the home
 * screen's tiles and checking both the screens and what the harness's server recorded. Every test
 * gets a new AppHarness in setUp, with its start permissions granted and signed in, and closes it
 * in tearDown. The helpers chain screens: fromTile reaches a service's form, pick goes through the
 * place picker and hands its result back, and rentalApplication walks from the rental form to one
 * application's detail. Server state is seeded or moved on directly with placeApply, handle and
 * advance, and the tests then poll with waitFor until the screens catch up rather than asserting
 * at once.
 */
package com.garvoza.baoche;

import static com.melnolix.trip.client.pack.AppHarness.returnResult;
import static com.melnolix.trip.client.pack.AppHarness.row;
import static com.melnolix.trip.client.pack.AppHarness.text;
import static com.melnolix.trip.client.pack.AppHarness.title;
import static com.melnolix.trip.client.pack.AppHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.component.Config;
import com.garvoza.baoche.activity.ApplyDetailActivity;
import com.garvoza.baoche.activity.ApplyListActivity;
import com.garvoza.baoche.activity.CreateOrderActivity;
import com.garvoza.baoche.activity.SelectPlaceActivity;
import com.garvoza.baoche.mvp.BaocheActivity;
import com.garvoza.rentcar.mvp.RentalActivity;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Req;

/**
 * Chartered car and car rental, from their home tiles, against the server stand-in with
 * the device in Chengdu. The chartered car goes the whole way (apply, list, cancel; a handled
 * application followed to the end); the rental module, a twin, is covered where it differs: its
 * own form check, the countdown of its application and its order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CharterTest {

    /**
     * The address the start field must show after picking the map centre, and the start address
     * that placeApply seeds.
     */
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
        // Runs after every test whether it passed or failed, since JUnit calls @After methods
        // either way.
        host.close();
    }

    /** Home, then the tile of this service; the app routes to the service's form. */
    private <T extends Activity> T fromTile(String value, Class<T> form) {
        host.located();
        AppHarness.tapTile(host.startToHome(), value);
        // The class passed in is the screen the tile must open, and the caller uses the result as
        // that screen from here on.
        return host.follow(form);
    }

    /** From the rental form's toolbar, the applications listed; the one with this text opened. */
    private com.garvoza.rentcar.activity.ApplyDetailActivity rentalApplication(String rowText) {
        // Fully qualified because the rental module's activities share their simple names with the
        // chartered ones imported above.
        com.garvoza.rentcar.activity.CreateOrderActivity form =
                fromTile("rental", com.garvoza.rentcar.activity.CreateOrderActivity.class);
        AppHarness.clickText(form.findViewById(R.id.cus_toolbar), "用车需求");
        com.garvoza.rentcar.activity.ApplyListActivity list =
                host.follow(com.garvoza.rentcar.activity.ApplyListActivity.class);
        // Callers pick the row by text: the seeded destination, or the handled status when the
        // application already has a car.
        row(list, rowText).performClick();
        return host.follow(com.garvoza.rentcar.activity.ApplyDetailActivity.class);
    }

    /** Picks a place on the map picker (the map centre, or what the text finds) for the form. */
    private void pick(Activity form, int field, String search) {
        form.findViewById(field).performClick();
        SelectPlaceActivity picker = host.follow(SelectPlaceActivity.class);
        EditText place = picker.findViewById(R.id.edit_place);
        View ok = picker.findViewById(R.id.ojbk);
        // The test waits for OK to be enabled before it types anything and reads that as the sign
        // that the map centre's address has resolved.
        AppHarness.waitFor("the centre's address", ok::isEnabled);
        if (search != null) {
            place.setText(search);
            place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // The typed query must be replaced before OK is pressed; in the first test "春熙路"
            // becomes "春熙路北段春熙路", which is what the end field then shows.
            AppHarness.waitFor("the found place", () -> ok.isEnabled() && !search.equals(place.getText().toString()));
        }
        ok.performClick();
        // The picker's result is given to the form explicitly before pick returns, so the field
        // assertions that follow can read the chosen place.
        returnResult(picker, form);
    }

    /** The view of the order screen's panel of this class (both panels carry the same ids). */
    private static View panel(FragmentActivity order, Class<?> fragment) {
        // The fragment is looked up by the tag it was added with, its class name; if no fragment
        // carries that tag this throws a NullPointerException instead of returning null.
        return order.getSupportFragmentManager().findFragmentByTag(fragment.getName()).getView();
    }

    private JsonObject onlyApply() {
        // Exactly one application must exist, so the next line can take the first value without
        // choosing among several.
        assertEquals(1, host.server.charter().applies.size());
        return host.server.charter().applies.values().iterator().next();
    }

    private long placeApply(String family) {
        // The time argument is in seconds: currentTimeMillis()/1000 plus 3600 puts the ride one
        // hour ahead. The returned id is what handle takes.
        return host.server.charter().placeApply(family, PICKUP, 30.5740, 104.0660, "春熙路", 30.6546, 104.0777,
                4, System.currentTimeMillis() / 1000 + 3600);
    }

    private boolean requested(String pathEnd) {
        // Checks every request the server has recorded and stops at the first whose path ends with
        // pathEnd; with no match, or no requests at all, the result is false.
        for (Req r : host.server.requests()) {
            if (r.path.endsWith(pathEnd)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void applyForACharteredCarSeeItListedAndCancelIt() {
        CreateOrderActivity form = fromTile("chartered", CreateOrderActivity.class);
        // The contact is already filled in on arrival; the test never types it.
        assertEquals("测试乘客", text(form, R.id.edit_contract));
        // A null search leaves the map centre chosen, which resolves to PICKUP.
        pick(form, R.id.choice_start, null);
        pick(form, R.id.choice_end, "春熙路");
        assertEquals(PICKUP, text(form, R.id.choice_start));
        assertEquals("春熙路北段春熙路", text(form, R.id.choice_end));
        form.findViewById(R.id.choice_time).performClick();
        AppHarness.idle();
        // Confirming the time dialog as it opens accepts the time it offers.
        AppHarness.answerDialog(AppHarness.latestDialog(), "确定");
        form.findViewById(R.id.add_passenger_iv).performClick();
        form.findViewById(R.id.add_passenger_iv).performClick();
        // An emptied count turns minus off and isn't sent.
        EditText count = form.findViewById(R.id.passenger_number_tv);
        count.setText("");
        assertFalse(form.findViewById(R.id.reduce_passenger_iv).isEnabled());
        // The form is submitted with the count still empty, so the toast and the empty store below
        // show the empty count was refused.
        form.findViewById(R.id.order_now).performClick();
        AppHarness.idle();
        assertEquals("请输入用车人数", ShadowToast.getTextOfLatestToast());
        assertTrue(host.server.charter().applies.isEmpty());
        count.setText("3");
        form.findViewById(R.id.order_now).performClick();

        OperationSucActivity done = host.follow(OperationSucActivity.class);
        // Once the application is accepted the form finishes, so Back can't return to it.
        assertTrue(form.isFinishing());
        JsonObject apply = onlyApply();
        assertEquals(PICKUP, apply.get("startAddress").getAsString());
        assertEquals(30.6546, apply.get("endLatitude").getAsDouble(), 1e-6);
        assertEquals(3, apply.get("serverNumber").getAsInt());
        // The phone is sent although this test never enters one.
        assertEquals("13800138000", apply.get("contactPhone").getAsString());

        done.findViewById(com.evterel.common.R.id.direct_jump_btn).performClick();
        ApplyListActivity list = host.follow(ApplyListActivity.class);
        View item = row(list, "春熙路北段春熙路");
        assertEquals("未处理", ((TextView) item.findViewById(R.id.order_type_tv)).getText().toString());
        assertEquals("用车人数:3人", ((TextView) item.findViewById(R.id.order_business_type_tv)).getText().toString());

        item.performClick();
        ApplyDetailActivity detail = host.follow(ApplyDetailActivity.class);
        // The countdown must read as minutes and seconds, digits followed by 分 and digits followed
        // by 秒.
        AppHarness.waitFor("the countdown", () -> text(detail, R.id.count_time).matches("\\d+分\\d+秒"));
        assertEquals("未处理", text(detail, R.id.status));
        detail.findViewById(R.id.cancel_apply).performClick();
        AppHarness.idle();
        AppHarness.latestDialog().findViewById(R.id.btn_confirm).performClick();

        OperationSucActivity cancelled = host.follow(OperationSucActivity.class);
        // The success screen reached by cancelling is started with type 3, and the stored
        // application's statue field is 3 as well.
        assertEquals(3, cancelled.getIntent().getIntExtra("type", 0));
        assertEquals(3, apply.get("statue").getAsInt());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aHandledApplicationOpensItsOrderFollowedToTheEnd() throws Exception {
        long applyId = placeApply("chartered");
        CreateOrderActivity form = fromTile("chartered", CreateOrderActivity.class);
        AppHarness.clickText(form.findViewById(R.id.cus_toolbar), "用车需求");
        ApplyListActivity list = host.follow(ApplyListActivity.class);
        row(list, "春熙路").performClick();
        ApplyDetailActivity detail = host.follow(ApplyDetailActivity.class);
        // The status must be pending first, so the handled status seen later can only come from
        // the broadcast after handle.
        AppHarness.waitFor("pending", () -> "未处理".equals(text(detail, R.id.status)));

        // The operator hands it a car; the change broadcast refreshes the screen.
        long orderId = host.server.charter().handle(applyId, "川A·B0901")[0];
        host.app.sendBroadcast(new Intent("com.evterel.component.CHARTERED_CHANGE").putExtra("applyId", applyId));
        AppHarness.waitFor("handled", () -> "已处理".equals(text(detail, R.id.status)));
        // The plate only appears in the detail's list once the application is handled; tapping it
        // opens the order screen.
        AppHarness.clickText(detail.findViewById(R.id.recycler_view), "川A·B0901");

        BaocheActivity order = host.follow(BaocheActivity.class);
        AppHarness.waitFor("waiting panel", () -> "等待派车".equals(title(order)));
        waitForText(order, "稍后客服将与您确定详细信息，请保持电话畅通");
        AppHarness.waitFor("the countdown", () -> text(order, R.id.count_time).matches("\\d+分\\d+秒"));

        // Each advance call moves the server's order on, and the test waits for the title that
        // goes with the new state.
        host.server.charter().advance(orderId, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(order)));
        waitForText(order, "周师傅");
        waitForText(order, "4.9");
        List<String> panel = AppHarness.texts(order.findViewById(R.id.bottom_control_fragment));
        // The panel's texts are joined into the failure message so a missing entry shows what was
        // there instead.
        assertTrue(panel.toString(), panel.contains("川A·B0901") && panel.contains("黑色GL8")
                && panel.contains("行程尚未开始") && panel.contains("定制包车"));
        // The car, on its way to the pickup, with the distance and time left over it.
        MapView map = order.findViewById(R.id.map_view);
        // A marker whose snippet starts with "距离" is taken as the car drawn with the distance and
        // time left over it.
        AppHarness.waitFor("the car and its route", () -> {
            for (Marker m : map.getMap().getMapScreenMarkers()) {
                if (m.getSnippet() != null && m.getSnippet().startsWith("距离")) {
                    return true;
                }
            }
            return false;
        });

        host.server.charter().advance(orderId, 25);
        AppHarness.waitFor("on the trip", () -> "前往目的地".equals(title(order)));
        waitForText(order, "请全程系好安全带");
        View running = panel(order, com.garvoza.baoche.mvp.RunningFragment.class);
        // During the trip the running panel hides cancelling and shows the police call.
        assertEquals(View.GONE, running.findViewById(R.id.cancel_order).getVisibility());
        assertEquals(View.VISIBLE, running.findViewById(R.id.call_police).getVisibility());

        host.server.charter().advance(orderId, 35);
        EvaActivity eva = host.follow(EvaActivity.class);
        assertTrue(order.isFinishing());
        // The evaluation screen gets the order id and the driver's name through its intent.
        assertEquals(orderId, eva.getIntent().getLongExtra("orderId", -1));
        assertEquals("周师傅", eva.getIntent().getStringExtra("driverName"));
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgain() {
        // Eleven applications, one more than the first page of ten, so the second page holds
        // exactly one.
        for (int i = 0; i < 11; i++) {
            placeApply("chartered");
        }
        CreateOrderActivity form = fromTile("chartered", CreateOrderActivity.class);
        AppHarness.clickText(form.findViewById(R.id.cus_toolbar), "用车需求");
        ApplyListActivity list = host.follow(ApplyListActivity.class);
        RecyclerView rows = AppHarness.viewsOf(list.findViewById(R.id.recyclerView), RecyclerView.class).get(0);
        AppHarness.waitFor("first page", () -> rows.getAdapter().getItemCount() == 10);

        // The network drops while the second page loads, then comes back.
        Config.HOST = "http://127.0.0.1:1";
        rows.scrollBy(0, 10000);
        AppHarness.waitFor("the failure", () -> list.getString(R.string.core_network_err).equals(ShadowToast.getTextOfLatestToast()));
        Config.HOST = host.server.baseUrl();
        // Scrolling back a little and down again makes the list ask for the next page a second
        // time once the host is restored.
        rows.scrollBy(0, -100);
        rows.scrollBy(0, 10000);

        AppHarness.waitFor("second page", () -> rows.getAdapter().getItemCount() == 11);
        // The retry asks for page 2 rather than starting over from page 1.
        assertEquals("2", host.lastRequest("/api/v1/chartered/chartered_apply/passenger/list").params.get("page"));
    }

    @Test
    public void aRecreatedOrderScreenIgnoresShareUntilItHasItsOrder() throws Exception {
        // The order is handled and advanced before the screen exists, and the intent carries only
        // its id as JSON, so the screen must fetch the rest itself.
        long orderId = host.server.charter().handle(placeApply("chartered"), "川A·B0901")[0];
        host.server.charter().advance(orderId, 10);
        ActivityController<BaocheActivity> screen = host.keep(Robolectric.buildActivity(BaocheActivity.class,
                new Intent(host.app, BaocheActivity.class).putExtra("baocheOrder", "{\"id\":" + orderId + "}")).setup());
        AppHarness.waitFor("taken", () -> "已接单".equals(title(screen.get())));

        // The device turns while the network fails: the panel comes back without its order.
        host.server.failNext("/passenger/order/" + orderId, 500, "网络繁忙");
        screen.recreate();
        AppHarness.waitFor("the failed poll", () -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Share is pressed on the recreated panel, which has no order after the failed poll.
        panel(screen.get(), com.garvoza.baoche.mvp.RunningFragment.class).findViewById(R.id.share_travel).performClick();
        AppHarness.idle();

        // No dialog means the share press was ignored rather than acted on without an order.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void applyingWithoutAStartIsRefused() {
        com.garvoza.rentcar.activity.CreateOrderActivity form =
                fromTile("rental", com.garvoza.rentcar.activity.CreateOrderActivity.class);
        // Submitted with nothing filled in, so the missing start is what gets refused.
        form.findViewById(R.id.order_now).performClick();
        AppHarness.idle();

        assertEquals("请选择上车点", ShadowToast.getTextOfLatestToast());
        // The refusal happens in the app: no save request reaches the server and nothing is
        // stored.
        assertFalse(requested("/rental_apply/passenger/save"));
        assertTrue(host.server.charter().applies.isEmpty());
    }

    @Test
    public void anExpiredRentalApplicationCancelsItself() {
        // A two-second expiry lets the detail's countdown run out within the test.
        host.server.charter().expirySeconds = 2;
        placeApply("rental");
        // Nothing is tapped after the detail opens; the cancellation checked below follows from
        // the expiry alone.
        com.garvoza.rentcar.activity.ApplyDetailActivity detail = rentalApplication("春熙路");

        OperationSucActivity cancelled = host.follow(OperationSucActivity.class);
        assertEquals(3, cancelled.getIntent().getIntExtra("type", 0));
        assertEquals(3, onlyApply().get("statue").getAsInt());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRentalOrderWaitsForDispatchThenIsCancelled() throws Exception {
        long orderId = host.server.charter().handle(placeApply("rental"), "川A·R0903")[0];
        // The application was handled before the list opened, so its row shows the handled status.
        com.garvoza.rentcar.activity.ApplyDetailActivity detail = rentalApplication("已处理");
        // The plate is clicked only after it has been found in the list.
        AppHarness.waitFor("the plate", () -> AppHarness.findText(detail.findViewById(R.id.recycler_view), "川A·R0903") != null);
        AppHarness.clickText(detail.findViewById(R.id.recycler_view), "川A·R0903");

        RentalActivity order = host.follow(RentalActivity.class);
        AppHarness.waitFor("waiting panel", () -> "等待派车".equals(title(order)));
        AppHarness.waitFor("the countdown", () -> text(order, R.id.count_time).matches("\\d+分\\d+秒"));

        // After advance with 5 the rental title must move from waiting to dispatched.
        host.server.charter().advance(orderId, 5);
        AppHarness.waitFor("dispatched", () -> "已派车".equals(title(order)));
        waitForText(order, "行程未开始");
        waitForText(order, "郑师傅");

        panel(order, com.garvoza.rentcar.mvp.RunningFragment.class).findViewById(R.id.cancel_order).performClick();
        CancelActivity cancel = host.follow(CancelActivity.class);
        // The cancel screen is told which kind of order it cancels.
        assertEquals("rental", cancel.getIntent().getStringExtra("orderType"));
        AppHarness.cancelWithReason(cancel, "叫错车了");

        // The cancel screen's result is handed back to the order screen, with request code 1014,
        // which then finishes.
        assertEquals(1014, returnResult(cancel, order).requestCode);
        assertTrue(order.isFinishing());
        // The stored order's status after cancelling must be 45.
        assertEquals(45, host.server.store.order(orderId).get("status").getAsInt());
    }
}
