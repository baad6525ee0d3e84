/*
 * Stand-in for the app's backend: the intercity carpool ("carpool") endpoints of the server
 * stand-in (stations, airport lines, the shifts of a day with their time slots and seats, the
 * pickup and drop-off fences of a station pair, creating and reading a carpool order), the
 * carpool drivers' positions and running carpool orders on the routes the businesses share, and
 * the driver's side of a carpool order (advance) for tests and runs. Stations, lines and drivers
 * come from seed.json ("carpool"); orders live in server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Vehicle.Driver;

import static server.ApiError.BAD_PARAMS;

/**
 * Routes of the carpool area. A line runs from one station to another with time slots; each slot
 * runs every day with its number of seats. The id of a slot on a day (the app's timeSlotId) is
 * yyyyMMdd * 1000 + the slot's id. A carpool order is created at 1 (waiting for payment; paying
 * goes through OrderApi and makes it 5) and moved by advance as the driver would: 10 assigned (the
 * shift's car), 15 set out, 20 at the pickup (the wait starts), 25 passenger on board, 30 arrived,
 * 35 passenger missed; cancelling (45) and rating (40) go through OrderApi. While an order is
 * assigned its car drives on at each position read, a third of the way left to the pickup (up to
 * 20) or to the destination (25).
 */
public class PincheApi {

    static final String CARPOOL = "carpool";

    static final int STATUS_PAY = 1;
    static final int STATUS_ASSIGN = 10;
    static final int STATUS_START = 15;
    static final int STATUS_ARRIVED = 20;
    static final int STATUS_RUNNING = 25;
    static final int STATUS_FINISH = 30;
    static final int STATUS_SKIP = 35;
    static final int STATUS_REVIEW = 40;
    static final int STATUS_CANCEL = 45;

    static final int DRIVER_NOT_FOUND = 30003;
    static final int NO_SEATS = 30010;
    static final int SLOT_CLOSED = 30011;
    static final int OUT_OF_AREA = 30012;
    static final int WRONG_STATUS = 30013;

    static final String DRIVER_LOCATION = "/api/v1/public/driver/locatoin";
    static final String RUNNING_ORDERS = "/api/v1/public/passenger/running/orders";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A station, with the JSON names the app's Station reads. */
    static class Station {
        long id;
        String name;
        String namePinyin;
        String address;
        double latitude;
        double longitude;
    }

    static class TimeSlot {
        long id;
        /** "HH:mm-HH:mm". */
        String timeSlot;
        int seats;
    }

    static class Line {
        long id;
        String lineName;
        String shortName;
        boolean airport;
        long startStationId;
        long endStationId;
        double ticket;
        List<TimeSlot> timeSlots;
        /** Vertices {lat, lng} of the pickup area around the start station (none: no area). */
        double[][] startFence;
        double[][] endFence;
    }

    /** Minutes an unpaid order may wait for payment (tests may shorten it). */
    public int payMinute;
    /** Minutes the driver waits at the pickup. */
    public int waitMinute;

    private final ApiServer server;
    final List<Station> stations;
    final List<Line> lines;
    /** The carpool cars and their drivers, as seeded. */
    final List<Driver> drivers;
    private long nextOrderNo = 1;
    /** Seats booked per slot-of-a-day id. */
    private final Map<Long, Integer> booked = new HashMap<>();

    PincheApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject(CARPOOL);
        payMinute = part.get("payMinute").getAsInt();
        waitMinute = part.get("waitMinute").getAsInt();
        stations = server.seedList(part, "stations", Station[].class);
        lines = server.seedList(part, "lines", Line[].class);
        drivers = server.seedList(part, "drivers", Driver[].class);

        server.route("GET", "/api/v1/carpool/passenger/station", req -> stations);
        server.route("GET", "/api/v1/carpool/passenger/line", req -> airportLines());
        server.route("GET", "/api/v1/carpool/passenger/schedule", this::schedule);
        server.route("GET", "/api/v1/carpool/passenger/coordinate/getCoordinates", this::fences);
        server.route("POST", "/api/v1/carpool/passenger/order", this::create);
        server.route("GET", "/api/v1/carpool/passenger/order/queryOne", req -> carpoolOrder((long) req.number("orderId")));

