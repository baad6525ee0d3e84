/*
 * Plain holder for an address point with coordinates, a sort value and a station id.
 */
package com.quanora.cityline.entity;

public class WeilanInfo {
    public String address;
    public double latitude;
    public double longitude;
    public int sort;
    public long stationId;
}
