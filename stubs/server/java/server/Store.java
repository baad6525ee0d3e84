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
import java.util.function.IntPredicate;

/** Guarded by the ApiServer's lock, as every handler is. */
public class Store {

    /** The signed-in passenger's account; seed.json "account" (balance and the like). */
    public final JsonObject account;

    /** The seeded passenger (seed.json "passenger") whose orders the areas make and answer. */
    final long passengerId;
    final String passengerName;
    final String passengerPhone;

    /** The seeded company (seed.json "company") the areas' orders belong to. */
    final long companyId;
    final String companyName;
    final String companyPhone;

    /** Every order by id; each holds at least orderId, serviceType, status and passengerId. */
    public final Map<Long, JsonObject> orders = new LinkedHashMap<>();

    /** The passenger's money flow, newest last. */
    public final List<JsonObject> flows = new ArrayList<>();

    private long nextOrderId = 1000;

    /** Told of every status move (PushApi publishes it; bus and cityline give seats back). */
    public interface OrderListener {
        void moved(JsonObject order);
    }

    public final List<OrderListener> listeners = new ArrayList<>();

    Store(JsonObject seed) {
        account = seed.has("account") ? seed.getAsJsonObject("account") : new JsonObject();
        JsonObject passenger = seed.getAsJsonObject("passenger");
        passengerId = passenger.get("id").getAsLong();
        passengerName = passenger.get("name").getAsString();
        passengerPhone = passenger.get("phone").getAsString();
        JsonObject company = seed.getAsJsonObject("company");
        companyId = company.get("id").getAsLong();
        companyName = company.get("companyName").getAsString();
        companyPhone = company.get("telephone").getAsString();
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

    /** The order, if it is of one of these service types (an area reads its own orders only). */
    JsonObject orderOfType(long id, String... serviceTypes) throws ApiError {
        JsonObject order = order(id);
        if (!isOfType(order, serviceTypes)) {
            throw new ApiError(30001, "订单不存在");
        }
        return order;
    }

    /**
     * The first order of these service types that the driver serves, its status from first to last
     * (both included); null if none.
     */
    JsonObject serving(long driverId, int first, int last, String... serviceTypes) {
        for (JsonObject order : orders.values()) {
            int status = order.get("status").getAsInt();
            if (isOfType(order, serviceTypes) && order.has("driverId")
                    && order.get("driverId").getAsLong() == driverId && status >= first && status <= last) {
                return order;
            }
        }
        return null;
    }

    /**
     * The passenger's orders of this service type whose status is still open, as the app's list of
     * running orders reads them (id, orderType, status, orderNo).
     */
    List<JsonObject> running(String serviceType, IntPredicate open) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            int status = order.get("status").getAsInt();
            if (serviceType.equals(order.get("serviceType").getAsString())
                    && order.has("passengerId") && order.get("passengerId").getAsLong() == passengerId
                    && open.test(status)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", order.get("orderId").getAsLong());
                item.add("orderType", order.get("orderType"));
                item.addProperty("status", status);
                item.add("orderNo", order.get("orderNo"));
                list.add(item);
            }
        }
        return list;
    }

    private static boolean isOfType(JsonObject order, String... serviceTypes) {
        String type = order.get("serviceType").getAsString();
        for (String serviceType : serviceTypes) {
            if (serviceType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** Every status change of an order, by any area, goes through here. */
    public void move(JsonObject order, int status) {
        order.addProperty("status", status);
        for (OrderListener l : listeners) {
            l.moved(order);
        }
    }
}
