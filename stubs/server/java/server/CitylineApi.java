/*
 * Stand-in for the app's backend: the intercity-line ("cityline") endpoints of the server stand-in
 * (stations, each day's schedules with their seats and sale status, the pickup and drop-off areas
 * of a schedule, creating and reading an order) and the driver's side of a cityline order
 * (advance) for tests and runs. Stations and lines come from seed.json ("cityline"); orders live in
 * server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Vehicle.Driver;

import static server.ApiError.BAD_PARAMS;

/**
 * Routes of the cityline area, with cityline's own status table (CitylineOrder): an order is
 * created at 1 (to pay); paying (OrderApi) makes it 5 (new); then, as the line's driver does
 * through advance, 10 taken (the driver sets off to fetch the passenger), 15 on the trip, 20 the
 * driver skipped the passenger, 25 finished; rating (30) and cancelling (35) go through OrderApi.
 * A schedule on a given day has its own id (as the app books it by id alone), made the first time
 * that day is asked for; its seats are the seeded seats less those of its live orders.
 */
public class CitylineApi {

    static final String CITYLINE = "cityline";

    static final int STATUS_PAY = 1;
    static final int STATUS_TAKE = 10;
    static final int STATUS_RUN = 15;
    static final int STATUS_FINISH = 25;
    static final int STATUS_CANCEL = 35;

    /** Sale status of a schedule, as BanciInfo: 1 bookable, 2 not on sale, 3 sold out. */
    static final int SALE_OPEN = 1;
    static final int SALE_CLOSED = 2;
    static final int SALE_SOLD_OUT = 3;

    static final int NOT_BOOKABLE = 50001;
    static final int NO_SEATS = 50002;

    static final String DRIVER_LOCATION = "/api/v1/public/driver/locatoin";

    static class Station {
        long id;
        String name;
        String namePinyin;
        double latitude;
        double longitude;
    }

    static class Schedule {
        int id;
        String hour;
        int minute;
        int time;
        double ticket;
        int seats;
        int stopSaleMinute;
        boolean onSale;
    }

    static class Line {
        long lineId;
        String lineName;
        long startStationId;
        long endStationId;
        List<Schedule> schedules;
        double[][] startArea;
        double[][] endArea;
        /** The line's driver and car. */
        Driver driver;
    }

    /** A schedule on one day: what the app books. */
    static class DaySchedule {
        int id;
        String day;
        Line line;
        Schedule schedule;
    }

    private final ApiServer server;
    final List<Station> stations;
    final List<Line> lines;
    /** The lines' drivers. */
    final List<Driver> drivers = new ArrayList<>();
    private final Map<Integer, DaySchedule> daySchedules = new HashMap<>();
    private int nextDayScheduleId = 100;
    private long nextOrderNo = 1;

    CitylineApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject(CITYLINE);
        stations = server.seedList(part, "stations", Station[].class);
        lines = server.seedList(part, "lines", Line[].class);
        for (Line line : lines) {
            drivers.add(line.driver);
        }

