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

import java.util.List;

import server.Vehicle.Driver;

import static server.ApiError.BAD_PARAMS;

/**
 * Routes of the private-car area. An order is created at status 1 (new) and moved by advance as
 * its driver would: 5 assigned (the free car nearest the pickup), 10 taken, 15 on the way to the
 * pickup, 20 at the pickup, 25 on the way to the destination, 30 arrived (the fare is set: the
 * estimate less the order's coupon, which is then used), 35 finished. While an order is taken its
 * car drives towards the pickup (status up to 20) or the destination: each position read moves it
 * a third of the way left.
 */
public class ZhuancheApi {

    static final String SPECIAL = "special";

    static final int STATUS_NEW = 1;
    static final int STATUS_ASSIGN = 5;
    static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    static final int STATUS_ARRIVAL_DESTINATION = 30;

    static final String DRIVER_RANGES = "/api/v1/public/driver/ranges";
    static final String DRIVER_LOCATION = "/api/v1/public/driver/locatoin";

    private final ApiServer server;
    /** The company's business lines (ZcBusiness with its VehicleModels). */
    private final JsonArray business;
    /** modelId -> {startPrice, perKm, perMinute}. */
    private final JsonObject prices;
    /** The cars and their drivers, as seeded. */
    final List<Driver> cars;
    private long nextOrderNo = 1;

    ZhuancheApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject("zhuanche");
        business = part.getAsJsonArray("business");
        prices = part.getAsJsonObject("prices");
        cars = server.seedList(part, "cars", Driver[].class);

        server.route("GET", "/api/v1/taxi_online/business_config/get/", this::businessLines);
        server.route("GET", "/api/v1/taxi_online/order/budget", this::budget);
        server.route("POST", "/api/v1/taxi_online/order/create", this::create);
        server.route("GET", "/api/v1/taxi_online/order/get/", this::order);
        // Nearby cars and a driver's position are shared paths: the other service types keep the
        // handler registered before this one.
        server.share("GET", DRIVER_RANGES, req -> SPECIAL.equals(req.params.get("serviceType")), this::near);
        server.share("GET", DRIVER_LOCATION, req -> SPECIAL.equals(req.params.get("orderType")), this::driverLocation);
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
            order.addProperty("passengerId", server.store.passengerId);
            order.addProperty("passengerName", server.store.passengerName);
            order.addProperty("passengerPhone", server.store.passengerPhone);
            order.addProperty("couponId", 0);
            return order.get("orderId").getAsLong();
        }
    }

    /**
     * What the driver (or dispatch) does: the order moves to this status. Reaching 5 or more
     * without a car assigns the free car nearest the pickup; at 20 the car is at the pickup; at 30
     * at the destination, and the fare (the estimate less the coupon) is due.
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = specialOrder(orderId);
            order.addProperty("updated", System.currentTimeMillis() / 1000);
            if (status >= STATUS_ASSIGN && order.get("driverId").getAsLong() == 0) {
                assign(order);
            }
            Driver car = Vehicle.byId(cars, order.get("driverId").getAsLong());
            if (car != null) {
                car.arrive(order, status, STATUS_ARRIVAL_BOOK_PLACE, STATUS_ARRIVAL_DESTINATION, server.push());
            }
            if (status == STATUS_ARRIVAL_DESTINATION) {
                double fare = server.wallet().useCoupon(order.get("couponId").getAsString(), SPECIAL,
                        order.getAsJsonObject("orderFee").get("budgetFee").getAsDouble());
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
        String id = req.lastPart();
        result.add("companyBusinessVos", String.valueOf(server.store.companyId).equals(id) ? business.deepCopy() : new JsonArray());
        return result;
    }

    /**
     * GET businessId, companyId, distance (metres), modelId, time (seconds): the model's start
     * price plus its price per kilometre and per minute, to the jiao.
     */
    private Object budget(Req req) throws ApiError {
        JsonObject price = price((long) req.number("modelId"));
        double km = req.number("distance") / 1000;
        double minutes = req.number("time") / 60;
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
        long modelId = (long) req.number("modelId");
        price(modelId);
        boolean book = Boolean.parseBoolean(req.params.get("book"));
        long bookTime = (long) req.number("bookTime");
        if (book && bookTime < System.currentTimeMillis() / 1000) {
            throw new ApiError(BAD_PARAMS, "预约时间已过");
        }
        JsonArray addresses;
        try {
            addresses = JsonParser.parseString(req.text("orderAddress")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: orderAddress");
        }
        JsonObject order = newOrder((long) req.number("businessId"), modelId, req.number("budgetFee"),
                bookTime, book, addresses);
        order.addProperty("passengerId", (long) req.number("passengerId"));
        order.addProperty("passengerName", req.text("passengerName"));
        order.addProperty("passengerPhone", req.text("passengerPhone"));
        order.addProperty("couponId", (long) req.number("couponId"));
        order.addProperty("channelAlias", req.params.get("channelAlias"));
        return order.get("orderId").getAsLong();
    }

    /** GET .../order/get/{id}: the order. */
    private Object order(Req req) throws ApiError {
        try {
            return specialOrder(Long.parseLong(req.lastPart()));
        } catch (NumberFormatException e) {
            throw new ApiError(30001, "订单不存在");
        }
    }

    /** GET lat, lng, range (metres), count: the free cars within range. */
    private Object near(Req req) throws ApiError {
        return Vehicle.near(cars, req, car -> activeOrder(car) == null);
    }

    /** GET driverId: where the car is now (it drives on at each read). */
    private Object driverLocation(Req req) throws ApiError {
        Driver car = Vehicle.byId(cars, (long) req.number("driverId"));
        if (car == null) {
            throw new ApiError(TaxiApi.DRIVER_NOT_FOUND, "司机不存在");
        }
        car.driveOn(activeOrder(car), STATUS_ARRIVAL_BOOK_PLACE, server.push());
        return car.location();
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject newOrder(long businessId, long modelId, double budgetFee, long bookTime, boolean book,
                                JsonArray addresses) {
        JsonObject order = server.store.newOrder(SPECIAL, STATUS_NEW);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", SPECIAL);
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyPhone", server.store.companyPhone);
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
        return server.store.orderOfType(orderId, SPECIAL);
    }

    private JsonObject price(long modelId) throws ApiError {
        JsonElement price = prices.get(String.valueOf(modelId));
        if (price == null) {
            throw new ApiError(BAD_PARAMS, "车型不存在");
        }
        return price.getAsJsonObject();
    }

    private void assign(JsonObject order) {
        Driver best = Vehicle.nearest(cars, Vehicle.point(order, 1), car -> activeOrder(car) == null);
        if (best != null) {
            best.assignVo(order);
        }
    }

    /** The order a car is serving (assigned, not yet finished or cancelled), or null. */
    private JsonObject activeOrder(Driver car) {
        return server.store.serving(car.id, STATUS_ASSIGN, STATUS_ARRIVAL_DESTINATION, SPECIAL);
    }

    /** An entry of orderAddressVos as the app's private-car orders have it (with a sort). */
    private static JsonObject address(int type, String text, double lat, double lng) {
        JsonObject address = Vehicle.address(type, text, lat, lng);
        address.addProperty("sort", 0);
        return address;
    }
}
