/*
 * Stand-in for the app's backend: the taxi endpoints of the server stand-in (taxi config, nearby
 * taxis, creating and reading a taxi order), the driver-position and running-orders endpoints the
 * businesses share, and the driver's side of a taxi order (advance) for tests and runs. Taxis and
 * the config come from seed.json ("taxi"); orders live in server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the taxi area. A taxi order is created at status 1 (new) and moved by advance as its
 * driver would: 5 assigned (a taxi is chosen), 10 taken, 15 on the way to the pickup, 20 at the
 * pickup, 25 on the way to the destination, 30 arrived, 35 finished; cancelling (45) and rating
 * (40) go through OrderApi. While the order is taken the taxi drives towards the pickup (status up
 * to 20) or the destination (25, 30): each position read moves it a third of the way left.
 */
public class TaxiApi {

    static final String TAXI = "taxi";

    static final int STATUS_NEW = 1;
    static final int STATUS_ASSIGN = 5;
    static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    static final int STATUS_GO_TO_DESTINATION = 25;
    static final int STATUS_ARRIVAL_DESTINATION = 30;
    static final int STATUS_FINISH = 35;

    /** Error code for a driver id the server doesn't know. */
    static final int DRIVER_NOT_FOUND = 30003;
    /** Error code for a missing or malformed value. */
    static final int BAD_PARAMS = 10001;

    /** A taxi and its driver, as seeded; lat/lng/bearing change as it drives. */
    static class Taxi {
        long id;
        String name;
        String phone;
        double star;
        String photo;
        double lat;
        double lng;
        float bearing;
        JsonObject vehicle;
    }

    private final ApiServer server;
    private final long passengerId;
    private final long companyId;
    private final String companyPhone;
    private final JsonObject config;
    final List<Taxi> taxis;
    private long nextOrderNo = 1;

    TaxiApi(ApiServer server, JsonObject seed) {
        this.server = server;
        passengerId = seed.getAsJsonObject("passenger").get("id").getAsLong();
        companyId = seed.getAsJsonObject("company").get("id").getAsLong();
        companyPhone = seed.getAsJsonObject("company").get("telephone").getAsString();
        JsonObject part = seed.getAsJsonObject("taxi");
        config = part.getAsJsonObject("config");
        taxis = server.seedList(part, "taxis", Taxi[].class);

        server.route("GET", "/api/v1/taxi_online/config/app/get", req -> config);
        server.route("GET", "/api/v1/public/driver/ranges", this::near);
        server.route("POST", "/api/v1/taxi/normal/order", this::create);
        server.route("GET", "/api/v1/taxi/normal/order/", this::order);
        server.route("GET", "/api/v1/public/driver/locatoin", this::driverLocation);
        server.route("GET", "/api/v1/public/passenger/running/orders", this::running);
    }

    /**
     * A taxi order of the passenger's, as the app's POST creates it (also for tests and runs: an
     * order made earlier); returns its id.
     */
    public long placeOrder(String startAddress, double startLat, double startLng,
                           String endAddress, double endLat, double endLng) {
        // The server's lock, which every handler holds.
        synchronized (server) {
            return newOrder(startAddress, startLat, startLng, endAddress, endLat, endLng);
        }
    }

