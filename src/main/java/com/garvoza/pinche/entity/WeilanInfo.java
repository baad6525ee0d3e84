/*
 * One coordinate point carrying a sort value, optionally tied to a station id.
 */
package com.garvoza.pinche.entity;

public class WeilanInfo {


    public String address;
    public int sort;
    public long   stationId;//站点会有id
    public double latitude;
    public double longitude;
}
