// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// an address-to-point request, a text and the city to look in ("" or null: every city).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
