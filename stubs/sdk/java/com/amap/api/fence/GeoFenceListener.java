// Stand-in for AMap's location SDK (com.amap.api.fence), which needs a device: told when fences
// have been added.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    /**
     * errorCode 0: the fences were added.
     */
    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
