// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// a point found for an address text.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

public class GeocodeAddress {

    private final StandInPlaces.Place place;

    GeocodeAddress(StandInPlaces.Place place) {
        this.place = place;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.latitude, place.longitude);
    }
}
