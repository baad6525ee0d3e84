/*
 * Maps Gson keys star and portraitPath onto a driver's rating and photo path.
 */
package com.garvoza.rentcar.entity;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {

    @SerializedName("star")
    public double driverStar;
    @SerializedName("portraitPath")
    public String driverPhoto;
}
