// Stand-in for AMap's location SDK (com.amap.api.location), which needs a device: one report of
// an AMapLocationClient. Error code 0 means a fix; any other code means there is none.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private String address = "";
    private String city = "";
    private String poiName = "";
    private String adCode = "";
    private String cityCode = "";

    /**
     * A fix at the given position.
     */
    AMapLocation(Location location, String city, String adCode, String cityCode) {
        super(location);
        errorCode = 0;
        this.city = city;
        this.address = city;
        this.adCode = adCode;
        this.cityCode = cityCode;
    }

    /**
     * No fix.
     */
    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }
}
