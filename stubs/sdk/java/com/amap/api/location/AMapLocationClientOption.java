// Stand-in for AMap's location SDK (com.amap.api.location), which needs a device: the options of
// an AMapLocationClient (only the report interval).
package com.amap.api.location;

public class AMapLocationClientOption {

    long interval = 2000;

    /**
     * Milliseconds between two reports.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
