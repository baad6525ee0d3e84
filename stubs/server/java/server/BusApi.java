/*
 * Stand-in for the app's backend: the bus endpoints of the server stand-in, shared by the custom
 * bus ("custom") and the coach ("country") under /api/v1/bus/country/passenger/ (stations, lines
 * with their stops, the runs of a day with their seats and stop-sale time, creating and reading an
 * order), the bus drivers' positions and the passenger's unfinished bus orders on the routes the
 * businesses share, and the driver's side of a bus order (advance) for tests and runs. Stations,
 * lines, their daily timetable and drivers come from seed.json ("bus"); orders live in
 * server.store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static server.ApiError.BAD_PARAMS;

/**
 * Routes of the bus area. A line stops at its stations in order and runs at its timetable's times
 * every day; the runs of today and the next six days are made at start (tests add others with
 * addRun), each with its own id and seats. An order (service type "country", order type "custom"
 * or "country" as the app sends it) is created at 1 (waiting for payment; paying goes through
 * OrderApi and makes it 5) with the run's driver and bus, and moved by advance as the driver
 * would: 6 the bus is coming, 8 it is at the boarding stop (the wait starts), 10 passenger on
 * board, 15 arrived, 20 passenger missed; cancelling (30, the seats come back) and rating (25) go
 * through OrderApi.
 */
public class BusApi {

    static final String COUNTRY = "country";

    static final int STATUS_PAY = 1;
    static final int STATUS_NEW = 5;
    static final int STATUS_COMING = 6;
    static final int STATUS_ARRIVED = 8;
    static final int STATUS_RUNNING = 10;
    static final int STATUS_FINISH = 15;
    static final int STATUS_INVALID = 20;
    static final int STATUS_CANCEL = 30;

    static final int WRONG_STATUS = 30013;
    static final int NO_SEATS = 60001;
    static final int SALE_STOPPED = 60002;

    static final String PREFIX = "/api/v1/bus/country/passenger/";
    static final String DRIVER_LOCATION = "/api/v1/public/driver/locatoin";
    static final String RUNNING_ORDERS = "/api/v1/public/passenger/running/orders";

    /** A station, with the JSON names the app's Station reads. */
    static class Station {
        long id;
        String name;
        String namePinyin;
        String address;
        double latitude;
        double longitude;
    }

    static class Line {
        long id;
        String name;
        /** Its stops in riding order. */
        long[] stationIds;
        /** Departure times "HH:mm" of every day. */
        String[] times;
        int seats;
        double ticket;
        int stopSaleMinute;
        /** 1: seats not limited. */
        int restrict;
        long driverId;
    }

    static class Driver {
        long id;
        String name;
        String phone;
        double star;
        String photo;
        String vehicleNo;
        String brand;
        String model;
        String vehicleColor;
    }

    /** A run of a line at one time; seats counts those left. */
    static class Run {
        long id;
        Line line;
        /** Departure, epoch seconds. */
        long time;
        int seats;
        int stopSaleMinute;
    }

    /** Minutes an unpaid order may wait for payment. */
    public int payMinute;
    /** Minutes the bus waits at the boarding stop. */
    public int waitMinute;

    private final ApiServer server;
    final List<Station> stations;
    final List<Line> lines;
    final List<Driver> drivers;
    final List<Run> runs = new ArrayList<>();
    private long nextRunId = 7001;
    private long nextOrderNo = 1;

    BusApi(ApiServer server, JsonObject seed) {
        this.server = server;
        JsonObject part = seed.getAsJsonObject("bus");
        payMinute = part.get("payMinute").getAsInt();
        waitMinute = part.get("waitMinute").getAsInt();
        stations = server.seedList(part, "stations", Station[].class);
        lines = server.seedList(part, "lines", Line[].class);
        drivers = server.seedList(part, "drivers", Driver[].class);
        LocalDate today = LocalDate.now();
        for (int d = 0; d < 7; d++) {
            for (Line line : lines) {
                for (String time : line.times) {
                    newRun(line, epoch(today.plusDays(d), LocalTime.parse(time)), line.seats, line.stopSaleMinute);
                }
            }
        }

        server.route("GET", PREFIX + "station", req -> stations);
        server.route("GET", PREFIX + "line", req -> hotLines());
        server.route("GET", PREFIX + "line/queryByStationId", this::linesBetween);
        server.route("GET", PREFIX + "line/", req -> lineDetail(line(idInPath(req))));
        server.route("GET", PREFIX + "station/queryByLineId", req -> stops(line((long) req.number("lineId"))));
        server.route("GET", PREFIX + "schedule/queryList", this::schedules);
        server.route("POST", PREFIX + "order/save", this::create);
        server.route("GET", PREFIX + "order/queryOne", req -> busOrder((long) req.number("orderId")));

        // Shared with the other areas, which answer for the other service types; the running orders
        // of "country" are the passenger's bus orders not yet over.
        server.share("GET", DRIVER_LOCATION, req -> COUNTRY.equals(req.params.get("orderType")), this::driverLocation);
        server.share("GET", RUNNING_ORDERS, req -> COUNTRY.equals(req.params.get("serviceType")),
                req -> server.store.running(COUNTRY, status -> status <= STATUS_RUNNING));
        // Seats come back when an order is cancelled.
        server.store.listeners.add(order -> {
            if (COUNTRY.equals(order.get("serviceType").getAsString())
                    && order.get("status").getAsInt() == STATUS_CANCEL && order.has("scheduleId")
                    && !order.has("seatsReleased")) {
                order.addProperty("seatsReleased", true);
                Run run = runOf(order.get("scheduleId").getAsLong());
                if (run != null) {
                    run.seats += order.get("ticketNumber").getAsInt();
                }
            }
        });
    }

