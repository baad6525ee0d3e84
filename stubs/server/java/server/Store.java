/*
 * Stand-in for the app's backend: the state that several feature areas of the server stand-in
 * share (the passenger's account and every order, whatever its service type). Feature classes
 * keep their own private state beside it.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Guarded by the ApiServer's lock, as every handler is. */
public class Store {

    /** The signed-in passenger's account; seed.json "account" (balance and the like). */
    public final JsonObject account;

    /** Every order by id; each holds at least orderId, serviceType, status and passengerId. */
    public final Map<Long, JsonObject> orders = new LinkedHashMap<>();

    /** The passenger's money flow, newest last. */
    public final List<JsonObject> flows = new ArrayList<>();

    private long nextOrderId = 1000;

    /** Told of every status move (the push of a later issue hangs here). */
    public interface OrderListener {
        void moved(JsonObject order);
    }

    public final List<OrderListener> listeners = new ArrayList<>();

    Store(JsonObject seed) {
        account = seed.has("account") ? seed.getAsJsonObject("account") : new JsonObject();
    }

    /** Adds an order under a new id and returns it. */
    public JsonObject newOrder(String serviceType, int status) {
        long id = ++nextOrderId;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", id);
        order.addProperty("id", id);
        order.addProperty("serviceType", serviceType);
        order.addProperty("status", status);
        order.addProperty("created", System.currentTimeMillis() / 1000);
        orders.put(id, order);
        return order;
    }

    public JsonObject order(long id) throws ApiError {
        JsonObject order = orders.get(id);
        if (order == null) {
            throw new ApiError(30001, "订单不存在");
        }
        return order;
    }

    /** Every status change of an order, by any area, goes through here. */
    public void move(JsonObject order, int status) {
        order.addProperty("status", status);
        for (OrderListener l : listeners) {
            l.moved(order);
        }
    }
}
