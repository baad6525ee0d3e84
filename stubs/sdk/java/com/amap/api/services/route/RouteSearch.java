// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// drive routes computed from their two points. The route turns once (first along the start's
// latitude, then along the end's longitude), so it has two steps; its length is the straight-line
// distance x 1.3, shared between the steps in proportion to their legs, and every step is driven
// at 30 km/h. The answer comes on the main thread with code 1000.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

    static final double DETOUR = 1.3;
    static final double SPEED_METERS_PER_SECOND = 30 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /**
     * The stand-in's routes don't depend on the mode, the points to pass, the areas or the road
     * to avoid.
     */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        LatLonPoint corner = new LatLonPoint(from.getLatitude(), to.getLongitude());
        double firstLeg = distance(from, corner);
        double secondLeg = distance(corner, to);
        double length = distance(from, to) * DETOUR;
        double legs = firstLeg + secondLeg;
        List<DriveStep> steps = new ArrayList<>();
        steps.add(step(from, corner, legs == 0 ? 0 : length * firstLeg / legs));
        steps.add(step(corner, to, legs == 0 ? 0 : length * secondLeg / legs));
        List<DrivePath> paths = new ArrayList<>();
        paths.add(new DrivePath(steps));
        DriveRouteResult result = new DriveRouteResult(from, to, paths);
        main.post(() -> {
            if (listener != null) {
                listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static DriveStep step(LatLonPoint a, LatLonPoint b, double meters) {
        return new DriveStep((float) meters, (float) (meters / SPEED_METERS_PER_SECOND),
                new ArrayList<>(Arrays.asList(a, b)));
    }

    private static double distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }
}
