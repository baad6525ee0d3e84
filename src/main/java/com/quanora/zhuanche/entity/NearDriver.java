/*
 * Nearby driver's position and bearing. Gson reads latitude and longitude into lat and lng.
 */
package com.quanora.zhuanche.entity;

import com.google.gson.annotations.SerializedName;

public class NearDriver {
    @SerializedName("latitude")
    public double lat;
    @SerializedName("longitude")
    public double lng;
    public float bearing;
}
