// Stand-in for AMap's navigation SDK (com.amap.api.navi, about 5.x), which can't be had: a planned
// route, as its length and driving time.
package com.amap.api.navi.model;

public class AMapNaviPath {

    private final int allLength;
    private final int allTime;

    public AMapNaviPath(int allLength, int allTime) {
        this.allLength = allLength;
        this.allTime = allTime;
    }

    /** Metres. */
    public int getAllLength() {
        return allLength;
    }

    /** Seconds. */
    public int getAllTime() {
        return allTime;
    }
}
