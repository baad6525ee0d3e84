/*
 * Stand-in for the app's backend: the chartered-car ("chartered") and car-rental ("rental")
 * endpoints of the server stand-in (applications for a car with their version, expiry and status;
 * cancelling an application; the orders an operator makes from a handled application, one per
 * car; the drivers of those cars, their details and positions), and the operator's side for tests
 * and runs: handle an application with plates, then advance each order. Cars come from seed.json
 * ("charter"); orders live in server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiError.BAD_PARAMS;

/**
 * Routes of the two families, which differ only in their paths and the name of an application's
 * order list. An application is 1 pending until the operator handles it (2, its orders made) or
 * the passenger cancels it (3); every change raises its version, and a change sent with an older
 * version is refused. The orders of a handled application start at 1 (waiting for the operator to
 * dispatch) and move by advance: 5 assigned, 10 taken, 15 on the way to the pickup, 20 at the
 * pickup, 25 on the way to the destination, 30 arrived, 35 finished (cancel 45 and rating 40 go
 * through OrderApi). While an order is taken its car drives on at each position read, a third of
 * the way left to the pickup (up to 20) or to the destination (25, 30).
 */
public class CharterApi {

    static final String CHARTERED = "chartered";
    static final String RENTAL = "rental";

    static final int APPLY_PENDING = 1;
    static final int APPLY_HANDLED = 2;
    static final int APPLY_CANCELLED = 3;

    static final int STATUS_NEW = 1;
    static final int STATUS_TAKE = 10;
    static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    static final int STATUS_ARRIVAL_DESTINATION = 30;
    static final int STATUS_CANCEL = 45;

    static final int ORDER_NOT_FOUND = 30001;
    static final int DRIVER_NOT_FOUND = 30003;
    static final int APPLY_NOT_FOUND = 30004;
    static final int VERSION_CONFLICT = 30005;
    static final int NOT_CANCELLABLE = 30006;

    static final String DRIVER_INFO = "/api/v1/public/driver/get/";
    static final String DRIVER_LOCATION = "/api/v1/public/driver/locatoin";

    /** A car for hire and its driver, as seeded. */
    static class Car extends Vehicle {
        String vehicleNo;
        String brand;
        String model;
        String vehicleColor;
        long driverId;
        String driverName;
        String driverPhone;
        double star;
        String photo;
    }

    /** How long a new application waits for the operator, in seconds (tests may shorten it). */
    public long expirySeconds = 30 * 60;

    private final ApiServer server;
    final List<Car> cars;
    /** Every application of both families by id. */
    public final Map<Long, JsonObject> applies = new LinkedHashMap<>();
    private long nextApplyId = 3000;
    private long nextOrderNo = 1;

    CharterApi(ApiServer server, JsonObject seed) {
        this.server = server;
        cars = server.seedList(seed.getAsJsonObject("charter"), "cars", Car[].class);

        for (String family : new String[]{CHARTERED, RENTAL}) {
            String apply = "/api/v1/" + family + "/" + family + "_apply/passenger/";
            server.route("GET", apply + "list", req -> list(family, req));
            server.route("GET", apply + "get/", req -> apply(family, req.lastPart()));
            server.route("POST", apply + "save", req -> save(family, req));
            server.route("PUT", apply + "update", req -> update(family, req));
            server.route("GET", "/api/v1/" + family + "/passenger/order/", req -> order(family, req.lastPart()));
        }
        // Shared with the other areas, which answer for the drivers that aren't ours.
        server.share("GET", DRIVER_INFO, req -> carInPath(req) != null, this::driverInfo);
        server.share("GET", DRIVER_LOCATION, req -> {
            String type = req.params.get("orderType");
            return (CHARTERED.equals(type) || RENTAL.equals(type)) && carOf((long) req.number("driverId")) != null;
        }, this::driverLocation);
    }

    /**
     * An application of the passenger's for this family ("chartered" or "rental"), as the app's
     * save makes it (also for tests and runs: one made earlier); answers its id.
     */
    public long placeApply(String family, String startAddress, double startLat, double startLng,
                           String endAddress, double endLat, double endLng, int headcount, long serverTime) {
        synchronized (server) {
            JsonObject apply = new JsonObject();
            apply.addProperty("contacts", server.store.passengerName);
            apply.addProperty("contactPhone", server.store.passengerPhone);
            apply.addProperty("passengerId", server.store.passengerId);
            apply.addProperty("startAddress", startAddress);
            apply.addProperty("startLatitude", startLat);
            apply.addProperty("startLongitude", startLng);
            apply.addProperty("endAddress", endAddress);
            apply.addProperty("endLatitude", endLat);
            apply.addProperty("endLongitude", endLng);
            apply.addProperty("serverNumber", headcount);
            apply.addProperty("serverTime", serverTime);
            return newApply(family, apply);
        }
    }