    /**
     * An extra run of the line (for tests and runs: e.g. one that leaves in a few minutes);
     * answers its id.
     */
    public long addRun(long lineId, long timeSeconds, int seats, int stopSaleMinute) throws ApiError {
        synchronized (server) {
            return newRun(line(lineId), timeSeconds, seats, stopSaleMinute).id;
        }
    }

    /**
     * A bus order of the passenger's made earlier (for tests and runs), as the app's POST makes
     * it; answers its id.
     */
    public long placeOrder(long runId, long startStationId, long endStationId, int tickets, String orderType)
            throws ApiError {
        synchronized (server) {
            return book(runId, startStationId, endStationId, tickets, server.store.passengerPhone,
                    "", orderType);
        }
    }

    /**
     * What the driver does: the bus order moves to this status (6, 8, 10, 15 or 20). At 8 the bus
     * is at the boarding stop and the wait starts; at 15 the trip is over.
     */
    public void advance(long orderId, int status) throws ApiError {
        synchronized (server) {
            JsonObject order = busOrder(orderId);
            int now = order.get("status").getAsInt();
            if (now == STATUS_PAY || now >= STATUS_FINISH || (status != STATUS_COMING && status != STATUS_ARRIVED
                    && status != STATUS_RUNNING && status != STATUS_FINISH && status != STATUS_INVALID)) {
                throw new ApiError(WRONG_STATUS, "订单状态不允许此操作");
            }
            long seconds = System.currentTimeMillis() / 1000;
            if (status == STATUS_ARRIVED) {
                order.addProperty("arriveTime", seconds);
            } else if (status == STATUS_FINISH) {
                order.addProperty("finishTime", seconds);
            }
            server.store.move(order, status);
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Every line, as the app's AirportLineBean (its first and last stops). */
    private List<JsonObject> hotLines() {
        List<JsonObject> list = new ArrayList<>();
        for (Line line : lines) {
            Station start = station(line.stationIds[0]);
            Station end = station(line.stationIds[line.stationIds.length - 1]);
            JsonObject item = new JsonObject();
            item.addProperty("id", line.id);
            item.addProperty("startStationId", start.id);
            item.addProperty("startStation", start.name);
            item.addProperty("endStationId", end.id);
            item.addProperty("endStation", end.name);
            list.add(item);
        }
        return list;
    }

    /** GET startStationId, endStationId: the lines stopping at both, in that order (Busline). */
    private Object linesBetween(Req req) throws ApiError {
        long start = (long) req.number("startStationId");
        long end = (long) req.number("endStationId");
        LocalDate today = LocalDate.now();
        List<JsonObject> list = new ArrayList<>();
        for (Line line : lines) {
            if (serves(line, start, end)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", line.id);
                item.addProperty("shortName", line.name);
                item.addProperty("firstHour", epoch(today, LocalTime.parse(line.times[0])));
                item.addProperty("lastHour", epoch(today, LocalTime.parse(line.times[line.times.length - 1])));
                list.add(item);
            }
        }
        return list;
    }

    /** GET .../line/{id}: the line's stations with their points (LineDetailBean). */
    private JsonObject lineDetail(Line line) {
        JsonArray list = new JsonArray();
        for (long id : line.stationIds) {
            Station station = station(id);
            JsonObject item = new JsonObject();
            item.addProperty("name", station.name);
            item.addProperty("address", station.address);
            item.addProperty("latitude", station.latitude);
            item.addProperty("longitude", station.longitude);
            list.add(item);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("id", line.id);
        detail.addProperty("name", line.name);
        detail.add("stations", list);
        return detail;
    }

    /** GET lineId: the line's stops (StationBean). */
    private List<JsonObject> stops(Line line) {
        List<JsonObject> list = new ArrayList<>();
        for (long id : line.stationIds) {
            Station station = station(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", station.id);
            item.addProperty("name", station.name);
            item.addProperty("address", station.address);
            list.add(item);
        }
        return list;
    }

    /**
     * GET startStationId, endStationId, day (yyyy-MM-dd): the runs that day of the lines stopping
     * at both, by time, those past their stop-sale time included (the app shows them closed).
     */
    private Object schedules(Req req) throws ApiError {
        long start = (long) req.number("startStationId");
        long end = (long) req.number("endStationId");
        LocalDate day = req.day("day");
        long from = epoch(day, LocalTime.MIDNIGHT);
        long to = epoch(day.plusDays(1), LocalTime.MIDNIGHT);
        List<Run> found = new ArrayList<>();
        for (Run run : runs) {
            if (run.time >= from && run.time < to && serves(run.line, start, end)) {
                found.add(run);
            }
        }
        found.sort((a, b) -> Long.compare(a.time, b.time));
        List<JsonObject> list = new ArrayList<>();
        for (Run run : found) {
            JsonObject item = new JsonObject();
            item.addProperty("id", run.id);
            item.addProperty("lineId", run.line.id);
            item.addProperty("lineName", run.line.name);
            item.addProperty("time", run.time);
            item.addProperty("seats", run.seats);
            item.addProperty("ticket", run.line.ticket);
            item.addProperty("restrict", run.line.restrict);
            item.addProperty("stopSaleMinute", run.stopSaleMinute);
            list.add(item);
        }
        return list;
    }

    /**
     * POST startStationId, endStationId, scheduleId, lineId, ticketNumber, passengerPhone,
     * orderRemark, orderType, channelAlias: books the seats on the run; answers the new order's
     * id. A run past its stop-sale time, too few seats or stops the run doesn't serve are refused.
     */
    private Object create(Req req) throws ApiError {
        Run run = runOf((long) req.number("scheduleId"));
        if (run == null || run.line.id != (long) req.number("lineId")) {
            throw new ApiError(BAD_PARAMS, "班次不存在");
        }
        String phone = req.text("passengerPhone");
        return book(run.id, (long) req.number("startStationId"), (long) req.number("endStationId"),
                (int) req.number("ticketNumber"), phone, req.params.get("orderRemark"), req.params.get("orderType"));
    }

    private long book(long runId, long startId, long endId, int tickets, String phone, String remark,
                      String orderType) throws ApiError {
        Run run = runOf(runId);
        if (run == null || !serves(run.line, startId, endId)) {
            throw new ApiError(BAD_PARAMS, "班次不存在");
        }
        if (System.currentTimeMillis() / 1000 >= run.time - run.stopSaleMinute * 60L) {
            throw new ApiError(SALE_STOPPED, "该班次已停售");
        }
        if (tickets < 1 || (run.line.restrict != 1 && tickets > run.seats)) {
            throw new ApiError(NO_SEATS, "余票不足");
        }
        run.seats -= tickets;
        Station start = station(startId);
        Station end = station(endId);
        Driver driver = driver(run.line.driverId);

        JsonObject order = server.store.newOrder(COUNTRY, STATUS_PAY);
        // Digits only: the app reads it as a number in QuanoraBaseOrder.
        order.addProperty("orderNo", String.format("%d%04d", order.get("created").getAsLong(), nextOrderNo++));
        order.addProperty("orderType", orderType == null ? COUNTRY : orderType);
        order.addProperty("passengerId", server.store.passengerId);
        order.addProperty("passengerName", server.store.passengerName);
        order.addProperty("passengerPhone", phone);
        order.addProperty("orderRemark", remark);
        order.addProperty("companyId", server.store.companyId);
        order.addProperty("companyName", server.store.companyName);
        order.addProperty("companyPhone", server.store.companyPhone);
        order.addProperty("lineId", run.line.id);
        order.addProperty("lineName", run.line.name);
        order.addProperty("scheduleId", run.id);
        order.addProperty("bookTime", run.time);
        order.addProperty("ticketNumber", tickets);
        order.addProperty("money", run.line.ticket * tickets);
        order.addProperty("payMinute", payMinute);
        order.addProperty("waitMinute", waitMinute);
        order.addProperty("rideCode", 100000 + order.get("orderId").getAsLong() % 900000);
        order.addProperty("startStationId", start.id);
        order.addProperty("startStationName", start.name);
        order.addProperty("startAddress", start.address);
        order.addProperty("endStationId", end.id);
        order.addProperty("endStationName", end.name);
        order.addProperty("endAddress", end.address);
        JsonArray addresses = new JsonArray();
        addresses.add(Vehicle.address(1, start.address, start.latitude, start.longitude));
        addresses.add(Vehicle.address(3, end.address, end.latitude, end.longitude));
        order.add("orderAddressVos", addresses);
        order.addProperty("driverId", driver.id);
        order.addProperty("driverNickName", driver.name);
        // What the order list hands the rating screen.
        order.addProperty("driverName", driver.name);
        order.addProperty("driverPhone", driver.phone);
        order.addProperty("portraitPath", driver.photo);
        order.addProperty("star", driver.star);
        order.addProperty("vehicleNo", driver.vehicleNo);
        order.addProperty("brand", driver.brand);
        order.addProperty("model", driver.model);
        order.addProperty("vehicleColor", driver.vehicleColor);
        order.addProperty("arriveTime", 0);
        order.addProperty("finishTime", 0);
        return order.get("orderId").getAsLong();
    }

    /**
     * GET driverId, orderType, companyId: for a bus, where it is for its live order (at the
     * line's first stop when new, half way to the boarding stop when coming, at it when arrived,
     * half way to the alighting stop with the passenger on board); others: their area.
     */
    private Object driverLocation(Req req) throws ApiError {
        long driverId = (long) req.number("driverId");
        driver(driverId);
        JsonObject live = null;
        for (JsonObject order : server.store.orders.values()) {
            int status = order.get("status").getAsInt();
            if (COUNTRY.equals(order.get("serviceType").getAsString()) && order.has("driverId")
                    && order.get("driverId").getAsLong() == driverId
                    && status >= STATUS_NEW && status <= STATUS_RUNNING) {
                live = order;
            }
        }
        double[] point;
        if (live == null) {
            point = point(station(lineOfDriver(driverId).stationIds[0]));
        } else {
            Line line = line(live.get("lineId").getAsLong());
            double[] first = point(station(line.stationIds[0]));
            double[] boarding = point(station(live.get("startStationId").getAsLong()));
            double[] alighting = point(station(live.get("endStationId").getAsLong()));
            int status = live.get("status").getAsInt();
            if (status == STATUS_COMING) {
                point = halfWay(first, boarding);
            } else if (status == STATUS_ARRIVED) {
                point = boarding;
            } else if (status == STATUS_RUNNING) {
                point = halfWay(boarding, alighting);
            } else {
                point = first;
            }
        }
        JsonObject loc = new JsonObject();
        loc.addProperty("latitude", point[0]);
        loc.addProperty("longitude", point[1]);
        loc.addProperty("bearing", 0);
        return loc;
    }

    // ---------------------------------------------------------------------------------------------

    private Run newRun(Line line, long time, int seats, int stopSaleMinute) {
        Run run = new Run();
        run.id = nextRunId++;
        run.line = line;
        run.time = time;
        run.seats = seats;
        run.stopSaleMinute = stopSaleMinute;
        runs.add(run);
        return run;
    }

    private JsonObject busOrder(long orderId) throws ApiError {
        return server.store.orderOfType(orderId, COUNTRY);
    }

    private Run runOf(long id) {
        for (Run run : runs) {
            if (run.id == id) {
                return run;
            }
        }
        return null;
    }

    /** Whether the line stops at start and later at end. */
    private static boolean serves(Line line, long start, long end) {
        int from = -1;
        for (int i = 0; i < line.stationIds.length; i++) {
            if (line.stationIds[i] == start) {
                from = i;
            } else if (line.stationIds[i] == end && from >= 0) {
                return true;
            }
        }
        return false;
    }

    private Line line(long id) throws ApiError {
        for (Line line : lines) {
            if (line.id == id) {
                return line;
            }
        }
        throw new ApiError(BAD_PARAMS, "线路不存在");
    }

    private Line lineOfDriver(long driverId) throws ApiError {
        for (Line line : lines) {
            if (line.driverId == driverId) {
                return line;
            }
        }
        throw new ApiError(BAD_PARAMS, "司机不存在");
    }

    /** A seeded station (the lines' stops; requests reach here only with a line's stops). */
    private Station station(long id) {
        for (Station station : stations) {
            if (station.id == id) {
                return station;
            }
        }
        throw new IllegalStateException("seed.json bus: no station " + id);
    }

    private Driver driver(long id) throws ApiError {
        for (Driver driver : drivers) {
            if (driver.id == id) {
                return driver;
            }
        }
        throw new ApiError(BAD_PARAMS, "司机不存在");
    }

    private static double[] point(Station station) {
        return new double[]{station.latitude, station.longitude};
    }

    private static double[] halfWay(double[] a, double[] b) {
        return new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
    }

    /** Epoch seconds of that day and time of day (the machine's time zone). */
    private static long epoch(LocalDate day, LocalTime time) {
        return LocalDateTime.of(day, time).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long idInPath(Req req) throws ApiError {
        try {
            return Long.parseLong(req.lastPart());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAMS, "参数错误: id");
        }
    }
}
