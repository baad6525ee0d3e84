// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// a reverse-geocoding request. The stand-in answers with the nearest place whatever the radius
// (metres) and coordinate system.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
