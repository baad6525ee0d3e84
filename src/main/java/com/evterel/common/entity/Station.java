/*
 * Serializable record of a station's id, coordinates, address and names. Gson reads stationName
 * from the JSON key name and firstLetter from namePinyin.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Station implements Serializable{
    @Override
    public String toString() {
        // hotId is left out of this text form.
        return "Station{" +
                "id=" + id +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", stationName='" + stationName + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                '}';
    }

    public long id;
    public double latitude;
    public double longitude;
    public String address;
    @SerializedName("name")
    public String stationName;
    @SerializedName("namePinyin")
    public String firstLetter;
    public long hotId;
}
