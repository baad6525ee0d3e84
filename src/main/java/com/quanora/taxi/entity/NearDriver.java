/*
 * Gson target for a nearby driver's position: bearing binds by field name, while latitude and
 * longitude bind to lat and lng.
 */
package com.quanora.taxi.entity;

import com.google.gson.annotations.SerializedName;

public class NearDriver {

    public float bearing;

    @SerializedName("longitude")
    public double lng;

    @SerializedName("latitude")
    public double lat;

}
