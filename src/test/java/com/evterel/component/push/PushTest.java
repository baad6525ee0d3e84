/*
 * Runs the passenger app's push path end to end under Robolectric, using an AppHarness with a live
 * MQTT broker and a scripted order server. Moving an order on that server publishes to the
 * passenger's topic, and the tests check what the app turns each push into: a notification, an
 * immediate screen refresh, spoken text, removal of a local record, or a re-broadcast. The push
 * tests begin with connected(), which signs in, opens HomeActivity so the client subscribes, and
 * records every re-broadcast status in rebroadcast. tearDown closes the harness, so no broker link
 * or state carries into the next test.
 */
package com.evterel.component.push;

import static com.melnolix.trip.client.pack.AppHarness.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evterel.common.activity.HomeActivity;
import com.evterel.component.Config;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.utils.EmUtil;
import com.garvoza.baoche.activity.ApplyDetailActivity;
import com.google.gson.Gson;
import com.melnolix.trip.client.pack.AppHarness;
import com.melnolix.trip.client.pack.wxapi.WXEntryActivity;
import com.quanora.taxi.R;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.mvp.TaxiActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Order pushes: the app's MQTT client on a real broker, the server stand-in publishing
 * its order moves, the in-app updates and the status notifications; WeChat callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Built fresh in setUp and closed in tearDown, so each test has its own app, server and broker
     * state.
     */
    private AppHarness host;
    /** The status changes MessageReceiver re-broadcast because no order screen was open. */
    private final List<Integer> rebroadcast = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHarness();
        // Called before any test signs in or opens a screen, so every test, including the WeChat
        // one, starts with it in place.
        host.pushes();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Logged in, the home screen connects and subscribes to the passenger's topic. */
    private void connected() {
        // The home screen is opened only after sign-in, so it has a passenger to subscribe for.
        host.signedIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for the broker to see the subscription before a test advances an order keeps the
        // first publish from going out before anyone listens, which would make a later wait time
        // out.
        AppHarness.waitFor("the passenger's subscription",
                () -> host.subscribed("/trip/passenger/" + Config.APP_KEY + "/10086"));
        // The receiver is registered on the application, not on an activity, so it keeps recording
        // across screens. It stores the "status" extra (0 if absent) in arrival order, which lets
        // tests compare exact sequences such as [5, 10].
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rebroadcast.add(intent.getIntExtra("status", 0));
            }
        }, new IntentFilter(MessageReceiver.MSG_ORDER_STATUS_CHANGE));
    }

    private long taxiOrder() {
        // Places a taxi order between two fixed points on the harness server and returns its id.
        return host.server.taxi().placeOrder("天府国际金融中心", 30.5728, 104.0668, "春熙路", 30.6546, 104.0777);
    }

    private Notification notification(long id) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The order or application id, cast to int, is the notification id looked up. This returns
        // null until one is posted under that id, and null again once it is removed.
        return shadowOf(nm).getNotification((int) id);
    }

    @Test
    public void statusChangeNotifiesAndReachesTheOpenTaxiScreen() throws Exception {
        connected();
        long id = taxiOrder();

        // No order screen open: a notification whose tap opens the taxi screen on this order.
        host.server.taxi().advance(id, 5);
        // Status 5 is published over MQTT, and this waits until a notification exists under the
        // order's id.
        AppHarness.waitFor("the notification", () -> notification(id) != null);
        Notification n = notification(id);
        assertEquals("出租车订单", shadowOf(n).getContentTitle());
        assertEquals("订单已指派", shadowOf(n).getContentText());
        // The content intent is a PendingIntent; its saved Intent shows where a tap would go
        // without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TaxiActivity.class.getName(), open.getComponent().getClassName());
        // The "taxiOrder" extra holds the order as JSON; decoding it checks that the tap opens
        // this exact order.
        assertEquals(id, new Gson().fromJson(open.getStringExtra("taxiOrder"), TaxiOrder.class).orderId);

        // Starting the screen with the notification's own intent reproduces the user's tap.
        ActivityController<TaxiActivity> screen = Robolectric.buildActivity(TaxiActivity.class, open).setup();
        TaxiActivity taxi = screen.get();
        AppHarness.waitFor("waiting panel", () -> "等待接单".equals(title(taxi)));
        // Once the screen for this order is open, no notification remains under the order's id.
        assertNull(notification(id));

        // The screen polls every 5 s on its own; the push makes it ask at once.
        long moved = System.currentTimeMillis();
        // The 3000 ms bound sits below the 5 s polling period. If the title changed only through
        // polling, about 5 s would pass; under 3 s shows that the push triggered the refresh.
        host.server.taxi().advance(id, 10);
        AppHarness.waitFor("taken", () -> "已接单".equals(title(taxi)));
        assertTrue(System.currentTimeMillis() - moved < 3000);
        // Only status 5 was re-broadcast. Status 10 arrived while TaxiActivity was open and was
        // not, so the list stays [5].
        assertEquals(Collections.singletonList(5), rebroadcast);
        // Destroying the screen stops its polling before tearDown closes the harness.
        screen.pause().stop().destroy();
    }

    @Test
    public void reconnectAfterALostLinkDeliversEachPushOnce() throws Exception {
        connected();
        // The same client id connecting elsewhere makes the broker drop the app's link.
        MqttClient other = new MqttClient(Config.MQTT_HOST, "passenger-10086", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(false);
        options.setUserName(Config.MQTT_USER_NAME);
        // Same credentials as the app, so the broker accepts this connection and the takeover
        // happens.
        options.setPassword(Config.MQTT_PSW.toCharArray());
        other.connect(options);
        // Once MqttManager reports the link down, the second client disconnects and closes,
        // freeing the id for the app.
        AppHarness.waitFor("the link lost", () -> !MqttManager.getInstance().isConnected());
        other.disconnect();
        other.close();

        // The home screen, opened again, connects a new client in place of the lost one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The app reconnects only because the home screen opens again. The order is placed after
        // this wait, so no publish happens while the app is offline.
        AppHarness.waitFor("connected again", () -> MqttManager.getInstance().isConnected());
        long id = taxiOrder();
        host.server.taxi().advance(id, 5);
        AppHarness.waitFor("the change", () -> rebroadcast.contains(5));
        host.server.taxi().advance(id, 10);
        AppHarness.waitFor("the next change", () -> rebroadcast.contains(10));
        // Exact equality shows that each status arrived once. A push delivered by both the old and
        // the new session would give a list such as [5, 5, 10].
        assertEquals(Arrays.asList(5, 10), rebroadcast);
    }

    /** The markers on the map at this point. */
    private static int markersAt(MapView map, double lat, double lng) {
        // Counts markers within 1e-6 degrees of the point in both latitude and longitude, skipping
        // markers with no position. One means only the pickup's marker; two or more means
        // something else stands on it.
        int n = 0;
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (m.getPosition() != null && Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void gpsPushMovesTheTaxiOnTheOpenTaxiScreen() throws Exception {
        connected();
        // The pickup coordinates here are the ones markersAt checks below.
        long id = host.server.taxi().placeOrder("世纪城国际会展中心", 30.5565, 104.0730, "春熙路", 30.6546, 104.0777);
        // Status 15 is reached before the screen opens, so it opens straight onto the running
        // panel.
        host.server.taxi().advance(id, 15);
        // The screen's own position reads (every 5 s, more than the wait lasts) fail: only the push
        // can put the taxi on its map.
        for (int i = 0; i < 10; i++) {
            // Each failNext call queues one failure on the path, so ten calls cover ten of the
            // screen's position requests.
            host.server.failNext("/api/v1/public/driver/locatoin", 30003, "司机不存在");
        }
        // The screen gets the stored order's JSON under "taxiOrder", the same extra a notification
        // tap delivers.
        Intent open = new Intent(host.app, TaxiActivity.class).putExtra("taxiOrder", host.server.store.order(id).toString());
        TaxiActivity taxi = host.keep(Robolectric.buildActivity(TaxiActivity.class, open).setup()).get();
        AppHarness.waitFor("running panel", () -> "前往预约地".equals(title(taxi)));
        MapView map = taxi.findViewById(R.id.map_view);
        // Before the status 20 push, the only marker at the pickup is the pickup's own.
        assertEquals(1, markersAt(map, 30.5565, 104.0730));

        // At the pickup: the taxi's marker joins the pickup's.
        host.server.taxi().advance(id, 20);
        // The wait passes once a second marker stands at the pickup coordinates, put there by the
        // status 20 push.
        AppHarness.waitFor("the taxi at the pickup", () -> markersAt(map, 30.5565, 104.0730) > 1);
    }

    @Test
    public void handledCharterApplicationNotifiesWithItsDetail() throws Exception {
        connected();
        // The start time is in epoch seconds, one hour (3600 s) ahead.
        long applyId = host.server.charter().placeApply("chartered", "天府国际金融中心", 30.5740, 104.0660,
                "春熙路", 30.6546, 104.0777, 4, System.currentTimeMillis() / 1000 + 3600);
        // Handling the application on the server publishes its change to the passenger's topic.
        host.server.charter().handle(applyId, "川A·B0901");

        // An application's notification is keyed by the application id, not by an order id.
        AppHarness.waitFor("the notification", () -> notification(applyId) != null);
        Notification n = notification(applyId);
        assertEquals("定制包车订单", shadowOf(n).getContentTitle());
        assertEquals("您的用车申请状态已变化", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ApplyDetailActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens ApplyDetailActivity with the id as a long extra under "applyId".
        assertEquals(applyId, open.getLongExtra("applyId", 0));
        // An application change opens no order screen.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void unlistedStatusPostsNothingAndLogoutLeaves() throws Exception {
        connected();
        long id = taxiOrder();
        // Status 25 still reaches the re-broadcast receiver, which shows that the push arrived and
        // was handled.
        host.server.taxi().advance(id, 25);
        AppHarness.waitFor("the change", () -> rebroadcast.contains(25));
        // Running every queued main-thread task before the check means a notification posted late
        // would already be there.
        AppHarness.idle();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // host.connected asks the broker by client id. Logout has to make that connection go away,
        // not just stop using it.
        assertTrue(host.connected("passenger-10086"));
        EmUtil.employLogout(host.app);
        AppHarness.waitFor("the client gone", () -> !host.connected("passenger-10086"));
    }

    @Test
    public void privateCarPushSpeaksAndAFinishedOrderLeavesTheLocalCopy() throws Exception {
        connected();
        long id = host.server.zhuanche().placeOrder("天府国际金融中心", 30.5728, 104.0668, "春熙路", 30.6546, 104.0777, 30);
        // A local DymOrder with the same id and type "special" is saved first, so the test can see
        // it removed when the order finishes.
        DymOrder local = new DymOrder();
        local.orderId = id;
        local.orderType = "special";
        local.saveOrUpdate();

        host.server.zhuanche().advance(id, 10);
        AppHarness.waitFor("the change", () -> rebroadcast.contains(10));
        // Robolectric's TextToSpeech never initialises on its own. The text is spoken only after
        // the init listener is called with SUCCESS, so the test calls it by hand.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("司机已接单", shadowOf(tts).getLastSpokenText());
        // After status 10 the local copy is still there.
        assertNotNull(DymOrder.findByIDType(id, "special"));

        host.server.zhuanche().advance(id, 35);
        AppHarness.waitFor("the finish", () -> rebroadcast.contains(35));
        // After status 35 the local record with this id and type is gone.
        assertNull(DymOrder.findByIDType(id, "special"));
    }

    @Test
    public void failedWeChatShareShowsTheToast() {
        // With errcode 0 the callback screen finishes and shows no toast.
        WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup().get();
        assertTrue(ok.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With errcode -2 it also finishes, but leaves the share-failure toast.
        WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", -2)).setup().get();
        assertTrue(failed.isFinishing());
        assertEquals("微信分享失败", ShadowToast.getTextOfLatestToast());
    }
}
