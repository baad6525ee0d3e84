// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: a marker on an AMap; its changes show on the MapView.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

public final class Marker {

    private final AMap map;
    private LatLng position;
    /**
     * Set by setPositionByPixels: the marker then stays at this screen point while the map moves.
     */
    private Point pixel;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private float anchorU;
    private float anchorV;
    private final float zIndex;
    private float rotateAngle;
    private boolean draggable;
    private boolean clickable = true;
    private boolean infoWindowEnable = true;
    private Object object;

    /**
     * Made by AMap.addMarker.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        rotateAngle = options.rotateAngle;
        draggable = options.draggable;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixel = null;
        map.redraw();
    }

    /**
     * The position; for a marker pinned to the screen, the point under its pixel now.
     */
    public LatLng getPosition() {
        if (pixel != null) {
            return map.getProjection().fromScreenLocation(pixel);
        }
        return position;
    }

    /**
     * Pins the marker to this screen point (pixels from the MapView's top left corner).
     */
    public void setPositionByPixels(int x, int y) {
        pixel = new Point(x, y);
        map.redraw();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.redraw();
    }

    /**
     * Degrees, anticlockwise.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        map.redraw();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Any object the app keeps with the marker.
     */
    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            map.hideInfoWindow(this);
        }
    }

    /**
     * Shows the map's info window (its InfoWindowAdapter's view) over this marker, unless the
     * info window is disabled.
     */
    public void showInfoWindow() {
        if (infoWindowEnable) {
            map.showInfoWindow(this);
        }
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }
}
