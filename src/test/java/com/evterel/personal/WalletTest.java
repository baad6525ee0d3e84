/*
 * Walks the wallet area reached from MineCenterActivity: balance, money flow, recharge, coupons,
 * invoices and the order list. Each test runs against the harness server's seeded store and checks
 * both the text on screen and the recorded request parameters. click() idles the main looper after
 * every tap, so the next assertion sees the tap's effects. Tests shape data before opening a
 * screen by changing host.server.store, or the server's private wallet lists through reflection.
 * Two tests use shorter screens, so lists overflow and page on scroll.
 */
package com.evterel.personal;

import static com.melnolix.trip.client.pack.AppHarness.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evterel.common.activity.EvaActivity;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.activity.BalanceRechargeActivity;
import com.evterel.personal.activity.InvoiceActivity;
import com.evterel.personal.activity.InvoiceApplicationActivity;
import com.evterel.personal.activity.InvoiceListActivity;
import com.evterel.personal.activity.InvoiceRecordActivity;
import com.evterel.personal.activity.MineCenterActivity;
import com.evterel.personal.activity.MoneyListActivity;
import com.evterel.personal.activity.MyOrderListActivity;
import com.evterel.personal.activity.MyWalletActivity;
import com.evterel.personal.activity.SelectCouponActivity;
import com.evterel.personal.adapter.InvoiceRecordListAdapter;
import com.evterel.personal.adapter.MyOrdersAdapter;
import com.evterel.personal.entity.InvoiceRecordBean;
import com.evterel.personal.entity.MyOrderBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.wxapi.WXPayEntryActivity;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.mvp.TaxiActivity;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import server.Req;

