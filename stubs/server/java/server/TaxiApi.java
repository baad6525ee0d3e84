/*
 * Stand-in for the app's backend: the taxi endpoints of the server stand-in (taxi config, nearby
 * taxis, creating and reading a taxi order), the driver-position and running-orders endpoints the
 * businesses share, and the driver's side of a taxi order (advance) for tests and runs. Taxis and
 * the config come from seed.json ("taxi"); orders live in server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.Vehicle.Driver;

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

    private final ApiServer server;
    private final JsonObject config;
    /** The taxis and their drivers, as seeded. */
    final List<Driver> taxis;
    private long nextOrderNo = 1;

    TaxiApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject("taxi");
        config = part.getAsJsonObject("config");
        taxis = server.seedList(part, "taxis", Driver[].class);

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

    /** What an operator does: the config's radius (metres) of the nearby-car search. */
    public void range(double metres) {
        synchronized (server) {
            config.addProperty("passengerDistance", metres);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private long newOrder(String startAddress, double startLat, double startLng,
                          String endAddress, double endLat, double endLng) {
        JsonObject order = server.store.newOrder(TAXI, STATUS_NEW);
        order.addProperty("passengerId", server.store.passengerId);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", TAXI);
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyPhone", server.store.companyPhone);
        order.addProperty("bookTime", order.get("created").getAsLong());
        order.addProperty("driverId", 0);
        JsonArray addresses = new JsonArray();
        addresses.add(Vehicle.address(1, startAddress, startLat, startLng));
        addresses.add(Vehicle.address(3, endAddress, endLat, endLng));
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
        Driver taxi = Vehicle.byId(taxis, order.get("driverId").getAsLong());
        if (taxi != null) {
            taxi.arrive(order, status, STATUS_ARRIVAL_BOOK_PLACE, STATUS_ARRIVAL_DESTINATION, server.push());
        }
    }

    /** GET lat, lng, range (metres), companyId, serviceType, count: free taxis within range. */
    private Object near(Req req) throws ApiError {
        if (!TAXI.equals(req.params.get("serviceType"))) {
            return new ArrayList<JsonObject>();
        }
        return Vehicle.near(taxis, req, taxi -> !busy(taxi));
    }

    /** POST the start and end of the trip: a new order; answers its id. */
    private Object create(Req req) throws ApiError {
        return newOrder(req.text("startAddress"), req.number("startLat"), req.number("startLng"),
                req.text("endAddress"), req.number("endLat"), req.number("endLng"));
    }

    /** GET .../order/{id}: the taxi order. */
    private Object order(Req req) throws ApiError {
        try {
            return taxiOrder(Long.parseLong(req.lastPart()));
        } catch (NumberFormatException e) {
            throw new ApiError(30001, "订单不存在");
        }
    }

    /** GET driverId, orderType, companyId: where the taxi is now (it drives on at each read). */
    private Object driverLocation(Req req) throws ApiError {
        Driver taxi = Vehicle.byId(taxis, (long) req.number("driverId"));
        if (taxi == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        taxi.driveOn(activeOrder(taxi), STATUS_ARRIVAL_BOOK_PLACE, server.push());
        return taxi.location();
    }

    /**
     * GET serviceType: the passenger's unfinished orders of that type (taxi and special: below
     * 35). Other areas add their type's finished status here.
     */
    private Object running(Req req) {
        String type = req.params.get("serviceType");
        if (!TAXI.equals(type) && !"special".equals(type)) {
            return new ArrayList<JsonObject>();
        }
        return server.store.running(type, status -> status < STATUS_FINISH);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject taxiOrder(long orderId) throws ApiError {
        return server.store.orderOfType(orderId, TAXI);
    }

    private void assign(JsonObject order) {
        Driver best = Vehicle.nearest(taxis, Vehicle.point(order, 1), taxi -> !busy(taxi));
        if (best != null) {
            best.assignVo(order);
        }
    }

    /** The order a taxi is serving (assigned, not yet finished or cancelled), or null. */
    private JsonObject activeOrder(Driver taxi) {
        return server.store.serving(taxi.id, STATUS_ASSIGN, STATUS_ARRIVAL_DESTINATION, TAXI);
    }

    private boolean busy(Driver taxi) {
        return activeOrder(taxi) != null;
    }
}
