// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: an area on an AMap, drawn on its MapView when visible.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final AMap map;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private final boolean visible;

    /**
     * Made by AMap.addPolygon.
     */
    public Polygon(AMap map, PolygonOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
        visible = options.visible;
    }

    public void remove() {
        map.removePolygon(this);
    }

    /**
     * Whether the point lies inside the area (even-odd rule over the vertices, lines between them
     * taken as straight in degrees, which is close enough for areas a few kilometres wide).
     */
    public boolean contains(LatLng point) {
        return contains(points, point.latitude, point.longitude);
    }

    /**
     * The even-odd test: a ray from the point eastwards crosses the outline an odd number of times
     * exactly when the point is inside. Fewer than three vertices enclose nothing.
     */
    public static boolean contains(List<LatLng> vertices, double lat, double lng) {
        int n = vertices.size();
        if (n < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            LatLng a = vertices.get(i);
            LatLng b = vertices.get(j);
            if ((a.latitude > lat) != (b.latitude > lat)) {
                double crossLng = a.longitude + (lat - a.latitude) * (b.longitude - a.longitude)
                        / (b.latitude - a.latitude);
                if (lng < crossLng) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }
}