        server.route("GET", "/api/v1/bus/city/station/list", req -> stations);
        server.route("GET", "/api/v1/bus/city/schedule/query", this::schedules);
        server.route("GET", "/api/v1/bus/city/schedule/querySchedule", this::areas);
        server.route("POST", "/api/v1/bus/city/order/save", this::create);
        server.route("GET", "/api/v1/public/queryCityLineOrder", this::order);
        // The driver-position endpoint is shared by the businesses: cityline drivers are answered
        // here, any other order type goes on to the handler registered before (taxi's).
        server.share("GET", DRIVER_LOCATION, req -> CITYLINE.equals(req.params.get("orderType")), this::driverLocation);
        // Seats come back when an order is cancelled.
        server.store.listeners.add(order -> {
            if (CITYLINE.equals(order.get("serviceType").getAsString())
                    && order.get("status").getAsInt() == STATUS_CANCEL) {
                order.addProperty("seatsReleased", true);
            }
        });
    }

    /**
     * A cityline order of the passenger's made earlier (for tests and runs): that many seats on the
     * line's first schedule of the day (yyyy-MM-dd), from its start station to its end station,
     * unpaid (status 1); returns its id.
     */
    public long placeOrder(long lineId, String day, int tickets) throws ApiError {
        synchronized (server) {
            for (Line line : lines) {
                if (line.lineId == lineId) {
                    departure(day, "00:00");
                    DaySchedule ds = daySchedule(line, line.schedules.get(0), day);
                    JsonArray addresses = new JsonArray();
                    addresses.add(address(1, station(line.startStationId)));
                    addresses.add(address(3, station(line.endStationId)));
                    return newOrder(ds, tickets, addresses, null, server.store.passengerName,
                            server.store.passengerPhone, "");
                }
            }
            throw new ApiError(BAD_PARAMS, "线路不存在");
        }
    }

    /**
     * What the line's driver does: the cityline order moves to this status (10 or more: the line's
     * driver takes it; 10 he sets off to the pickup point, 15 he has the passenger aboard and
     * heads for the drop-off point, 25 he arrived there).
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = citylineOrder(orderId);
            if (status >= STATUS_TAKE && order.get("driverId").getAsLong() == 0) {
                assign(order);
            }
            Driver driver = Vehicle.byId(drivers, order.get("driverId").getAsLong());
            if (driver != null) {
                driver.arrive(order, status, STATUS_RUN, STATUS_FINISH, server.push());
            }
            order.addProperty("updated", System.currentTimeMillis() / 1000);
            server.store.move(order, status);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** GET day (yyyy-MM-dd), startStationId, endStationId: the lines between them with that day's schedules. */
    private Object schedules(Req req) throws ApiError {
        String day = req.text("day");
        long start = (long) req.number("startStationId");
        long end = (long) req.number("endStationId");
        departure(day, "00:00");
        List<JsonObject> list = new ArrayList<>();
        for (Line line : lines) {
            if (line.startStationId != start || line.endStationId != end) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (Schedule schedule : line.schedules) {
                DaySchedule ds = daySchedule(line, schedule, day);
                JsonObject item = new JsonObject();
                item.addProperty("id", ds.id);
                item.addProperty("day", day);
                item.addProperty("hour", schedule.hour);
                item.addProperty("status", saleStatus(ds));
                item.addProperty("minute", schedule.minute);
                item.addProperty("seats", left(ds));
                item.addProperty("time", schedule.time);
                item.addProperty("ticket", schedule.ticket);
                item.addProperty("stopSaleMinute", schedule.stopSaleMinute);
                items.add(item);
            }
            JsonObject lineInfo = new JsonObject();
            lineInfo.addProperty("lineId", line.lineId);
            lineInfo.addProperty("lineName", line.lineName);
            lineInfo.add("scheduleQueryVos", items);
            list.add(lineInfo);
        }
        return list;
    }

    /** GET scheduleId, startStationId, endStationId: the corners of the pickup and drop-off areas. */
    private Object areas(Req req) throws ApiError {
        DaySchedule ds = daySchedule((int) req.number("scheduleId"));
        JsonObject result = new JsonObject();
        result.add("startCoordinateVoList", corners(ds.line.startArea, ds.line.startStationId));
        result.add("endCoordinateVoList", corners(ds.line.endArea, ds.line.endStationId));
        return result;
    }

    /**
     * POST the order form: a new order at status 1 for ticketNumber seats of the schedule, its
     * money the tickets less the coupon; answers its id. The departure comes from the schedule
     * (the app's "bookTime" is not read).
     */
    private Object create(Req req) throws ApiError {
        DaySchedule ds = daySchedule((int) req.number("scheduleId"));
        int tickets = (int) req.number("ticketNumber");
        if (tickets < 1) {
            throw new ApiError(BAD_PARAMS, "参数错误: ticketNumber");
        }
        if (saleStatus(ds) == SALE_CLOSED) {
            throw new ApiError(NOT_BOOKABLE, "该班次暂未售票");
        }
        if (left(ds) < tickets) {
            throw new ApiError(NO_SEATS, "余票不足");
        }
        JsonArray addresses;
        try {
            addresses = JsonParser.parseString(req.text("orderAddress")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: orderAddress");
        }
        return newOrder(ds, tickets, addresses, req.params.get("couponId"), req.params.get("passengerName"),
                req.params.get("passengerPhone"), req.params.get("orderRemark"));
    }

    private long newOrder(DaySchedule ds, int tickets, JsonArray addresses, String couponId,
                          String passengerName, String passengerPhone, String remark) throws ApiError {
        double money = server.wallet().useCoupon(couponId, CITYLINE, ds.schedule.ticket * tickets);

        JsonObject order = server.store.newOrder(CITYLINE, STATUS_PAY);
        order.addProperty("passengerId", server.store.passengerId);
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyPhone", server.store.companyPhone);
        order.addProperty("scheduleId", ds.id);
        order.addProperty("ticketNumber", tickets);
        order.addProperty("bookTime", departure(ds.day, ds.schedule.hour) / 1000);
        order.addProperty("minute", ds.schedule.minute);
        order.addProperty("money", money);
        JsonObject fee = new JsonObject();
        fee.addProperty("budgetFee", money);
        // Under the name the order lists read (WalletApi's my orders).
        order.add("orderFeesVo", fee);
        order.addProperty("startStationName", station(ds.line.startStationId).name);
        order.addProperty("endStationName", station(ds.line.endStationId).name);
        order.addProperty("passengerName", passengerName);
        order.addProperty("passengerPhone", passengerPhone);
        order.addProperty("orderRemark", remark);
        order.addProperty("driverId", 0);
        order.add("orderAddressVos", addresses);
        return order.get("orderId").getAsLong();
    }

    /** GET orderId: the cityline order. */
    private Object order(Req req) throws ApiError {
        return citylineOrder((long) req.number("orderId"));
    }

    /** GET driverId: where the line's driver is now (he drives on a third of the way at each read). */
    private Object driverLocation(Req req) throws ApiError {
        long driverId = (long) req.number("driverId");
        Driver driver = Vehicle.byId(drivers, driverId);
        if (driver == null) {
            throw new ApiError(TaxiApi.DRIVER_NOT_FOUND, "司机不存在");
        }
        for (JsonObject order : server.store.orders.values()) {
            int status = order.get("status").getAsInt();
            if (CITYLINE.equals(order.get("serviceType").getAsString()) && order.has("driverId")
                    && order.get("driverId").getAsLong() == driverId
                    && status >= STATUS_TAKE && status < STATUS_FINISH) {
                driver.driveOn(order, STATUS_TAKE, server.push());
            }
        }
        return driver.location();
    }

    // ---------------------------------------------------------------------------------------------

    private DaySchedule daySchedule(Line line, Schedule schedule, String day) {
        for (DaySchedule ds : daySchedules.values()) {
            if (ds.schedule == schedule && ds.day.equals(day)) {
                return ds;
            }
        }
        DaySchedule ds = new DaySchedule();
        ds.id = nextDayScheduleId++;
        ds.day = day;
        ds.line = line;
        ds.schedule = schedule;
        daySchedules.put(ds.id, ds);
        return ds;
    }

    private DaySchedule daySchedule(int id) throws ApiError {
        DaySchedule ds = daySchedules.get(id);
        if (ds == null) {
            throw new ApiError(BAD_PARAMS, "班次不存在");
        }
        return ds;
    }

    /** Seeded seats less those of the schedule's orders that are not cancelled. */
    private int left(DaySchedule ds) {
        int taken = 0;
        for (JsonObject order : server.store.orders.values()) {
            if (CITYLINE.equals(order.get("serviceType").getAsString()) && order.has("scheduleId")
                    && order.get("scheduleId").getAsInt() == ds.id && !order.has("seatsReleased")) {
                taken += order.get("ticketNumber").getAsInt();
            }
        }
        return Math.max(0, ds.schedule.seats - taken);
    }

    /** Not on sale (seeded so, or sale ended stopSaleMinute before departure), sold out, or open. */
    private int saleStatus(DaySchedule ds) throws ApiError {
        long saleEnds = departure(ds.day, ds.schedule.hour) - ds.schedule.stopSaleMinute * 60 * 1000L;
        if (!ds.schedule.onSale || System.currentTimeMillis() > saleEnds) {
            return SALE_CLOSED;
        }
        return left(ds) == 0 ? SALE_SOLD_OUT : SALE_OPEN;
    }

    /** Milliseconds of "yyyy-MM-dd HH:mm" in the machine's zone (the app's). */
    private static long departure(String day, String hour) throws ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            format.setLenient(false);
            return format.parse(day + " " + hour).getTime();
        } catch (ParseException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: day");
        }
    }

    private JsonArray corners(double[][] area, long stationId) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < area.length; i++) {
            JsonObject corner = new JsonObject();
            corner.addProperty("latitude", area[i][0]);
            corner.addProperty("longitude", area[i][1]);
            corner.addProperty("sort", i);
            corner.addProperty("stationId", stationId);
            list.add(corner);
        }
        return list;
    }

    private Station station(long id) throws ApiError {
        for (Station station : stations) {
            if (station.id == id) {
                return station;
            }
        }
        throw new ApiError(BAD_PARAMS, "站点不存在");
    }

    private JsonObject citylineOrder(long orderId) throws ApiError {
        return server.store.orderOfType(orderId, CITYLINE);
    }

    private void assign(JsonObject order) throws ApiError {
        daySchedule(order.get("scheduleId").getAsInt()).line.driver.assignFlat(order);
    }

    /** An entry of orderAddressVos at a station, as the app's cityline orders have it (with a sort). */
    private static JsonObject address(int type, Station station) {
        JsonObject address = Vehicle.address(type, station.name, station.latitude, station.longitude);
        address.addProperty("sort", 0);
        return address;
    }
}
