/*
 * Plain holder of one position; LocReceiver stores it as JSON and EmUtil reads it back.
 */
package com.evterel.component.entity;

/**
 * A location fix.
 */
public class EmLoc {
    public double latitude;
    public double longitude;
    public String address;
    public String city;
    public String poiName;
    public String adCode;
    public String cityCode;
}
