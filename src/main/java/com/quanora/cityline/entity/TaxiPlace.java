/*
 * Plain holder for an address, its detail text and lat/lng coordinates.
 */
package com.quanora.cityline.entity;

public class TaxiPlace {
    public String address;
    public double lat;
    public double lng;
    public String detailAddr;
}
