// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: what AMap.addPolygon makes an area from.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    int fillColor = 0xff000000;
    float strokeWidth = 10;
    boolean visible = true;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /**
     * ARGB.
     */
    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    /**
     * ARGB.
     */
    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    /**
     * Pixels.
     */
    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
