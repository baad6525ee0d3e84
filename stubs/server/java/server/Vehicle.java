/*
 * Stand-in for the app's backend: what the areas of the server stand-in that put cars on the map
 * share (taxi, private car, chartered/rental, cityline, carpool): a car's position and heading and
 * how it drives to an order's pickup or destination (its passenger told by a gps push each time),
 * the seeded car-and-driver record, finding the free cars near a point, and reading and building an
 * order's addresses (orderAddressVos).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A car as seeded; lat/lng/bearing (0 north, clockwise) change as it drives. */
class Vehicle {

    double lat;
    double lng;
    float bearing;

    /**
     * A car and its driver as the taxi, private-car, cityline and carpool seeds give them; id is
     * the driver's, the one orders carry as driverId.
     */
    static class Driver extends Vehicle {
        long id;
        String name;
        String phone;
        double star;
        String photo;
        JsonObject vehicle;

        /** Into the order as taxi and private-car orders carry them: driverVo and vehicleVo. */
        void assignVo(JsonObject order) {
            order.addProperty("driverId", id);
            order.addProperty("driverNickName", name);
            order.addProperty("driverName", name);
            order.addProperty("driverPhone", phone);
            JsonObject driver = new JsonObject();
            driver.addProperty("portraitPath", photo);
            driver.addProperty("star", star);
            order.add("driverVo", driver);
            order.add("vehicleVo", vehicle.deepCopy());
        }

        /** Into the order as cityline and carpool orders carry them: flat, the car's fields beside. */
        void assignFlat(JsonObject order) {
            order.addProperty("driverId", id);
            order.addProperty("driverNickName", name);
            order.addProperty("driverName", name);
            order.addProperty("driverPhone", phone);
            order.addProperty("portraitPath", photo);
            order.addProperty("star", star);
            for (Map.Entry<String, JsonElement> e : vehicle.entrySet()) {
                order.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** Moves the car this share of the way to the point, heading along. */
    void moveTo(double[] point, double share) {
        double dLat = (point[0] - lat) * share;
        double dLng = (point[1] - lng) * share;
        if (dLat == 0 && dLng == 0) {
            return;
        }
        bearing = (float) ((Math.toDegrees(Math.atan2(dLng * Math.cos(Math.toRadians(lat)), dLat)) + 360) % 360);
        lat += dLat;
        lng += dLng;
    }

    /** At the order's pickup when status is atPickup, at its destination when it is atDestination. */
    void arrive(JsonObject order, int status, int atPickup, int atDestination, PushApi push) {
        if (status == atPickup || status == atDestination) {
            moveTo(point(order, status == atPickup ? 1 : 3), 1);
            push.driverMoved(order, this);
        }
    }

    /**
     * For an order the car serves (null: it stays), a third of the way left: to the pickup while
     * the order's status is at most pickupUpTo, else to the destination.
     */
    void driveOn(JsonObject order, int pickupUpTo, PushApi push) {
        if (order != null) {
            int status = order.get("status").getAsInt();
            moveTo(point(order, status <= pickupUpTo ? 1 : 3), 1 / 3.0);
            push.driverMoved(order, this);
        }
    }

    /** Where the car is, as the app reads a driver's position and the cars near it. */
    JsonObject location() {
        JsonObject loc = new JsonObject();
        loc.addProperty("latitude", lat);
        loc.addProperty("longitude", lng);
        loc.addProperty("bearing", bearing);
        return loc;
    }

    // ---------------------------------------------------------------------------------------------

    /** The driver with this id, or null. */
    static Driver byId(List<Driver> drivers, long id) {
        for (Driver driver : drivers) {
            if (driver.id == id) {
                return driver;
            }
        }
        return null;
    }

    /** The free car nearest the point (the first of equals), or null. */
    static Driver nearest(List<Driver> drivers, double[] point, Predicate<Driver> free) {
        Driver best = null;
        for (Driver driver : drivers) {
            if (free.test(driver) && (best == null || distance(point[0], point[1], driver.lat, driver.lng)
                    < distance(point[0], point[1], best.lat, best.lng))) {
                best = driver;
            }
        }
        return best;
    }

    /** GET lat, lng, range (metres), count: where the free cars within range are, count at most. */
    static List<JsonObject> near(List<Driver> drivers, Req req, Predicate<Driver> free) throws ApiError {
        double lat = req.number("lat");
        double lng = req.number("lng");
        double range = req.number("range");
        int count = (int) req.number("count");
        List<JsonObject> list = new ArrayList<>();
        for (Driver driver : drivers) {
            if (list.size() < count && free.test(driver) && distance(lat, lng, driver.lat, driver.lng) <= range) {
                list.add(driver.location());
            }
        }
        return list;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The order's address of this type (1 start, 3 end) as {lat, lng}. */
    static double[] point(JsonObject order, int type) {
        for (JsonElement e : order.getAsJsonArray("orderAddressVos")) {
            JsonObject address = e.getAsJsonObject();
            if (address.get("type").getAsInt() == type) {
                return new double[]{address.get("latitude").getAsDouble(), address.get("longitude").getAsDouble()};
            }
        }
        throw new IllegalStateException("order without address type " + type);
    }

    /** An entry of an order's orderAddressVos (type 1 start, 3 end). */
    static JsonObject address(int type, String text, double lat, double lng) {
        JsonObject address = new JsonObject();
        address.addProperty("type", type);
        address.addProperty("address", text);
        address.addProperty("latitude", lat);
        address.addProperty("longitude", lng);
        return address;
    }
}
