// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: the camera moves the app asks for (a new centre, a new centre and zoom, or the view
// fitted to a box with padding).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private CameraUpdateFactory() {
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(target, clampZoom(zoom), current.tilt, current.bearing));
    }

    /**
     * The box fitted with the same padding (pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    /**
     * The highest zoom at which the box fits between the paddings (pixels), the box centred in the
     * space they leave.
     */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft,
                                                   int paddingRight, int paddingTop,
                                                   int paddingBottom) {
        return new CameraUpdate((current, width, height) -> {
            double spanX = Projection.worldX(bounds.northeast.longitude, 0)
                    - Projection.worldX(bounds.southwest.longitude, 0);
            double spanY = Projection.worldY(bounds.southwest.latitude, 0)
                    - Projection.worldY(bounds.northeast.latitude, 0);
            double room = Math.max(1, width - paddingLeft - paddingRight);
            double roomY = Math.max(1, height - paddingTop - paddingBottom);
            double zoom = MAX_ZOOM;
            if (spanX > 0) {
                zoom = Math.min(zoom, Math.log(room / spanX) / Math.log(2));
            }
            if (spanY > 0) {
                zoom = Math.min(zoom, Math.log(roomY / spanY) / Math.log(2));
            }
            float z = clampZoom(zoom);
            double centreX = (Projection.worldX(bounds.southwest.longitude, z)
                    + Projection.worldX(bounds.northeast.longitude, z)) / 2;
            double centreY = (Projection.worldY(bounds.southwest.latitude, z)
                    + Projection.worldY(bounds.northeast.latitude, z)) / 2;
            // The box centre shows at the middle of the padded space, so the camera target is
            // shifted the other way by half the difference of the paddings.
            double targetX = centreX + (paddingRight - paddingLeft) / 2.0;
            double targetY = centreY + (paddingBottom - paddingTop) / 2.0;
            LatLng target = new LatLng(Projection.latitude(targetY, z), Projection.longitude(targetX, z));
            return new CameraPosition(target, z, current.tilt, current.bearing);
        });
    }
}