    /**
     * What the driver (or dispatch) does: the taxi order moves to this status. Reaching 5 or more
     * without a taxi assigns the free taxi nearest the pickup; at 20 the taxi is at the pickup, at
     * 30 at the destination.
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            setStatus(orderId, status);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private long newOrder(String startAddress, double startLat, double startLng,
                          String endAddress, double endLat, double endLng) {
        JsonObject order = server.store.newOrder(TAXI, STATUS_NEW);
        order.addProperty("passengerId", passengerId);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", TAXI);
        order.addProperty("companyId", companyId);
        order.addProperty("companyPhone", companyPhone);
        order.addProperty("bookTime", order.get("created").getAsLong());
        order.addProperty("driverId", 0);
        JsonArray addresses = new JsonArray();
        addresses.add(address(1, startAddress, startLat, startLng));
        addresses.add(address(3, endAddress, endLat, endLng));
        order.add("orderAddressVos", addresses);
        return order.get("orderId").getAsLong();
    }

    private void setStatus(long orderId, int status) throws ApiError {
        JsonObject order = taxiOrder(orderId);
        server.store.move(order, status);
        order.addProperty("updated", System.currentTimeMillis() / 1000);
        if (status >= STATUS_ASSIGN && order.get("driverId").getAsLong() == 0) {
            assign(order);
        }
        Taxi taxi = taxiOf(order);
        if (taxi == null) {
            return;
        }
        if (status == STATUS_ARRIVAL_BOOK_PLACE) {
            moveTo(taxi, point(order, 1), 1);
        } else if (status == STATUS_ARRIVAL_DESTINATION) {
            moveTo(taxi, point(order, 3), 1);
        }
    }

    /** GET lat, lng, range (metres), companyId, serviceType, count: free taxis within range. */
    private Object near(Req req) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        if (!TAXI.equals(req.params.get("serviceType"))) {
            return list;
        }
        double lat = number(req, "lat");
        double lng = number(req, "lng");
        double range = number(req, "range");
        int count = (int) number(req, "count");
        for (Taxi taxi : taxis) {
            if (list.size() < count && !busy(taxi) && distance(lat, lng, taxi.lat, taxi.lng) <= range) {
                JsonObject near = new JsonObject();
                near.addProperty("latitude", taxi.lat);
                near.addProperty("longitude", taxi.lng);
                near.addProperty("bearing", taxi.bearing);
                list.add(near);
            }
        }
        return list;
    }

    /** POST the start and end of the trip: a new order; answers its id. */
    private Object create(Req req) throws ApiError {
        return newOrder(text(req, "startAddress"), number(req, "startLat"), number(req, "startLng"),
                text(req, "endAddress"), number(req, "endLat"), number(req, "endLng"));
    }

    /** GET .../order/{id}: the taxi order. */
    private Object order(Req req) throws ApiError {
        try {
            return taxiOrder(Long.parseLong(req.path.substring(req.path.lastIndexOf('/') + 1)));
        } catch (NumberFormatException e) {
            throw new ApiError(30001, "订单不存在");
        }
    }

    /** GET driverId, orderType, companyId: where the taxi is now (it drives on at each read). */
    private Object driverLocation(Req req) throws ApiError {
        long driverId = (long) number(req, "driverId");
        Taxi taxi = null;
        for (Taxi t : taxis) {
            if (t.id == driverId) {
                taxi = t;
            }
        }
        if (taxi == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        JsonObject order = activeOrder(taxi);
        if (order != null) {
            int status = order.get("status").getAsInt();
            moveTo(taxi, point(order, status <= STATUS_ARRIVAL_BOOK_PLACE ? 1 : 3), 1 / 3.0);
        }
        JsonObject loc = new JsonObject();
        loc.addProperty("latitude", taxi.lat);
        loc.addProperty("longitude", taxi.lng);
        loc.addProperty("bearing", taxi.bearing);
        return loc;
    }

    /**
     * GET serviceType: the passenger's unfinished orders of that type (taxi and special: below
     * 35). Other areas add their type's finished status here.
     */
    private Object running(Req req) {
        String type = req.params.get("serviceType");
        List<JsonObject> list = new ArrayList<>();
        if (!TAXI.equals(type) && !"special".equals(type)) {
            return list;
        }
        for (JsonObject order : server.store.orders.values()) {
            if (type.equals(order.get("serviceType").getAsString())
                    && order.has("passengerId") && order.get("passengerId").getAsLong() == passengerId
                    && order.get("status").getAsInt() < STATUS_FINISH) {
                JsonObject item = new JsonObject();
                item.addProperty("id", order.get("orderId").getAsLong());
                item.addProperty("orderType", type);
                item.addProperty("status", order.get("status").getAsInt());
                item.add("orderNo", order.get("orderNo"));
                list.add(item);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject taxiOrder(long orderId) throws ApiError {
        JsonObject order = server.store.order(orderId);
        if (!TAXI.equals(order.get("serviceType").getAsString())) {
            throw new ApiError(30001, "订单不存在");
        }
        return order;
    }

    private void assign(JsonObject order) {
        double[] start = point(order, 1);
        Taxi best = null;
        for (Taxi taxi : taxis) {
            if (!busy(taxi) && (best == null || distance(start[0], start[1], taxi.lat, taxi.lng)
                    < distance(start[0], start[1], best.lat, best.lng))) {
                best = taxi;
            }
        }
        if (best == null) {
            return;
        }
        order.addProperty("driverId", best.id);
        order.addProperty("driverNickName", best.name);
        order.addProperty("driverName", best.name);
        order.addProperty("driverPhone", best.phone);
        JsonObject driver = new JsonObject();
        driver.addProperty("portraitPath", best.photo);
        driver.addProperty("star", best.star);
        order.add("driverVo", driver);
        order.add("vehicleVo", best.vehicle.deepCopy());
    }

    /** The order a taxi is serving (assigned, not yet finished or cancelled), or null. */
    private JsonObject activeOrder(Taxi taxi) {
        for (JsonObject order : server.store.orders.values()) {
            int status = order.get("status").getAsInt();
            if (TAXI.equals(order.get("serviceType").getAsString()) && order.has("driverId")
                    && order.get("driverId").getAsLong() == taxi.id
                    && status >= STATUS_ASSIGN && status <= STATUS_ARRIVAL_DESTINATION) {
                return order;
            }
        }
        return null;
    }

    private boolean busy(Taxi taxi) {
        return activeOrder(taxi) != null;
    }

    private Taxi taxiOf(JsonObject order) {
        long id = order.get("driverId").getAsLong();
        for (Taxi taxi : taxis) {
            if (taxi.id == id) {
                return taxi;
            }
        }
        return null;
    }

    /** Moves the taxi this share of the way to the point, heading (0 north, clockwise) along. */
    private static void moveTo(Taxi taxi, double[] point, double share) {
        double dLat = (point[0] - taxi.lat) * share;
        double dLng = (point[1] - taxi.lng) * share;
        if (dLat == 0 && dLng == 0) {
            return;
        }
        taxi.bearing = (float) ((Math.toDegrees(Math.atan2(dLng * Math.cos(Math.toRadians(taxi.lat)), dLat)) + 360) % 360);
        taxi.lat += dLat;
        taxi.lng += dLng;
    }

    /** The order's address of this type (1 start, 3 end) as {lat, lng}. */
    private static double[] point(JsonObject order, int type) {
        for (JsonElement e : order.getAsJsonArray("orderAddressVos")) {
            JsonObject address = e.getAsJsonObject();
            if (address.get("type").getAsInt() == type) {
                return new double[]{address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble()};
            }
        }
        throw new IllegalStateException("order without address type " + type);
    }

    private static JsonObject address(int type, String text, double lat, double lng) {
        JsonObject address = new JsonObject();
        address.addProperty("type", type);
        address.addProperty("address", text);
        address.addProperty("latitude", lat);
        address.addProperty("longitude", lng);
        return address;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(Req req, String name) throws ApiError {
        try {
            return Double.parseDouble(req.params.get(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: " + name);
        }
    }

    private static String text(Req req, String name) throws ApiError {
        String value = req.params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(BAD_PARAMS, "参数错误: " + name);
        }
        return value;
    }
}