    /**
     * What the operator does with a pending application: one order per plate, each with that car
     * and its driver, at status 1; the application becomes handled. Answers the order ids.
     */
    public long[] handle(long applyId, String... plates) throws ApiError {
        synchronized (server) {
            JsonObject apply = applies.get(applyId);
            if (apply == null) {
                throw new ApiError(APPLY_NOT_FOUND, "申请不存在");
            }
            if (apply.get("statue").getAsInt() != APPLY_PENDING) {
                throw new ApiError(BAD_PARAMS, "申请不是未处理状态");
            }
            String family = apply.get("serviceType").getAsString();
            JsonArray vos = new JsonArray();
            long[] ids = new long[plates.length];
            for (int i = 0; i < plates.length; i++) {
                JsonObject order = newOrder(family, apply, car(plates[i]));
                ids[i] = order.get("orderId").getAsLong();
                JsonObject vo = new JsonObject();
                vo.addProperty("orderId", ids[i]);
                vo.addProperty("vehicleNo", plates[i]);
                vos.add(vo);
            }
            apply.add(orderListName(family), vos);
            change(apply, APPLY_HANDLED);
            server.push().applyChanged(apply);
            return ids;
        }
    }

    /** What the driver (or dispatch) does: the order moves to this status. */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = server.store.orderOfType(orderId, CHARTERED, RENTAL);
            server.store.move(order, status);
            Car car = order.has("driverId") ? carOf(order.get("driverId").getAsLong()) : null;
            if (car != null) {
                car.arrive(order, status, STATUS_ARRIVAL_BOOK_PLACE, STATUS_ARRIVAL_DESTINATION, server.push());
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** GET page, size: the passenger's applications of the family, newest first. */
    private Object list(String family, Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject apply : applies.values()) {
            if (family.equals(apply.get("serviceType").getAsString())) {
                rows.add(0, apply);
            }
        }
        return new ApiServer.Flat().with("data", req.page(rows)).with("total", rows.size());
    }

    /** GET .../get/{id}: the application. */
    private JsonObject apply(String family, String id) throws ApiError {
        JsonObject apply = null;
        try {
            apply = applies.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // answered below as not found
        }
        if (apply == null || !family.equals(apply.get("serviceType").getAsString())) {
            throw new ApiError(APPLY_NOT_FOUND, "申请不存在");
        }
        return apply;
    }

    /** POST the trip, the contact, headcount and time (seconds): a pending application; its id. */
    private Object save(String family, Req req) throws ApiError {
        JsonObject apply = new JsonObject();
        apply.addProperty("passengerId", (long) req.number("passengerId"));
        apply.addProperty("contacts", req.text("contacts"));
        apply.addProperty("contactPhone", req.text("contactPhone"));
        apply.addProperty("startAddress", req.text("startAddress"));
        apply.addProperty("startLatitude", req.number("startLatitude"));
        apply.addProperty("startLongitude", req.number("startLongitude"));
        apply.addProperty("endAddress", req.text("endAddress"));
        apply.addProperty("endLatitude", req.number("endLatitude"));
        apply.addProperty("endLongitude", req.number("endLongitude"));
        int headcount = (int) req.number("serverNumber");
        if (headcount < 1) {
            throw new ApiError(BAD_PARAMS, "参数错误: serverNumber");
        }
        apply.addProperty("serverNumber", headcount);
        apply.addProperty("serverTime", (long) req.number("serverTime"));
        return newApply(family, apply);
    }

    /** Files the application: id, family, expiry from now, pending, version 0, no orders yet. */
    private long newApply(String family, JsonObject apply) {
        long id = ++nextApplyId;
        long now = System.currentTimeMillis() / 1000;
        apply.addProperty("id", id);
        apply.addProperty("serviceType", family);
        apply.addProperty("created", now);
        apply.addProperty("expired", now + expirySeconds);
        apply.addProperty("companyPhone", server.store.companyPhone);
        apply.addProperty("statue", APPLY_PENDING);
        apply.addProperty("version", 0);
        apply.add(orderListName(family), new JsonArray());
        applies.put(id, apply);
        return id;
    }

