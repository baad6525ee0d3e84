/*
 * Stand-in for the app's backend: the private-car ("special") endpoints of the server stand-in
 * (the company's business lines and car models, price estimates, creating an order now or booked,
 * reading it, the cars near a point and where an order's car is) and the driver's side of an
 * order (advance) for tests and runs. Cars, business lines and prices come from seed.json
 * ("zhuanche"); orders live in server.store; cancelling, paying and rating go through OrderApi.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes of the private-car area. An order is created at status 1 (new) and moved by advance as
 * its driver would: 5 assigned (the free car nearest the pickup), 10 taken, 15 on the way to the
 * pickup, 20 at the pickup, 25 on the way to the destination, 30 arrived (the fare is set: the
 * estimate), 35 finished. While an order is taken its car drives towards the pickup (status up to
 * 20) or the destination: each position read moves it a third of the way left.
 */
public class ZhuancheApi {

    static final String SPECIAL = "special";

    static final int STATUS_NEW = 1;
    static final int STATUS_ASSIGN = 5;
    static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    static final int STATUS_ARRIVAL_DESTINATION = 30;

    static final int BAD_PARAMS = 10001;

    /** A car and its driver, as seeded; lat/lng/bearing change as it drives. */
    static class Car {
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
    /** The seeded passenger, the one whose earlier orders placeOrder makes. */
    private final JsonObject passenger;
    private final long companyId;
    private final String companyPhone;
    /** The company's business lines (ZcBusiness with its VehicleModels). */
    private final JsonArray business;
    /** modelId -> {startPrice, perKm, perMinute}. */
    private final JsonObject prices;
    final List<Car> cars;
    private long nextOrderNo = 1;

    ZhuancheApi(ApiServer server, JsonObject seed) {
        this.server = server;
        passenger = seed.getAsJsonObject("passenger");
        companyId = seed.getAsJsonObject("company").get("id").getAsLong();
        companyPhone = seed.getAsJsonObject("company").get("telephone").getAsString();
        JsonObject part = seed.getAsJsonObject("zhuanche");
        business = part.getAsJsonArray("business");
        prices = part.getAsJsonObject("prices");
        cars = server.seedList(part, "cars", Car[].class);

        server.route("GET", "/api/v1/taxi_online/business_config/get/", this::businessLines);
        server.route("GET", "/api/v1/taxi_online/order/budget", this::budget);
        server.route("POST", "/api/v1/taxi_online/order/create", this::create);
        server.route("GET", "/api/v1/taxi_online/order/get/", this::order);
        // Nearby cars and a driver's position are shared paths: the other service types keep the
        // handler registered before this one.
        ApiServer.Handler near = server.handlerOf("GET", "/api/v1/public/driver/ranges");
        server.route("GET", "/api/v1/public/driver/ranges",
                req -> SPECIAL.equals(req.params.get("serviceType")) ? near(req) : near.handle(req));
        ApiServer.Handler location = server.handlerOf("GET", "/api/v1/public/driver/locatoin");
        server.route("GET", "/api/v1/public/driver/locatoin",
                req -> SPECIAL.equals(req.params.get("orderType")) ? driverLocation(req) : location.handle(req));
    }

    /**
     * A private-car order of the passenger's made earlier (for tests and runs), booked for now with
     * the first car model; returns its id.
     */
    public long placeOrder(String startAddress, double startLat, double startLng,
                           String endAddress, double endLat, double endLng, double budgetFee) {
        synchronized (server) {
            JsonObject model = business.get(0).getAsJsonObject()
                    .getAsJsonArray("businessVehicleModelVos").get(0).getAsJsonObject();
            JsonArray addresses = new JsonArray();
            addresses.add(address(1, startAddress, startLat, startLng));
            addresses.add(address(3, endAddress, endLat, endLng));
            JsonObject order = newOrder(model.get("businessId").getAsLong(), model.get("modelId").getAsLong(),
                    budgetFee, System.currentTimeMillis() / 1000, false, addresses);
            order.addProperty("passengerId", passenger.get("id").getAsLong());
            order.addProperty("passengerName", passenger.get("name").getAsString());
            order.addProperty("passengerPhone", passenger.get("phone").getAsString());
            order.addProperty("couponId", 0);
            return order.get("orderId").getAsLong();
        }
    }

