/*
 * Driver position and rating. Gson reads the JSON keys star and portraitPath into driverStar and
 * driverPhoto.
 */
package com.quanora.zhuanche.entity;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {

    public double latitude;
    public double longitude;

    @SerializedName("star")
    public double driverStar;
    @SerializedName("portraitPath")
    public String driverPhoto;
}
