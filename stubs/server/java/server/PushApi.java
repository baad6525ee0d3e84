/*
 * Stand-in for the app's backend: its order pushes. Once a broker is configured (broker(...)),
 * every status move of an order (server.store.move), every move of an order's car (Vehicle) and
 * every application an operator handles is published on the passenger's MQTT topic
 * /trip/passenger/{appKey}/{passengerId}, as the app's MessageReceiver reads it, with a plain Paho
 * client. Without a broker nothing is sent. The app key comes from seed.json ("push").
 */
package server;

import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Messages: {"msg":"statusChange","data":{orderId,status,serviceType}} for an order's move,
 * {"msg":"gps","data":{latitude,longitude,bearing,orderId,serviceType,driverId,status}} for its
 * car's, and {"msg":"chartered"|"rental","data":applyId} for a handled application. QoS 1, so a
 * passenger whose session is kept gets them after a reconnect.
 */
public class PushApi {

    private final long passengerId;
    private final String appKey;
    private MqttClient client;

    PushApi(ApiServer server, JsonObject seed) {
        passengerId = server.store.passengerId;
        appKey = seed.getAsJsonObject("push").get("appKey").getAsString();
        server.store.listeners.add(this::moved);
    }

    /** Publishes from now on to this broker ("tcp://host:port"), signed in as this user. */
    public synchronized void broker(String url, String user, String password) throws MqttException {
        close();
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(user);
        options.setPassword(password.toCharArray());
        client = new MqttClient(url, "trip-server-" + System.nanoTime(), new MemoryPersistence());
        client.connect(options);
    }

    /** Leaves the broker; nothing is published until broker(...) again. */
    public synchronized void close() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        client = null;
    }

    /** What an operator's handling of an application tells its passenger. */
    void applyChanged(JsonObject apply) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", apply.get("serviceType").getAsString());
        msg.addProperty("data", apply.get("id").getAsLong());
        publish(passengerOf(apply), msg);
    }

    /** Where the car of the order is now, as the driver's app reports it. */
    void driverMoved(JsonObject order, Vehicle car) {
        JsonObject data = car.location();
        data.addProperty("driverId", order.get("driverId").getAsLong());
        publishOrder(order, "gps", data);
    }

    private void moved(JsonObject order) {
        publishOrder(order, "statusChange", new JsonObject());
    }

    /** The message msg with data and the order's id, status and service type. */
    private void publishOrder(JsonObject order, String msgType, JsonObject data) {
        data.addProperty("orderId", order.get("orderId").getAsLong());
        data.addProperty("status", order.get("status").getAsInt());
        data.addProperty("serviceType", order.get("serviceType").getAsString());
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", msgType);
        msg.add("data", data);
        publish(passengerOf(order), msg);
    }

    private long passengerOf(JsonObject item) {
        return item.has("passengerId") ? item.get("passengerId").getAsLong() : passengerId;
    }

    private synchronized void publish(long passenger, JsonObject msg) {
        if (client == null) {
            return;
        }
        try {
            client.publish("/trip/passenger/" + appKey + "/" + passenger,
                    msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
