package com.melnolix.trip.client.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.mvp.SplashActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import server.Req;

/**
 * The host's part of a run under Robolectric: the server stand-in, the device position and
 * permissions, following the activities the app starts, waiting for the app's background work;
 * and the steps the tests share on the app's screens (home tiles, place search, results handed
 * back, dialogs, the pay dialog, the cancel screen, list rows).
 */
public class AppHarness {

    public static final String[] START_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public final ApiServer server;
    public final android.app.Application app;
    /** The MQTT broker of the run (moquette), once pushes() started it. */
    private Server broker;
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    /** The screens to be paused, stopped and destroyed at close(), in the order they were kept. */
    private final List<ActivityController<?>> kept = new ArrayList<>();

    public AppHarness() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        // The setting that points the app at this machine, made after the Application was created.
        Config.HOST = server.baseUrl();
        Config.H5_HOST = server.h5Url();
        setDevicePosition(30.5728, 104.0668);
    }

    public void close() {
        for (int i = kept.size() - 1; i >= 0; i--) {
            kept.get(i).pause().stop().destroy();
        }
        server.stop();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        // The app's push state is static too: its MQTT client and the order screens observing.
        MqttManager.release();
        try {
            Field observers = MessageReceiver.class.getDeclaredField("observers");
            observers.setAccessible(true);
            observers.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (broker != null) {
            broker.stopServer();
        }
    }

    /**
     * Starts a real MQTT broker on a free loopback port that lets in the user and password the app
     * is configured with, points Config.MQTT_HOST at it and has the server stand-in push there.
     */
    public void pushes() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("immediate_buffer_flush", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "harness";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }), null, (clientId, user, password) -> Config.MQTT_USER_NAME.equals(user) && password != null
                && Config.MQTT_PSW.equals(new String(password, StandardCharsets.UTF_8)), null);
        Config.MQTT_HOST = "tcp://127.0.0.1:" + port;
        server.push().broker(Config.MQTT_HOST, Config.MQTT_USER_NAME, Config.MQTT_PSW);
    }

    /** A client has subscribed to this topic on the broker. */
    public boolean subscribed(String topic) {
        return subscriptions.contains(topic);
    }

    /** A client with this id is connected to the broker. */
    public boolean connected(String clientId) {
        for (ClientDescriptor c : broker.listConnectedClients()) {
            if (c.getClientID().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    public void setDevicePosition(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** The state a finished login leaves (the login job itself is tested through its screens). */
    public void signedIn() {
        XApp.getPreferencesEditor().putLong("driverId", 10086).putBoolean("isLogin", true)
                .putString("sp_token", "stand-in-token-10086").putString("passenger_name", "测试乘客")
                .putString("passenger_phone", "13800138000")
                .putString("SP_COMPANY_INFO", "{\"id\":12,\"companyName\":\"星城出行\",\"telephone\":\"0731-88886666\"}")
                .apply();
    }

    /** The fix the start screen leaves (XApp's location service). */
    public void located() {
        XApp.getInstance().startLocService();
        waitFor("a fix", () -> EmUtil.getLastLoc().latitude != 0);
    }

    public void grantStartPermissions() {
        shadowOf(app).grantPermissions(START_PERMISSIONS);
    }

    /** Answers the activity's last permission request as the user would. */
    public void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? 0 : -1;
        }
        if (grant) {
            shadowOf(app).grantPermissions(req.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(req.requestedPermissions);
        }
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive from io threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, then creates and shows it. */
    public <T extends Activity> T follow(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    /** As follow(), the screen kept to be destroyed at close() (its timers and observers end with it). */
    public <T extends Activity> T followKept(Class<T> type) {
        return keep(Robolectric.buildActivity(type, nextStarted(type)).setup()).get();
    }

    /** Keeps the screen to be paused, stopped and destroyed at close() (the last kept first). */
    public <T extends Activity> ActivityController<T> keep(ActivityController<T> screen) {
        kept.add(screen);
        return screen;
    }

    /** The intent of the next activity of this type the app starts, once it has started it. */
    private Intent nextStarted(Class<? extends Activity> type) {
        final Intent[] next = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** From the launcher through the splash to the home screen. */
    public HomeActivity startToHome() {
        Robolectric.buildActivity(IndexActivity.class).setup();
        follow(SplashActivity.class);
        return follow(HomeActivity.class);
    }

    /** Taps the home screen's tile of the business with this value (HomeInfo), once the tiles have come. */
    public static void tapTile(HomeActivity home, String value) {
        RecyclerView grid = home.findViewById(R.id.business_recycler);
        waitFor("services", () -> grid.getAdapter().getItemCount() > 0);
        List<?> services = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < services.size(); i++) {
            if (value.equals(((HomeInfo) services.get(i)).getValue())) {
                int position = i;
                grid.scrollToPosition(position);
                waitFor("tile " + value, () -> grid.findViewHolderForAdapterPosition(position) != null);
                grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
    }

    /**
     * The push the backend sends when an order's status changes, as MqttManager rebroadcasts it
     * (the test moves the order on the server first).
     */
    public void statusPush(long orderId, int status, String serviceType) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("status", status);
        data.addProperty("serviceType", serviceType);
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", "statusChange");
        msg.add("data", data);
        app.sendBroadcast(new Intent(MqttManager.MQTT_MSG).putExtra("msg", msg.toString()));
        idle();
    }

    /**
     * A trip screen polling `poll` once a push came between its pause and its stop: polling ends
     * at the stop (the next poll of a timer left running would come 5 seconds after the push's).
     */
    public void assertNoPollOutlivesStop(ActivityController<?> trip, String poll, long orderId, String serviceType) {
        try {
            waitFor("the first poll", () -> !requests(poll).isEmpty());
            trip.pause();
            int paused = requests(poll).size();
            statusPush(orderId, 1, serviceType);
            waitFor("the poll the push asks for", () -> requests(poll).size() > paused);
            trip.stop();
            int stopped = requests(poll).size();
            long quiet = System.currentTimeMillis() + 5500;
            waitFor("5.5 seconds", () -> System.currentTimeMillis() > quiet);
            assertEquals(stopped, requests(poll).size());
        } finally {
            trip.destroy();
        }
    }

    /** An unpaid custom-bus order (one ticket, 天府广场 to 成都东站) on a run of line 61 tomorrow at noon. */
    public long customBusOrderTomorrowNoon() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long run = server.bus().addRun(61, noon.getTimeInMillis() / 1000, 30, 30);
        return server.bus().placeOrder(run, 501, 503, 1, "custom");
    }

    /** The passenger's balance on the server. */
    public double balance() {
        return server.store.account.get("balance").getAsDouble();
    }

    /** The requests the server got on this path, in order. */
    public List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        for (Req r : server.requests()) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The last request the server got on this path, or null. */
    public Req lastRequest(String path) {
        List<Req> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The order's address point at this index (0 the start). */
    public static JsonObject orderPoint(JsonObject order, int index) {
        return order.getAsJsonArray("orderAddressVos").get(index).getAsJsonObject();
    }

    /**
     * The screen `from` finished; its result reaches `to`, which started it for a result.
     * Returns what `to` started it with.
     */
    public static ShadowActivity.IntentForResult returnResult(Activity from, Activity to) {
        ShadowActivity.IntentForResult sent = shadowOf(to).getNextStartedActivityForResult();
        returnResult(from, sent.intent, to);
        return sent;
    }

    /** As above, for the request intent `to` started `from` with. */
    public static void returnResult(Activity from, Intent request, Activity to) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** In a place search screen (PlaceActivity, UsualPositionActivity): the first place the keyword finds, tapped. */
    public static void searchPlace(Activity place, String keyword) {
        ((EditText) place.findViewById(R.id.edit_search)).setText(keyword);
        row(place.findViewById(R.id.recyclerView), keyword).performClick();
    }

    /** The latest dialog, once it is showing with this text. */
    public static Dialog dialogShowing(String text) {
        waitFor(text, () -> latestDialog() != null && latestDialog().isShowing()
                && findText(latestDialog().getWindow().getDecorView(), text) != null);
        return latestDialog();
    }

    /** Answers the dialog with its button that shows this text. */
    public static void answerDialog(Dialog dialog, String button) {
        clickText(dialog.getWindow().getDecorView(), button);
    }

    /**
     * The trip screen's answer to its order cancelled on the server: the cancel notice, not a
     * network error; confirming it goes back to the screen's place panel with this title.
     */
    public static void confirmCancelledOnTheServer(Activity screen, String placeTitle) {
        Dialog cancelled = dialogShowing("当前订单已取消");
        assertNotEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        answerDialog(cancelled, "确定");
        assertEquals(placeTitle, title(screen));
    }

    /** Takes up the offer a business screen makes to go on with the passenger's unfinished order. */
    public static void continueUnfinishedOrder() {
        answerDialog(dialogShowing("您还有订单未完成，是否继续行程?"), "确定");
    }

    /** The pay dialog (PayBaseActivity's), once showing. */
    public static Dialog payDialog() {
        Dialog[] pay = new Dialog[1];
        waitFor("the pay dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.yue_pay_tv) != null) {
                    pay[0] = d;
                    return true;
                }
            }
            return false;
        });
        return pay[0];
    }

    /** Pays in the pay dialog by balance. */
    public static void payByBalance(Dialog pay) {
        pay.findViewById(R.id.yue_pay_tv).performClick();
    }

    /** In the cancel screen: the reason tapped, then the cancel applied. */
    public static void cancelWithReason(CancelActivity cancel, String reason) {
        clickTextOnceShown(cancel.findViewById(R.id.eva_recycler), reason);
        applyCancel(cancel);
    }

    /** Applies the cancel screen's cancel and waits for the screen to close. */
    public static void applyCancel(CancelActivity cancel) {
        cancel.findViewById(R.id.cancel_apply).performClick();
        waitFor("cancelled", cancel::isFinishing);
    }

    /** Whether the map shows a marker at this position. */
    public static boolean markerAt(MapView map, double lat, double lng) {
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (m.getPosition() != null && Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first visible view under root whose text is the given one. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        v.performClick();
        idle();
    }

    /** Clicks the view under root that shows this text, once it is shown. */
    public static void clickTextOnceShown(View root, String text) {
        clickText(waitForText(root, text), text);
    }

    /** The view under root that shows this text, once it is shown. */
    public static View waitForText(View root, String text) {
        waitFor("\"" + text + "\"", () -> findText(root, text) != null);
        return findText(root, text);
    }

    public static void waitForText(Activity a, String text) {
        waitForText(a.getWindow().getDecorView(), text);
    }

    /** The list row (RecyclerView child) under root that shows this text, once it is bound. */
    public static View row(View root, String text) {
        return rowOf(waitForText(root, text));
    }

    public static View row(Activity screen, String text) {
        return row(screen.getWindow().getDecorView(), text);
    }

    /** The list row (RecyclerView child) holding this view. */
    public static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen's toolbar title. */
    public static String title(Activity a) {
        return text(a, com.evterel.component.R.id.title);
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text a screen shows, in view order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Every view of this type under root, in view order. */
    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
