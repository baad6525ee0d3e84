package com.melnolix.trip.client.pack;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.MqttManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The host's part of a run under Robolectric: the server stand-in, the device position and
 * permissions, following the activities the app starts, waiting for the app's background work.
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

    public AppHarness() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        // The setting that points the app at this machine, made after the Application was created.
        Config.HOST = server.baseUrl();
        Config.H5_HOST = server.h5Url();
        setDevicePosition(30.5728, 104.0668);
    }

    public void close() {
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
        return Robolectric.buildActivity(type, next[0]).setup().get();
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
