// Stand-in for AMap's location SDK (com.amap.api.fence), which needs a device: one polygon fence
// a GeoFenceClient watches.
package com.amap.api.fence;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoFence {

    /**
     * The "event" extra of the client's broadcast: the device went into the fence, came out of it.
     */
    static final int STATUS_IN = 1;
    static final int STATUS_OUT = 2;

    final String customId;
    final List<DPoint> points;
    /**
     * 0 until the first position is known, then STATUS_IN or STATUS_OUT.
     */
    int status;

    GeoFence(String customId, List<DPoint> points) {
        this.customId = customId;
        this.points = new ArrayList<>(points);
    }
}