        // Shared with the other areas, which answer for the other service types and drivers; the
        // running orders of carpool are the passenger's not yet finished.
        server.share("GET", DRIVER_LOCATION, req -> CARPOOL.equals(req.params.get("orderType"))
                && Vehicle.byId(drivers, (long) req.number("driverId")) != null, this::driverLocation);
        server.share("GET", RUNNING_ORDERS, req -> CARPOOL.equals(req.params.get("serviceType")),
                req -> server.store.running(CARPOOL, status -> status < STATUS_FINISH));
    }

    /**
     * What the driver does: the carpool order moves to this status (10, 15, 20, 25, 30 or 35). A
     * paid order reaching 10 gets the car of its shift; at 20 the car is at the pickup and the
     * wait starts, at 30 it is at the destination.
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = carpoolOrder(orderId);
            int now = order.get("status").getAsInt();
            if (status < STATUS_ASSIGN || status > STATUS_SKIP || status % 5 != 0
                    || now == STATUS_PAY || now >= STATUS_FINISH) {
                throw new ApiError(WRONG_STATUS, "订单状态不允许此操作");
            }
            if (order.get("driverId").getAsLong() == 0) {
                assign(order);
            }
            Driver driver = driverOf(order);
            long seconds = System.currentTimeMillis() / 1000;
            if (status == STATUS_ARRIVED) {
                order.addProperty("arriveTime", seconds);
            } else if (status == STATUS_FINISH) {
                order.addProperty("finishTime", seconds);
            }
            driver.arrive(order, status, STATUS_ARRIVED, STATUS_FINISH, server.push());
            server.store.move(order, status);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private List<JsonObject> airportLines() {
        List<JsonObject> list = new ArrayList<>();
        for (Line line : lines) {
            if (line.airport) {
                JsonObject item = new JsonObject();
                item.addProperty("id", line.id);
                item.addProperty("shortName", line.shortName);
                item.addProperty("startStation", station(line.startStationId).name);
                item.addProperty("endStation", station(line.endStationId).name);
                item.add("startStationVo", server.gson.toJsonTree(station(line.startStationId)));
                item.add("endStationVo", server.gson.toJsonTree(station(line.endStationId)));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * GET startStationId, endStationId, day (yyyy-MM-dd): per line between the stations, its slots
     * on that day that still have seats and have not set out yet.
     */
    private Object schedule(Req req) throws ApiError {
        long start = (long) req.number("startStationId");
        long end = (long) req.number("endStationId");
        LocalDate day = req.day("day");
        List<JsonObject> list = new ArrayList<>();
        for (Line line : lines) {
            if (line.startStationId != start || line.endStationId != end) {
                continue;
            }
            JsonArray shifts = new JsonArray();
            for (TimeSlot slot : line.timeSlots) {
                if (seatsLeft(slot, day) > 0 && !departed(slot, day)) {
                    JsonObject shift = new JsonObject();
                    shift.addProperty("timeSlotId", slotOfDay(slot, day));
                    shift.addProperty("lineId", line.id);
                    shift.addProperty("lineName", line.lineName);
                    shift.addProperty("timeSlot", slot.timeSlot);
                    shift.addProperty("day", day.format(DAY));
                    shift.addProperty("ticket", line.ticket);
                    shifts.add(shift);
                }
            }
            if (shifts.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("scheduleQueryVos", shifts);
                list.add(group);
            }
        }
        return list;
    }

    /**
     * GET startStationId, endStationId: the pickup and drop-off areas of the line between them, as
     * flat lists of points (a flat result: the lists beside code and message).
     */
    private Object fences(Req req) throws ApiError {
        Line line = lineBetween((long) req.number("startStationId"), (long) req.number("endStationId"));
        return new ApiServer.Flat()
                .with("startCoordinateVoList", fencePoints(line == null ? null : line.startFence, line == null ? 0 : line.startStationId))
                .with("endCoordinateVoList", fencePoints(line == null ? null : line.endFence, line == null ? 0 : line.endStationId));
    }

    private static JsonArray fencePoints(double[][] fence, long stationId) {
        JsonArray points = new JsonArray();
        if (fence != null) {
            for (int i = 0; i < fence.length; i++) {
                JsonObject point = new JsonObject();
                point.addProperty("sort", i);
                point.addProperty("stationId", stationId);
                point.addProperty("latitude", fence[i][0]);
                point.addProperty("longitude", fence[i][1]);
                points.add(point);
            }
        }
        return points;
    }

    /**
     * POST timeSlotId, startStationId, endStationId, ticketNumber, passengerPhone, companyId,
     * orderAddress (JSON: the pickup, type 1, and the drop-off, type 3), orderRemark[, couponId],
     * channelAlias: books the seats on the shift; answers the new order's id. A pickup or drop-off
     * outside its station's area, too few seats or a shift that has set out are refused.
     */
    private Object create(Req req) throws ApiError {
        long slotDayId = (long) req.number("timeSlotId");
        Line line = lineBetween((long) req.number("startStationId"), (long) req.number("endStationId"));
        TimeSlot slot = null;
        if (line != null) {
            for (TimeSlot s : line.timeSlots) {
                if (s.id == slotDayId % 1000) {
                    slot = s;
                }
            }
        }
        LocalDate day;
        try {
            day = LocalDate.parse(String.valueOf(slotDayId / 1000), DAY_ID);
        } catch (DateTimeParseException e) {
            day = null;
        }
        if (slot == null || day == null) {
            throw new ApiError(BAD_PARAMS, "班次不存在");
        }
        if (departed(slot, day)) {
            throw new ApiError(SLOT_CLOSED, "该班次已发车");
        }
        int tickets = (int) req.number("ticketNumber");
        if (tickets < 1 || tickets > seatsLeft(slot, day)) {
            throw new ApiError(NO_SEATS, "余票不足");
        }
        JsonArray addresses = new JsonArray();
        try {
            for (JsonElement e : JsonParser.parseString(req.params.get("orderAddress")).getAsJsonArray()) {
                addresses.add(e.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: orderAddress");
        }
        JsonObject order = new JsonObject();
        order.add("orderAddressVos", addresses);
        if (!inside(line.startFence, point(order, 1)) || !inside(line.endFence, point(order, 3))) {
            throw new ApiError(OUT_OF_AREA, "上下车地点不在服务范围内");
        }
        booked.merge(slotDayId, tickets, Integer::sum);
        order = server.store.newOrder(CARPOOL, STATUS_PAY);
        order.add("orderAddressVos", addresses);

        Station start = station(line.startStationId);
        Station end = station(line.endStationId);
        order.addProperty("passengerId", server.store.passengerId);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", CARPOOL);
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyName", server.store.companyName);
        order.addProperty("companyPhone", server.store.companyPhone);
        order.addProperty("lineId", line.id);
        order.addProperty("lineName", line.lineName);
        order.addProperty("scheduleId", slotDayId);
        order.addProperty("timeSlot", slot.timeSlot);
        order.addProperty("bookTime", departure(slot, day) / 1000);
        order.addProperty("startStationId", start.id);
        order.addProperty("startStationName", start.name);
        order.addProperty("endStationId", end.id);
        order.addProperty("endStationName", end.name);
        order.addProperty("startAddress", address(order, 1));
        order.addProperty("endAddress", address(order, 3));
        order.addProperty("ticketNumber", tickets);
        order.addProperty("passengerPhone", req.params.get("passengerPhone"));
        order.addProperty("orderRemark", req.params.get("orderRemark"));
        double money = server.wallet().useCoupon(req.params.get("couponId"), CARPOOL, line.ticket * tickets);
        order.addProperty("money", money);
        // The same money under the name the order lists read (WalletApi's my orders).
        JsonObject fee = new JsonObject();
        fee.addProperty("budgetFee", money);
        order.add("orderFeesVo", fee);
        order.addProperty("payMinute", payMinute);
        order.addProperty("waitMinute", waitMinute);
        order.addProperty("driverId", 0);
        order.addProperty("arriveTime", 0);
        order.addProperty("finishTime", 0);
        return order.get("orderId").getAsLong();
    }

    /** GET driverId, orderType, companyId: where a carpool car is now (others: their area). */
    private Object driverLocation(Req req) throws ApiError {
        Driver driver = Vehicle.byId(drivers, (long) req.number("driverId"));
        if (driver == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        JsonObject order = activeOrder(driver);
        if (order != null) {
            int status = order.get("status").getAsInt();
            if (status == STATUS_RUNNING) {
                driver.moveTo(point(order, 3), 1 / 3.0);
                server.push().driverMoved(order, driver);
            } else if (status < STATUS_ARRIVED) {
                driver.moveTo(point(order, 1), 1 / 3.0);
                server.push().driverMoved(order, driver);
            }
        }
        return driver.location();
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject carpoolOrder(long orderId) throws ApiError {
        return server.store.orderOfType(orderId, CARPOOL);
    }

    /**
     * The car already serving this order's shift, else the free car nearest the pickup; its
     * driver and vehicle go into the order.
     */
    private void assign(JsonObject order) throws ApiError {
        Driver chosen = null;
        for (JsonObject other : server.store.orders.values()) {
            if (other != order && CARPOOL.equals(other.get("serviceType").getAsString())
                    && other.has("scheduleId") && other.get("scheduleId").getAsLong() == order.get("scheduleId").getAsLong()
                    && other.has("driverId") && other.get("driverId").getAsLong() != 0) {
                chosen = driverOf(other);
            }
        }
        if (chosen == null) {
            chosen = Vehicle.nearest(drivers, point(order, 1), driver -> activeOrder(driver) == null);
        }
        if (chosen == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "暂无可派车辆");
        }
        chosen.assignFlat(order);
    }

    private Driver driverOf(JsonObject order) throws ApiError {
        Driver driver = Vehicle.byId(drivers, order.get("driverId").getAsLong());
        if (driver == null) {
            throw new ApiError(DRIVER_NOT_FOUND, "司机不存在");
        }
        return driver;
    }

    /** The carpool order a car is serving (assigned up to on board), or null. */
    private JsonObject activeOrder(Driver driver) {
        return server.store.serving(driver.id, STATUS_ASSIGN, STATUS_RUNNING, CARPOOL);
    }

    private Station station(long id) {
        for (Station station : stations) {
            if (station.id == id) {
                return station;
            }
        }
        throw new IllegalStateException("seed.json carpool: no station " + id);
    }

    private Line lineBetween(long start, long end) {
        for (Line line : lines) {
            if (line.startStationId == start && line.endStationId == end) {
                return line;
            }
        }
        return null;
    }

    private static long slotOfDay(TimeSlot slot, LocalDate day) {
        return Long.parseLong(day.format(DAY_ID)) * 1000 + slot.id;
    }

    private int seatsLeft(TimeSlot slot, LocalDate day) {
        return slot.seats - booked.getOrDefault(slotOfDay(slot, day), 0);
    }

    /** Epoch milliseconds of the slot's start on that day (the machine's time zone). */
    private static long departure(TimeSlot slot, LocalDate day) {
        LocalTime time = LocalTime.parse(slot.timeSlot.split("-")[0]);
        return LocalDateTime.of(day, time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static boolean departed(TimeSlot slot, LocalDate day) {
        return departure(slot, day) <= System.currentTimeMillis();
    }

    /** Whether the point lies in the area (even-odd rule); a line without an area takes any point. */
    private static boolean inside(double[][] fence, double[] point) {
        if (fence == null || fence.length < 3) {
            return true;
        }
        boolean in = false;
        for (int i = 0, j = fence.length - 1; i < fence.length; j = i++) {
            if ((fence[i][0] > point[0]) != (fence[j][0] > point[0])
                    && point[1] < fence[i][1] + (point[0] - fence[i][0]) * (fence[j][1] - fence[i][1])
                    / (fence[j][0] - fence[i][0])) {
                in = !in;
            }
        }
        return in;
    }

    /** The order's address of this type (1 start, 3 end) as {lat, lng}. */
    private static double[] point(JsonObject order, int type) throws ApiError {
        JsonObject address = addressOf(order, type);
        return new double[]{address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble()};
    }

    private static String address(JsonObject order, int type) throws ApiError {
        return addressOf(order, type).get("address").getAsString();
    }

    private static JsonObject addressOf(JsonObject order, int type) throws ApiError {
        for (JsonElement e : order.getAsJsonArray("orderAddressVos")) {
            JsonObject address = e.getAsJsonObject();
            if (address.has("type") && address.get("type").getAsInt() == type
                    && address.has("latitude") && address.has("longitude") && address.has("address")) {
                return address;
            }
        }
        throw new ApiError(BAD_PARAMS, "参数错误: orderAddress");
    }
}
