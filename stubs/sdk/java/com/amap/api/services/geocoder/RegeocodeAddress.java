// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// an address found for a point; every part is "" rather than null when unknown.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.StandInPlaces;

public class RegeocodeAddress {

    private final StandInPlaces.Place place;

    RegeocodeAddress(StandInPlaces.Place place) {
        this.place = place;
    }

    /**
     * Province, city, district, township, street and place name run together.
     */
    public String getFormatAddress() {
        return place == null ? "" : place.formatAddress();
    }

    public String getProvince() {
        return place == null ? "" : place.province;
    }

    public String getCity() {
        return place == null ? "" : place.city;
    }

    public String getDistrict() {
        return place == null ? "" : place.district;
    }

    public String getTownship() {
        return place == null ? "" : place.township;
    }
}