/**
 * Wallet, recharge, coupons, invoices and my orders, reached from the personal centre. The screen
 * is tall enough for every seeded row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WalletTest {

    /**
     * Built and signed in for each test, and closed after it.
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

    /** The screen the personal centre opens with this row. */
    private <T extends Activity> T fromCentre(int rowId, Class<T> screen) {
        // The centre is built directly rather than reached from the home screen.
        MineCenterActivity centre = Robolectric.buildActivity(MineCenterActivity.class).setup().get();
        click(centre.findViewById(rowId));
        // Returns the screen of the expected class that the row click started.
        return host.follow(screen);
    }

    private MyWalletActivity openWallet() {
        MyWalletActivity wallet = fromCentre(R.id.wallet_tv, MyWalletActivity.class);
        TextView balance = wallet.findViewById(R.id.p_balance);
        // A non-empty balance text means the wallet's account request has been answered.
        AppHarness.waitFor("balance", () -> balance.getText().length() > 0);
        return wallet;
    }

    private static void click(View v) {
        // Tapping and then idling runs the work the click posts, such as starting the next screen
        // or showing a toast.
        v.performClick();
        AppHarness.idle();
    }

    @Test
    public void walletShowsTheBalance() {
        host.server.store.account.addProperty("balance", 86.5);
        MyWalletActivity wallet = openWallet();
        // The balance is shown with two decimals: 86.5 becomes "86.50".
        assertEquals("86.50", ((TextView) wallet.findViewById(R.id.p_balance)).getText().toString());
    }

    @Test
    public void moneyListShowsTheFlowNewestFirst() {
        MyWalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.my_w_money_lisi_ly));
        MoneyListActivity list = host.follow(MoneyListActivity.class);
        View recharge = row(list, "支付宝充值");
        View pay = row(list, "余额支付");
        RecyclerView rows = (RecyclerView) pay.getParent();
        // In the shared RecyclerView the payment row sits above the recharge row, so the list runs
        // newest first.
        assertTrue(rows.indexOfChild(pay) < rows.indexOfChild(recharge));
        // Payments carry a minus sign and recharges a plus sign, each with two decimals.
        assertEquals("-35.50", money(pay));
        assertEquals("+100.00", money(recharge));
    }

    private static String money(View flowRow) {
        return ((TextView) flowRow.findViewById(R.id.item_money_list_money)).getText().toString();
    }

    private BalanceRechargeActivity openRecharge() {
        MyWalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.my_w_sure_pay_btn));
        BalanceRechargeActivity recharge = host.follow(BalanceRechargeActivity.class);
        View root = recharge.getWindow().getDecorView();
        // The "100元" preset appears once the recharge presets have loaded.
        AppHarness.waitFor("presets", () -> AppHarness.findText(root, "100元") != null);
        return recharge;
    }

    @Test
    public void rechargeAnsweredUnpaidShowsTheFailure() {
        BalanceRechargeActivity recharge = openRecharge();
        assertEquals("充值账户:  13800138000", ((TextView) recharge.findViewById(R.id.recharge_account)).getText().toString());

        // The cb_lv2 preset is the one sent as fee "100.0" below; the channel is Alipay without
        // any channel tap.
        click(recharge.findViewById(R.id.cb_lv2));
        click(recharge.findViewById(R.id.recharge_confirm));

        AppHarness.waitFor("failure text", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Req req = host.requests("/api/v1/public/recharge").get(0);
        assertEquals("CHANNEL_APP_ALI", req.params.get("channel"));
        assertEquals("100.0", req.params.get("fee"));
        assertEquals("10086", req.params.get("passengerId"));
        // The balance stays at its seeded 200.0 because the payment was answered unpaid, and no
        // other screen was started.
        assertEquals(200.0, host.server.store.account.get("balance").getAsDouble(), 0);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void wechatCheckedBeforeTheAmountIsSentAndAnsweredUnpaid() {
        BalanceRechargeActivity recharge = openRecharge();
        click(recharge.findViewById(R.id.rb_wechat));
        // Choosing WeChat before any amount shows the zero-amount prompt.
        assertEquals(recharge.getString(R.string.recharge_0_money), ShadowToast.getTextOfLatestToast());
        // The cb_lv3 preset is sent as fee "200.0".
        click(recharge.findViewById(R.id.cb_lv3));
        click(recharge.findViewById(R.id.recharge_confirm));
        // The WeChat path goes through WXPayEntryActivity; following it lets its unpaid answer
        // reach the recharge screen.
        host.follow(WXPayEntryActivity.class);

        AppHarness.waitFor("failure text", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Req req = host.requests("/api/v1/public/recharge").get(0);
        assertEquals("CHANNEL_APP_WECHAT", req.params.get("channel"));
        assertEquals("200.0", req.params.get("fee"));
        assertEquals(200.0, host.server.store.account.get("balance").getAsDouble(), 0);
    }

    @Test
    public void withoutTheRechargePresetsAPresetTapIsUndoneAndATypedAmountIsSent() {
        // Failing the presets request leaves the screen with no preset amounts.
        host.server.failNext("recharge_configure", 500, "服务器繁忙");
        MyWalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.my_w_sure_pay_btn));
        BalanceRechargeActivity recharge = host.follow(BalanceRechargeActivity.class);
        // The wait also needs every dialog closed, so the loading dialog from the failed request
        // is gone before the test taps.
        AppHarness.waitFor("presets answered", () -> !host.requests("/api/v1/public/recharge_configure").isEmpty()
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        CheckBox preset = recharge.findViewById(R.id.cb_lv2);
        // Without loaded presets, tapping a preset box leaves it unchecked.
        click(preset);
        assertFalse(preset.isChecked());
        ((EditText) recharge.findViewById(R.id.rc_et_money)).setText("50");
        click(recharge.findViewById(R.id.recharge_confirm));
        AppHarness.waitFor("recharge", () -> !host.requests("/api/v1/public/recharge").isEmpty());
        // A typed 50 is sent as "50.0".
        assertEquals("50.0", host.requests("/api/v1/public/recharge").get(0).params.get("fee"));
    }

    @Test
    public void couponsViewOnlyFromTheWalletAndPickedByAnOrder() {
        // The intercity coupon expired three hours ago.
        coupons().get(3).addProperty("termOfValidity", System.currentTimeMillis() / 1000 - 3 * 3600);
        MyWalletActivity wallet = openWallet();
        // Opened from the wallet, the coupon list is only for viewing.
        click(wallet.findViewById(R.id.my_w_coupon_ly));
        SelectCouponActivity viewOnly = host.follow(SelectCouponActivity.class);
        click(row(viewOnly, "满20.0可用,最多抵扣5.0元"));
        row(viewOnly, "已过期");
        // Tapping a coupon here does not finish the screen.
        assertFalse(viewOnly.isFinishing());
        // Without a service type the coupon request carries no serviceType parameter.
        assertNull(host.requests("/api/v1/public/sales/coupon/list").get(0).params.get("serviceType"));

        // An order screen's call with type "special" and money 60 makes the screen a picker.
        SelectCouponActivity picking = pickCoupons("special", 60);
        View coupon = row(picking, "满50.0可用,最多抵扣12.0元");
        // The coupon with a 20 threshold and 5 off is not listed for this type.
        assertNull(AppHarness.findText(picking.getWindow().getDecorView(), "满20.0可用,最多抵扣5.0元"));
        // The 50-threshold coupon can be picked because 60 is at least 50. Picking it finishes the
        // screen with its id, detail and text.
        click(coupon);
        assertTrue(picking.isFinishing());
        Intent result = shadowOf(picking).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picking).getResultCode());
        assertEquals(702L, result.getLongExtra("coupon_id", 0));
        assertEquals("12元", result.getStringExtra("coupon_detail"));
        assertEquals("12元城内打车券", result.getStringExtra("coupon_text"));
    }

    /** The coupons of the server stand-in's wallet area, in seed order. */
    private List<JsonObject> coupons() {
        // Reads the private "coupons" list of the server's wallet area by reflection. Changes to
        // it show in the next coupon request.
        return ReflectionHelpers.getField(host.server.wallet(), "coupons");
    }

    /** SelectCouponActivity as an order screen starts it for a result (serviceType, money). */
    private SelectCouponActivity pickCoupons(String serviceType, double money) {
        // The extras are the ones an order screen passes, which put the screen into picking mode.
        Intent intent = new Intent(host.app, SelectCouponActivity.class)
                .putExtra("serviceType", serviceType).putExtra("money", money);
        return Robolectric.buildActivity(SelectCouponActivity.class, intent).setup().get();
    }

    @Test
    public void aCouponBelowItsThresholdCannotBePicked() {
        SelectCouponActivity picking = pickCoupons("special", 30);
        // With money 30, below the 50 threshold, tapping that coupon does nothing.
        click(row(picking, "满50.0可用,最多抵扣12.0元"));
        assertFalse(picking.isFinishing());

        // The coupon whose text names only a 10-yuan cap can be picked at 30. It returns id 703
        // and an "8.5折" detail.
        click(row(picking, "最多抵扣10.0元"));
        assertTrue(picking.isFinishing());
        assertEquals(703L, shadowOf(picking).getResultIntent().getLongExtra("coupon_id", 0));
        assertEquals("8.5折", shadowOf(picking).getResultIntent().getStringExtra("coupon_detail"));
    }

    @Test
    public void invoicesListSelectApplyAndRecords() {
        MyWalletActivity wallet = openWallet();
        click(wallet.findViewById(R.id.my_w_fapiao_application_ly));
        InvoiceActivity businesses = host.follow(InvoiceActivity.class);
        click(row(businesses, "出租车"));
        InvoiceListActivity orders = host.follow(InvoiceListActivity.class);
        // Opening the list makes two invoice_orders requests; both have to finish, and every
        // dialog has to close, before rows are checked.
        AppHarness.waitFor("both loads", () -> host.requests("/api/v1/public/invoice_orders").size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        row(orders, "五一广场");
        row(orders, "黄花机场");
        click(orders.findViewById(R.id.in_choose_all));
        // Choosing all adds the two listed orders to 59.50.
        assertEquals("共¥59.50", ((TextView) orders.findViewById(R.id.tv_num_money)).getText().toString());
        click(orders.findViewById(R.id.tv_next));

        InvoiceApplicationActivity form = host.follow(InvoiceApplicationActivity.class);
        ((EditText) form.findViewById(R.id.in_title)).setText("星城科技有限公司");
        ((EditText) form.findViewById(R.id.in_duty_number)).setText("91430100MA4L0001");
        ((EditText) form.findViewById(R.id.in_email)).setText("finance@xingcheng.cn");
        click(form.findViewById(R.id.in_application));
        // The confirm button is in a popup window, so it is looked up outside the activity's own
        // window.
        View commit = popupView(form, R.id.in_application_commit);
        assertNotNull("confirm popup", commit);
        click(commit);

        AppHarness.waitFor("saved", () -> "申请提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        Req save = host.requests("/api/v1/public/finance/order_invoice/save").get(0);
        // The two chosen orders, 501 and 503, are sent comma-joined, with invoice type 1.
        assertEquals("501,503", save.params.get("orderIds"));
        assertEquals("星城科技有限公司", save.params.get("invoiceRise"));
        assertEquals("1", save.params.get("invoiceType"));
        InvoiceRecordActivity records = host.follow(InvoiceRecordActivity.class);
        // The new record of 59.50 is listed as waiting, next to the seeded 88.00 record.
        View record = row(records, "59.50元");
        assertEquals(View.VISIBLE, record.findViewById(R.id.in_record_waite_open).getVisibility());
        row(records, "88.00元");
        // Saving marks order 501 as invoiced in the server store.
        assertTrue(host.server.store.orders.get(501L).get("invoiced").getAsBoolean());
    }

    /** Adds paid taxi orders of 10 yuan, newer than the seeded ones. */
    private void paidTaxiOrders(int count) {
        for (int i = 0; i < count; i++) {
            // Each new order has status 35 and a realPay of 10.0; being newest, they fill the
            // first page.
            host.server.store.newOrder("taxi", 35).addProperty("realPay", 10.0);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void invoiceOrdersKeepTheirChoiceWhenOneIsUntickedAndAPageAddedAndReloadOnReturn() {
        // Ten 10-yuan orders make a first page worth 100.00. On a 640dp screen the list overflows.
        paidTaxiOrders(10);
        ActivityController<InvoiceListActivity> screen = Robolectric.buildActivity(InvoiceListActivity.class,
                new Intent(host.app, InvoiceListActivity.class).putExtra("type_flag", "taxi")).setup();
        InvoiceListActivity orders = screen.get();
        RecyclerView rows = AppHarness.viewsOf(orders.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The wait needs both requests, no open dialog and 10 rows before anything is tapped.
        AppHarness.waitFor("both loads", () -> host.requests("/api/v1/public/invoice_orders").size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
                && rows.getAdapter().getItemCount() == 10);
        TextView sum = orders.findViewById(R.id.tv_num_money);
        TextView count = orders.findViewById(R.id.tour_num);

        click(orders.findViewById(R.id.in_choose_all));
        assertEquals("共¥100.00", sum.getText().toString());
        // Unticking the top row gives 100.00 − 10.00 = 90.00 over 9 trips.
        click(rows.getChildAt(0));
        assertEquals("共¥90.00", sum.getText().toString());
        assertEquals("9个行程", count.getText().toString());

        // Page 2 adds 2 rows (12 in all). They arrive unticked, so the sum and count stay at 90.00
        // and 9.
        rows.scrollBy(0, 10000);
        AppHarness.waitFor("second page", () -> rows.getAdapter().getItemCount() == 12);
        assertEquals("共¥90.00", sum.getText().toString());
        assertEquals("9个行程", count.getText().toString());
        click(orders.findViewById(R.id.tv_next));
        Intent next = shadowOf(host.app).getNextStartedActivity();
        // The next screen gets the 9 still-chosen ids.
        assertEquals(9, next.getStringExtra("orderIds").split(",").length);

        // Coming back to the screen reloads it: two more requests (4 in all), starting again at
        // page 1 with 10 rows.
        screen.pause().stop().restart().start().resume();
        AppHarness.waitFor("reload", () -> host.requests("/api/v1/public/invoice_orders").size() == 4
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("1", host.lastRequest("/api/v1/public/invoice_orders").params.get("page"));
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    /**
     * On a list of more than one page (the first loaded by starts requests): a load-more that
     * fails asks for page 2 again when the user scrolls on, and its rows join the list.
     */
    private void loadMoreRetriedAfterAFailure(Activity screen, String path, int starts, int total) throws Exception {
        // Finds the screen's SwipeRecyclerView and, inside it, the RecyclerView that scrolls.
        SwipeRecyclerView list = AppHarness.viewsOf(screen.getWindow().getDecorView(), SwipeRecyclerView.class).get(0);
        RecyclerView rows = AppHarness.viewsOf(list, RecyclerView.class).get(0);
        AppHarness.waitFor("first page", () -> host.requests(path).size() == starts
                && rows.getAdapter().getItemCount() == 10);
        Thread.sleep(300);
        AppHarness.idle();
        // The failure is queued after the first page is in, so it is the load-more that receives
        // it.
        host.server.failNext(path, 500, "服务器繁忙");
        rows.scrollBy(0, 10000);
        // loadingMore has to be cleared after the failure; while it stays true, no further
        // load-more starts.
        AppHarness.waitFor("failed load", () -> host.requests(path).size() == starts + 1
                && !ReflectionHelpers.<Boolean>getField(list, "loadingMore"));

        // Scrolling back a little and then to the end again reaches the bottom afresh, which
        // starts the retry.
        rows.scrollBy(0, -200);
        rows.scrollBy(0, 10000);
        AppHarness.waitFor("second page", () -> rows.getAdapter().getItemCount() == total);
        // The retry asks for page 2 again, not page 3.
        assertEquals("2", host.lastRequest(path).params.get("page"));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        paidTaxiOrders(10);
        loadMoreRetriedAfterAFailure(fromCentre(R.id.order_lilst_tv, MyOrderListActivity.class),
                "/api/v1/public/orders", 2, host.server.store.orders.size());

        List<JsonObject> records = ReflectionHelpers.getField(host.server.wallet(), "invoiceRecords");
        for (int i = 0; i < 10; i++) {
            // Ten copies of the first invoice record, each created now, give 11 records.
            JsonObject record = records.get(0).deepCopy();
            record.addProperty("created", System.currentTimeMillis() / 1000);
            records.add(record);
        }
        loadMoreRetriedAfterAFailure(Robolectric.buildActivity(InvoiceRecordActivity.class).setup().get(),
                "/api/v1/public/finance/order_invoice/passenger", 1, 11);

        for (int i = 0; i < 10; i++) {
            // Ten copies of the first flow make the list longer than one page.
            host.server.store.flows.add(host.server.store.flows.get(0).deepCopy());
        }
        loadMoreRetriedAfterAFailure(Robolectric.buildActivity(MoneyListActivity.class).setup().get(),
                "/api/v1/public/passenger/flowing", 1, host.server.store.flows.size());

        for (int i = 0; i < 10; i++) {
            JsonObject coupon = coupons().get(0).deepCopy();
            // The copies get ids 800 to 809, so each coupon stays distinct.
            coupon.addProperty("id", 800 + i);
            coupons().add(coupon);
        }
        loadMoreRetriedAfterAFailure(Robolectric.buildActivity(SelectCouponActivity.class).setup().get(),
                "/api/v1/public/sales/coupon/list", 2, 14);
    }

    @Test
    public void recycledRowsShowTheirOwnInvoiceStatusAndOrderAmount() {
        InvoiceRecordBean rejected = new InvoiceRecordBean();
        rejected.status = 3;
        InvoiceRecordBean pending = new InvoiceRecordBean();
        pending.status = 1;
        InvoiceRecordBean issued = new InvoiceRecordBean();
        issued.status = 2;
        InvoiceRecordListAdapter records = new InvoiceRecordListAdapter(host.app);
        // Each row is bound to its first item and then rebound to the second, so state left over
        // from the first would show.
        records.setList(Arrays.asList(rejected, pending));
        View record = rebound(records);
        TextView label = record.findViewById(R.id.in_record_waite_open);
        // A rejected row rebound to a pending record shows the waiting label in the wallet_money
        // colour.
        assertEquals("待开票", label.getText().toString());
        assertEquals(record.getResources().getColor(R.color.wallet_money), label.getCurrentTextColor());
        records.setList(Arrays.asList(issued, rejected));
        record = rebound(records);
        // An issued row rebound to a rejected record shows the waiting view again and hides the
        // issued one.
        assertEquals(View.VISIBLE, record.findViewById(R.id.in_record_waite_open).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.in_record_opened).getVisibility());

        Gson gson = new Gson();
        // A settled taxi order with a total fee of 26.5 comes first, so its row shows money before
        // it is rebound.
        MyOrderBean paid = gson.fromJson("{\"serviceType\":\"taxi\",\"status\":35,\"orderFeesVo\":{\"totalFee\":26.5}}", MyOrderBean.class);
        for (String other : new String[]{"{\"serviceType\":\"shuttlebus\",\"status\":1}", "{\"status\":1}"}) {
            MyOrdersAdapter orders = new MyOrdersAdapter(host.app);
            orders.setList(Arrays.asList(paid, gson.fromJson(other, MyOrderBean.class)));
            // After rebinding to a shuttle-bus order, or to an order without a service type, the
            // money view is invisible. The message names the JSON that failed.
            assertEquals(other, View.INVISIBLE, rebound(orders).findViewById(R.id.order_money_tv).getVisibility());
        }
    }

    /** The row of the adapter's first item, rebound to its second as a recycled row is. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View rebound(RecyclerView.Adapter adapter) {
        // The FrameLayout only serves as a parent for inflating the row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return holder.itemView;
    }

    /** A view of the popup the screen shows (popups are windows of their own). */
    private static View popupView(Activity screen, int id) {
        // Popups are separate root views in the window manager. The activity's own decor view is
        // skipped, and the first match in any other window is returned, or null when no popup
        // holds the view.
        ShadowWindowManagerImpl wm = Shadow.extract(screen.getWindowManager());
        for (View v : wm.getViews()) {
            View found = v.findViewById(id);
            if (found != null && v != screen.getWindow().getDecorView()) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anInvoiceWithoutAnEmailIsRefused() {
        Intent intent = new Intent(host.app, InvoiceApplicationActivity.class)
                .putExtra("orderIds", "501,").putExtra("money", 26.5);
        InvoiceApplicationActivity form = Robolectric.buildActivity(InvoiceApplicationActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.in_title)).setText("星城科技有限公司");
        ((EditText) form.findViewById(R.id.in_duty_number)).setText("91430100MA4L0001");
        click(form.findViewById(R.id.in_application));

        assertEquals("电子邮箱也需要填哦!", ShadowToast.getTextOfLatestToast());
        // Without an email the confirm popup never appears and no save request goes out.
        assertNull(popupView(form, R.id.in_application_commit));
        assertTrue(host.requests("/api/v1/public/finance/order_invoice/save").isEmpty());
    }

    @Test
    public void myOrdersListEveryServiceAndATapOpensTheScreenForItsState() throws Exception {
        // Adds a cityline order for today on top of the seeded orders.
        host.server.cityline().placeOrder(1, LocalDate.now().toString(), 1);
        MyOrderListActivity list = fromCentre(R.id.order_lilst_tv, MyOrderListActivity.class);
        View taxi = row(list, "五一广场");
        List<String> texts = AppHarness.texts(list.getWindow().getDecorView());
        // Every service label appears somewhere on the list, each for at least one order.
        for (String label : new String[]{"出租车", "城内打车", "城际专线", "城际拼车", "定制班车", "定制包车"}) {
            assertTrue(label + " in " + texts, texts.contains(label));
        }
        // The settled taxi order is labelled "已结算".
        assertEquals("已结算", ((TextView) taxi.findViewById(R.id.order_type_tv)).getText().toString());
        // A cityline order shows its money (one 85.0 ticket).
        assertEquals("支付金额：85.0元", ((TextView) row(list, "成都东站").findViewById(R.id.order_money_tv)).getText().toString());

        // An order under way opens its own screen: taxi's is declared as /taxi/TaxiActivity.
        click(row(list, "橘子洲"));
        // Order 502 is still under way, so its row opens TaxiActivity with the order as JSON.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TaxiActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(502L, new Gson().fromJson(started.getStringExtra("taxiOrder"), TaxiOrder.class).orderId);

        click(taxi);
        // A settled order opens EvaActivity with its order id and driver name.
        EvaActivity rating = host.follow(EvaActivity.class);
        assertEquals(501L, rating.getIntent().getLongExtra("orderId", 0));
        assertEquals("李师傅", rating.getIntent().getStringExtra("driverName"));
    }
}
