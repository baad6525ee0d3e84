// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: a camera move made by CameraUpdateFactory, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        /**
         * The camera after the move, for a map view of this size in pixels.
         */
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
