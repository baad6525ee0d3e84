/*
 * Position and bearing of a nearby driver, with Gson mapping "latitude" and "longitude" onto lat
 * and lng.
 */
package com.garvoza.baoche.entity;

import com.google.gson.annotations.SerializedName;

public class NearDriver {

    @SerializedName("latitude")
    public double lat;
    @SerializedName("longitude")
    public double lng;
    public float bearing;

}