    /**
     * What the driver (or dispatch) does: the order moves to this status. Reaching 5 or more
     * without a car assigns the free car nearest the pickup; at 20 the car is at the pickup; at 30
     * at the destination, and the fare (the estimate) is due.
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = specialOrder(orderId);
            order.addProperty("updated", System.currentTimeMillis() / 1000);
            if (status >= STATUS_ASSIGN && order.get("driverId").getAsLong() == 0) {
                assign(order);
            }
            Car car = carOf(order);
            if (car != null && status == STATUS_ARRIVAL_BOOK_PLACE) {
                moveTo(car, point(order, 1), 1);
            } else if (car != null && status == STATUS_ARRIVAL_DESTINATION) {
                moveTo(car, point(order, 3), 1);
            }
            if (status == STATUS_ARRIVAL_DESTINATION) {
                double fare = order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble();
                order.getAsJsonObject("orderFee").addProperty("totalFee", fare);
                // What OrderApi's pay takes.
                order.addProperty("money", fare);
            }
            server.store.move(order, status);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** GET .../business_config/get/{companyId}: the company's business lines. */
    private Object businessLines(Req req) {
        JsonObject result = new JsonObject();
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        result.add("companyBusinessVos", String.valueOf(companyId).equals(id) ? business.deepCopy() : new JsonArray());
        return result;
    }

    /**
     * GET businessId, companyId, distance (metres), modelId, time (seconds): the model's start
     * price plus its price per kilometre and per minute, to the jiao.
     */
    private Object budget(Req req) throws ApiError {
        JsonObject price = price((long) number(req, "modelId"));
        double km = number(req, "distance") / 1000;
        double minutes = number(req, "time") / 60;
        double fee = price.get("startPrice").getAsDouble() + price.get("perKm").getAsDouble() * km
                + price.get("perMinute").getAsDouble() * minutes;
        JsonObject budget = new JsonObject();
        budget.addProperty("budgetFee", Math.round(fee * 10) / 10.0);
        budget.addProperty("startPrice", price.get("startPrice").getAsDouble());
        budget.addProperty("couponFee", 0);
        budget.addProperty("prepayment", false);
        return budget;
    }

