package com.evterel.component.widget.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a drive route on the map: one line from the start through every step to the end, and,
 * when node icons are visible, a marker where each step begins. The callers put their own start
 * and end markers. removeFromMap takes away everything addToMap put on the map.
 */
public class DrivingRouteOverlay {

    private static final int ROUTE_COLOR = Color.parseColor("#2E7CF6");
    /**
     * A colourful line shows each step in its traffic colour; no traffic is known here, so every
     * step is "clear" (green).
     */
    private static final int CLEAR_TRAFFIC_COLOR = Color.parseColor("#3BB54A");
    private static final float ROUTE_WIDTH = 18;

    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLonPoint start;
    private final LatLonPoint end;

    private boolean colorfulLine = true;
    private boolean nodeIconVisible = true;

    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> nodeMarkers = new ArrayList<>();

    /**
     * throughPoints are not drawn: the steps already pass them.
     */
    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.aMap = aMap;
        this.drivePath = drivePath;
        this.start = start;
        this.end = end;
    }

    public void setIsColorfulline(boolean colorfulLine) {
        this.colorfulLine = colorfulLine;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        points.add(toLatLng(start));
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(toLatLng(point));
            }
            if (nodeIconVisible && !step.getPolyline().isEmpty()) {
                nodeMarkers.add(aMap.addMarker(new MarkerOptions()
                        .position(toLatLng(step.getPolyline().get(0)))
                        .anchor(0.5f, 0.5f)));
            }
        }
        points.add(toLatLng(end));
        polylines.add(aMap.addPolyline(new PolylineOptions()
                .addAll(points)
                .color(colorfulLine ? CLEAR_TRAFFIC_COLOR : ROUTE_COLOR)
                .width(ROUTE_WIDTH)));
    }

    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        for (Marker marker : nodeMarkers) {
            marker.remove();
        }
        nodeMarkers.clear();
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
