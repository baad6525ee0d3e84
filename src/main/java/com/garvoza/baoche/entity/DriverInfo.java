/*
 * Driver rating and portrait path, filled by Gson from the keys "star" and "portraitPath".
 */
package com.garvoza.baoche.entity;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {
    @SerializedName("star")
    public double driverStar;
    @SerializedName("portraitPath")
    public String driverPhoto;
}
