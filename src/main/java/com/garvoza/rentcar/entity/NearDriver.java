/*
 * Maps Gson keys longitude and latitude onto lng and lat, plus a float bearing.
 */
package com.garvoza.rentcar.entity;

import com.google.gson.annotations.SerializedName;

public class NearDriver {

    @SerializedName("longitude")
    public double lng;
    @SerializedName("latitude")
    public double lat;
    public float bearing;
}
