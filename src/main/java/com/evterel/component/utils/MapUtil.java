package com.evterel.component.utils;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

/**
 * Map arithmetic.
 */
public class MapUtil {

    /**
     * Straight-line distance between the two points, in metres.
     */
    public static double getLineDistance(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }

    /**
     * Bounds centred on centre that hold every point: each point and its mirror image through
     * the centre are included, so the camera keeps centre in the middle.
     */
    public static LatLngBounds getBounds(List<LatLng> points, LatLng centre) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(centre);
        for (LatLng p : points) {
            builder.include(p);
            builder.include(new LatLng(2 * centre.latitude - p.latitude, 2 * centre.longitude - p.longitude));
        }
        return builder.build();
    }
}
