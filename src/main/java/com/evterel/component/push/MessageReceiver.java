/*
 * Turns MQTT payloads that the app rebroadcasts internally into order and driver-location events.
 * Each MQTT_MSG broadcast carries a JSON string whose "msg" field picks the branch: statusChange,
 * gps, chartered, rental or scheduleStatusChange. Status changes go to the registered observers.
 * If no observer is registered, they are rebroadcast inside the app package as
 * MSG_ORDER_STATUS_CHANGE instead. Observers live in a static list, so every instance shares them.
 */
package com.evterel.component.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evterel.component.app.XApp;
import com.evterel.component.entity.DymOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver implements OrderChangeSubject {

    /**
     * Created lazily by getInstance with no locking, so it relies on being called from a single
     * thread.
     */
    private static MessageReceiver instance;
    /**
     * Stays null until the first addObserver call; both dispatch methods treat null the same as
     * empty.
     */
    private static List<OrderChangeObserver> observers;
    public static final String MSG_ORDER_STATUS_CHANGE = "com.evterel.component.MSG_ORDER_STATUS_CHANGE";
    public static final String MSG_CHARTERED_CHANGE = "com.evterel.component.CHARTERED_CHANGE";
    public static final String MSG_RENTAL_CHANGE = "com.evterel.component.RENTAL_CHANGE";


    public static MessageReceiver getInstance() {
        if (instance == null) {
            instance = new MessageReceiver();
        }
        return instance;
    }

    private MessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if (MqttManager.MQTT_MSG.equals(intent.getAction())) {
            // Raw payload text as placed in the "msg" extra by the MQTT message callback.
            String msg = intent.getStringExtra("msg");

            try {
                // A null or malformed payload throws here and lands in the catch below, so nothing
                // is dispatched.
                JSONObject pull = new JSONObject(msg);
                // A missing "msg" key gives the empty string from optString, which matches no
                // branch.
                String p = pull.optString("msg");

                if (TextUtils.equals("statusChange", p)) {
                    //状态改变
                    long orderId = pull.optJSONObject("data").optLong("orderId");
                    // If "data" is absent, optJSONObject returns null and the call throws a
                    // NullPointerException, which the catch absorbs.
                    int status = pull.optJSONObject("data").optInt("status");
                    String serviceType = pull.optJSONObject("data").optString("serviceType");

                    // optString never returns null, so a missing serviceType gives "" and this
                    // equals cannot throw.
                    if(serviceType.equals("special")){
                        // Voice prompts exist only for special orders at status 10 and 20; other
                        // statuses stay silent.
                        if(status == 10){
                            XApp.getInstance().syntheticVoice("司机已接单", false);
                        }else if(status == 20){
                            XApp.getInstance().syntheticVoice("司机已到达预约地", false);
                        }
                    }

                    // Observers are told before the cached order is deleted below.
                    onOrderStatusChange(context, orderId, status, serviceType);

                    DymOrder dymOrder = DymOrder.findByIDType(orderId,serviceType);
                    // Cached special orders are dropped once the status reaches 30 or more; for
                    // example, 30 deletes the order and 20 keeps it.
                    if(dymOrder != null && dymOrder.orderType.equals("special") && status >= 30){
                        dymOrder.delete();
                    }

                } else if (TextUtils.equals("gps", p)) {
                    //司机的实时gps
                    double lat = pull.optJSONObject("data").optDouble("latitude");
                    double lng = pull.optJSONObject("data").optDouble("longitude");
                    String serviceType = pull.optJSONObject("data").optString("serviceType");
                    // A missing bearing gives NaN from optDouble, which then becomes a float NaN.
                    float bearing = (float) pull.optJSONObject("data").optDouble("bearing");
                    long orderId = pull.optJSONObject("data").optLong("orderId");
                    long driverId = pull.optJSONObject("data").optLong("driverId");
                    int status = pull.optJSONObject("data").optInt("status");

                    // Unlike status changes, a location update with no observers is simply
                    // dropped, with no broadcast fallback.
                    onDriverLocChange(orderId, lat, lng, bearing, serviceType);
                } else if (TextUtils.equals("chartered", p)) {
                    //包车信息改变
                    long applyId = pull.optLong("data");

                    Intent intent1 = new Intent();
                    intent1.putExtra("applyId", applyId);
                    intent1.setAction(MSG_CHARTERED_CHANGE);
                    intent1.setPackage(context.getPackageName());
                    context.sendBroadcast(intent1);
                    // Status -1 marks a change that carries no order status, only an id to
                    // refresh.
                    onOrderStatusChange(context, applyId, -1, "chartered");
                } else if (TextUtils.equals("rental", p)) {
                    //租车信息改变
                    long applyId = pull.optLong("data");

                    Intent intent1 = new Intent();
                    intent1.putExtra("applyId", applyId);
                    intent1.setAction(MSG_RENTAL_CHANGE);
                    intent1.setPackage(context.getPackageName());
                    context.sendBroadcast(intent1);
                    onOrderStatusChange(context, applyId, -1, "rental");
                }else if(TextUtils.equals("scheduleStatusChange", p)){
                    long orderId = pull.optJSONObject("data").optLong("orderId");

                    //班线通知接单
                    onOrderStatusChange(context, orderId, 10, "cityline");
                }
            } catch (Exception e) {
                // Parse and dispatch failures are only logged; the broadcast is consumed either
                // way.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void addObserver(OrderChangeObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        boolean contain = false;
        // Compares by reference, not equals, so adding the same observer twice keeps a single
        // entry.
        for (OrderChangeObserver ob : observers) {
            if (observer == ob) {
                contain = true;
            }
        }

        if (!contain) {
            observers.add(observer);
        }
    }

    @Override
    public void deleteObserver(OrderChangeObserver observer) {
        // Deleting before any observer was added does nothing.
        if (observers == null) return;

        observers.remove(observer);
    }

    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {
        if (observers == null || observers.size() == 0) return;

        for (OrderChangeObserver ob : observers) {
            ob.onDriverLocChange(orderId, lat, lng, bearing, serviceType);
        }
    }

    @Override
    public void onOrderStatusChange(Context context, long orderId, int status, String serviceType) {
        // The fallback lets other receivers in the same package learn of the change when no
        // observer is registered.
        if (observers == null || observers.size() == 0) {
            Intent broadcast = new Intent();
            broadcast.setAction(MSG_ORDER_STATUS_CHANGE);
            broadcast.putExtra("orderId", orderId);
            broadcast.putExtra("serviceType", serviceType);
            broadcast.putExtra("status", status);
            broadcast.setPackage(context.getPackageName());
            context.sendBroadcast(broadcast);
            return;
        }

        for (OrderChangeObserver ob : observers) {
            ob.onOrderStatusChange(orderId, status, serviceType);
        }
    }
}
