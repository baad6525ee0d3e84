// Stand-in for AMap's location SDK (com.amap.api.location), which needs a device: a geographic
// point (degrees), as the geofence client takes its vertices.
package com.amap.api.location;

public class DPoint {

    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
