package com.evterel.component.utils;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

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
}
