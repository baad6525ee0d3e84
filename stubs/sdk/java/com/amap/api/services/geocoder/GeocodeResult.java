// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// the answer to an address-to-point query, the matching places (maybe none).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    private final List<GeocodeAddress> addresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        this.addresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