    /**
     * PUT id, statue, version: only cancelling (3) is the passenger's to do, while the application
     * is pending or none of its orders has been dispatched; its orders are cancelled with it.
     */
    private Object update(String family, Req req) throws ApiError {
        JsonObject apply = apply(family, req.params.get("id"));
        if ((int) req.number("statue") != APPLY_CANCELLED) {
            throw new ApiError(BAD_PARAMS, "参数错误: statue");
        }
        if ((int) req.number("version") != apply.get("version").getAsInt()) {
            throw new ApiError(VERSION_CONFLICT, "申请已变更，请刷新后重试");
        }
        if (apply.get("statue").getAsInt() == APPLY_CANCELLED) {
            throw new ApiError(NOT_CANCELLABLE, "申请已取消");
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : apply.getAsJsonArray(orderListName(family))) {
            JsonObject order = server.store.order(e.getAsJsonObject().get("orderId").getAsLong());
            if (order.get("status").getAsInt() != STATUS_NEW) {
                throw new ApiError(NOT_CANCELLABLE, "车辆已派出，无法取消申请");
            }
            orders.add(order);
        }
        for (JsonObject order : orders) {
            server.store.move(order, STATUS_CANCEL);
        }
        change(apply, APPLY_CANCELLED);
        return null;
    }

    /** GET .../passenger/order/{id}: an order of the family. */
    private Object order(String family, String id) throws ApiError {
        try {
            return server.store.orderOfType(Long.parseLong(id), family);
        } catch (NumberFormatException e) {
            throw new ApiError(ORDER_NOT_FOUND, "订单不存在");
        }
    }

    /** GET .../driver/get/{id}: star and portrait of one of our drivers (others: their area). */
    private Object driverInfo(Req req) throws ApiError {
        Car car = carInPath(req);
        if (car == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", car.driverId);
        info.addProperty("star", car.star);
        info.addProperty("portraitPath", car.photo);
        return info;
    }

    /** GET driverId, orderType, companyId: where one of our cars is now (others: their area). */
    private Object driverLocation(Req req) throws ApiError {
        Car car = carOf((long) req.number("driverId"));
        if (car == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        car.driveOn(activeOrder(car), STATUS_ARRIVAL_BOOK_PLACE, server.push());
        return car.location();
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject newOrder(String family, JsonObject apply, Car car) {
        JsonObject order = server.store.newOrder(family, STATUS_NEW);
        order.addProperty("applyId", apply.get("id").getAsLong());
        order.addProperty("passengerId", apply.get("passengerId").getAsLong());
        // Digits only, like the other areas' order numbers.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", family);
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyPhone", server.store.companyPhone);
        order.addProperty("bookTime", apply.get("serverTime").getAsLong());
        order.addProperty("driverId", car.driverId);
        order.addProperty("driverNickName", car.driverName);
        order.addProperty("driverName", car.driverName);
        order.addProperty("driverPhone", car.driverPhone);
        order.addProperty("brand", car.brand);
        order.addProperty("model", car.model);
        order.addProperty("vehicleColor", car.vehicleColor);
        order.addProperty("vehicleNo", car.vehicleNo);
        JsonArray addresses = new JsonArray();
        addresses.add(Vehicle.address(1, apply.get("startAddress").getAsString(),
                apply.get("startLatitude").getAsDouble(), apply.get("startLongitude").getAsDouble()));
        addresses.add(Vehicle.address(3, apply.get("endAddress").getAsString(),
                apply.get("endLatitude").getAsDouble(), apply.get("endLongitude").getAsDouble()));
        order.add("orderAddressVos", addresses);
        return order;
    }

    private static void change(JsonObject apply, int status) {
        apply.addProperty("statue", status);
        apply.addProperty("version", apply.get("version").getAsInt() + 1);
    }

    private static String orderListName(String family) {
        return CHARTERED.equals(family) ? "charteredOrderVos" : "rentalOrderVos";
    }

    private Car car(String plate) throws ApiError {
        for (Car car : cars) {
            if (car.vehicleNo.equals(plate)) {
                return car;
            }
        }
        throw new ApiError(BAD_PARAMS, "没有这辆车: " + plate);
    }

    private Car carOf(long driverId) {
        for (Car car : cars) {
            if (car.driverId == driverId) {
                return car;
            }
        }
        return null;
    }

    /** The car of the driver whose id ends the path (.../driver/get/{id}), or null. */
    private Car carInPath(Req req) {
        try {
            return carOf(Long.parseLong(req.lastPart()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The order a car is serving (taken, not yet finished or cancelled), or null. */
    private JsonObject activeOrder(Car car) {
        return server.store.serving(car.driverId, STATUS_TAKE, STATUS_ARRIVAL_DESTINATION, CHARTERED, RENTAL);
    }
}
