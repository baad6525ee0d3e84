/*
 * Station entry shown by SortAdapter; Gson maps JSON name to stationName and namePinyin to
 * firstLetter, and the first character of firstLetter groups stations.
 */
package com.quanora.cityline.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Station implements Serializable {
    public long id;
    @SerializedName("name")
    public String stationName;
    @SerializedName("namePinyin")
    public String firstLetter;
    public double longitude;
    public double latitude;
}
