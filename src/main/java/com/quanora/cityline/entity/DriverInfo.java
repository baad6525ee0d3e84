package com.quanora.cityline.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of CitylineService.getDriverInfo; JSON "star" and "portraitPath" fill the driver fields.
 */
public class DriverInfo {

    @SerializedName("star")
    public double driverStar;

    @SerializedName("portraitPath")
    public String driverPhoto;

}