    /**
     * POST the fields of ZhuancheService.createTaxiOrder: a new order at status 1; answers its id.
     * A booked order's time must be ahead.
     */
    private Object create(Req req) throws ApiError {
        long modelId = (long) number(req, "modelId");
        price(modelId);
        boolean book = Boolean.parseBoolean(req.params.get("book"));
        long bookTime = (long) number(req, "bookTime");
        if (book && bookTime < System.currentTimeMillis() / 1000) {
            throw new ApiError(BAD_PARAMS, "预约时间已过");
        }
        JsonArray addresses;
        try {
            addresses = JsonParser.parseString(text(req, "orderAddress")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: orderAddress");
        }
        JsonObject order = newOrder((long) number(req, "businessId"), modelId, number(req, "budgetFee"),
                bookTime, book, addresses);
        order.addProperty("passengerId", (long) number(req, "passengerId"));
        order.addProperty("passengerName", text(req, "passengerName"));
        order.addProperty("passengerPhone", text(req, "passengerPhone"));
        order.addProperty("couponId", (long) number(req, "couponId"));
        order.addProperty("channelAlias", req.params.get("channelAlias"));
        return order.get("orderId").getAsLong();
    }

    /** GET .../order/get/{id}: the order. */
    private Object order(Req req) throws ApiError {
        try {
            return specialOrder(Long.parseLong(req.path.substring(req.path.lastIndexOf('/') + 1)));
        } catch (NumberFormatException e) {
            throw new ApiError(30001, "订单不存在");
        }
    }

    /** GET lat, lng, range (metres), count: the free cars within range. */
    private Object near(Req req) throws ApiError {
        double lat = number(req, "lat");
        double lng = number(req, "lng");
        double range = number(req, "range");
        int count = (int) number(req, "count");
        List<JsonObject> list = new ArrayList<>();
        for (Car car : cars) {
            if (list.size() < count && activeOrder(car) == null
                    && TaxiApi.distance(lat, lng, car.lat, car.lng) <= range) {
                JsonObject near = new JsonObject();
                near.addProperty("latitude", car.lat);
                near.addProperty("longitude", car.lng);
                near.addProperty("bearing", car.bearing);
                list.add(near);
            }
        }
        return list;
    }

    /** GET driverId: where the car is now (it drives on at each read). */
    private Object driverLocation(Req req) throws ApiError {
        long driverId = (long) number(req, "driverId");
        for (Car car : cars) {
            if (car.id == driverId) {
                JsonObject order = activeOrder(car);
                if (order != null) {
                    int status = order.get("status").getAsInt();
                    moveTo(car, point(order, status <= STATUS_ARRIVAL_BOOK_PLACE ? 1 : 3), 1 / 3.0);
                }
                JsonObject loc = new JsonObject();
                loc.addProperty("latitude", car.lat);
                loc.addProperty("longitude", car.lng);
                loc.addProperty("bearing", car.bearing);
                return loc;
            }
        }
        throw new ApiError(TaxiApi.DRIVER_NOT_FOUND, "司机不存在");
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject newOrder(long businessId, long modelId, double budgetFee, long bookTime, boolean book,
                                JsonArray addresses) {
        JsonObject order = server.store.newOrder(SPECIAL, STATUS_NEW);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", SPECIAL);
        order.addProperty("companyId", companyId);
        order.addProperty("companyPhone", companyPhone);
        order.addProperty("businessId", businessId);
        order.addProperty("modelId", modelId);
        order.addProperty("bookTime", bookTime);
        order.addProperty("book", book);
        order.addProperty("driverId", 0);
        order.add("orderAddressVos", addresses);
        JsonObject fee = new JsonObject();
        fee.addProperty("budgetFee", budgetFee);
        fee.addProperty("totalFee", 0);
        order.add("orderFee", fee);
        // The same fees under the name the order lists read (WalletApi's my orders).
        order.add("orderFeesVo", fee);
        order.addProperty("prepayment", false);
        order.addProperty("paid", false);
        return order;
    }

    private JsonObject specialOrder(long orderId) throws ApiError {
        JsonObject order = server.store.order(orderId);
        if (!SPECIAL.equals(order.get("serviceType").getAsString())) {
            throw new ApiError(30001, "订单不存在");
        }
        return order;
    }

    private JsonObject price(long modelId) throws ApiError {
        JsonElement price = prices.get(String.valueOf(modelId));
        if (price == null) {
            throw new ApiError(BAD_PARAMS, "车型不存在");
        }
        return price.getAsJsonObject();
    }

    private void assign(JsonObject order) {
        double[] start = point(order, 1);
        Car best = null;
        for (Car car : cars) {
            if (activeOrder(car) == null && (best == null || TaxiApi.distance(start[0], start[1], car.lat, car.lng)
                    < TaxiApi.distance(start[0], start[1], best.lat, best.lng))) {
                best = car;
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

    /** The order a car is serving (assigned, not yet finished or cancelled), or null. */
    private JsonObject activeOrder(Car car) {
        for (JsonObject order : server.store.orders.values()) {
            int status = order.get("status").getAsInt();
            if (SPECIAL.equals(order.get("serviceType").getAsString()) && order.has("driverId")
                    && order.get("driverId").getAsLong() == car.id
                    && status >= STATUS_ASSIGN && status <= STATUS_ARRIVAL_DESTINATION) {
                return order;
            }
        }
        return null;
    }

    private Car carOf(JsonObject order) {
        long id = order.get("driverId").getAsLong();
        for (Car car : cars) {
            if (car.id == id) {
                return car;
            }
        }
        return null;
    }

    /** Moves the car this share of the way to the point, heading (0 north, clockwise) along. */
    private static void moveTo(Car car, double[] point, double share) {
        double dLat = (point[0] - car.lat) * share;
        double dLng = (point[1] - car.lng) * share;
        if (dLat == 0 && dLng == 0) {
            return;
        }
        car.bearing = (float) ((Math.toDegrees(Math.atan2(dLng * Math.cos(Math.toRadians(car.lat)), dLat)) + 360) % 360);
        car.lat += dLat;
        car.lng += dLng;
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
        address.addProperty("sort", 0);
        address.addProperty("address", text);
        address.addProperty("latitude", lat);
        address.addProperty("longitude", lng);
        return address;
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
