// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: what AMap.addPolyline makes a line from.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;
    float width = 10;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * ARGB.
     */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Pixels.
     */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }
}
