/*
 * Gson target for driver details, binding the JSON keys star and portraitPath to driverStar and
 * driverPhoto.
 */
package com.quanora.taxi.entity;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {

    @SerializedName("star")
    public double driverStar;

    @SerializedName("portraitPath")
    public String driverPhoto;

}
